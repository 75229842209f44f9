package com.daldato.dc2dm.util;

/**
 * Decodes into output from op on, skipping whitespace; padding is optional. Flag 8 selects the
 * URL-safe alphabet.
 */
class Base64Decoder extends Base64Coder {
    private final java.util.Base64.Decoder decoder;

    Base64Decoder(int flags, byte[] output) {
        this.output = output;
        decoder = (flags & 8) != 0 ? java.util.Base64.getUrlDecoder() : java.util.Base64.getDecoder();
    }

    boolean process(byte[] input, int offset, int len, boolean finish) {
        String text = new String(input, offset, len, java.nio.charset.StandardCharsets.US_ASCII)
                .replaceAll("\\s", "");
        try {
            byte[] decoded = decoder.decode(text);
            System.arraycopy(decoded, 0, output, op, decoded.length);
            op += decoded.length;
            return true;
        } catch (IllegalArgumentException e) {
            // Malformed input gives false and leaves op unchanged.
            return false;
        }
    }
}
