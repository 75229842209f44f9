package com.daldato.dc2dm;

/**
 * A frame that breaks the DC2DM stream format. Not an IOException, so readers tell it apart from
 * stream failures.
 */
public class ProtocolException extends Exception {
    /**
     * Thrown for a bad version, payload size or encryption flag.
     */
    public ProtocolException(String message) {
        super(message);
    }
}
