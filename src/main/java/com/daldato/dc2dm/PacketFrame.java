package com.daldato.dc2dm;

/**
 * One frame's payload: length bytes of data from offset, and the device id sent with it.
 */
public class PacketFrame {
    /**
     * Not copied: the frame shares this array with the reader that made it.
     */
    public byte[] data;
    public int offset;
    public int length;
    /**
     * Set after construction. Null when the frame carried no device id.
     */
    public byte[] deviceId;

    public PacketFrame(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
}
