package com.daldato.dc2dm.util;

// Output buffer and output position shared by the Base64 encoder and decoder.
abstract class Base64Coder {
    /**
     * Filled by the encoder or decoder. op is the next write position, which is also the count
     * written so far.
     */
    public byte[] output;
    public int op;
}
