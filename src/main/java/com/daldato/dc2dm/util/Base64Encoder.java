package com.daldato.dc2dm.util;

import java.util.Arrays;

/**
 * Encodes into output from op on. Flags as android.util.Base64: 1 no padding, 2 no line breaks,
 * 4 CRLF breaks, 8 URL-safe alphabet; a break follows every 76 characters and the last line.
 */
class Base64Encoder extends Base64Coder {
    final boolean do_padding;
    final boolean do_newline;
    final boolean do_cr;
    private final java.util.Base64.Encoder encoder;

    Base64Encoder(int flags, byte[] output) {
        this.output = output;
        do_padding = (flags & 1) == 0;
        do_newline = (flags & 2) == 0;
        do_cr = (flags & 4) != 0;
        java.util.Base64.Encoder base = (flags & 8) != 0
                ? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder();
        // withoutPadding drops the trailing '=' characters.
        encoder = do_padding ? base : base.withoutPadding();
    }

    boolean process(byte[] input, int offset, int len, boolean finish) {
        // 57 input bytes make one 76-character line.
        for (int i = 0; i < len; i += 57) {
            byte[] line = encoder.encode(Arrays.copyOfRange(input, offset + i,
                    offset + Math.min(len, i + 57)));
            System.arraycopy(line, 0, output, op, line.length);
            op += line.length;
            if (do_newline) {
                if (do_cr) {
                    output[op++] = '\r';
                }
                output[op++] = '\n';
            }
        }
        // finish is ignored, because every call encodes its whole input.
        return true;
    }
}
