package com.daldato.dc2dm.connection;

/**
 * Told when the packet reader stops on an error: 393217 IO, 8388609 protocol, 458753 other.
 */
public interface ReaderListener {
    /**
     * reason is one of the three codes listed above.
     */
    public void onReaderError(int reason);
}
