package com.daldato.dc2dm.util;

import java.io.UnsupportedEncodingException;

/**
 * Static helpers only. The private constructor blocks instantiation.
 */
public class Base64 {
	/**
     * Base64-encode the given data and return a newly allocated
     * String with the result.
     *
     * @param input   the data to encode
     * @param flags   controls certain features of the encoded output.
     */
    public static String encodeToString(byte[] input, int flags) {
        try {
            return new String(encode(input, flags), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            // US-ASCII is guaranteed to be available.
            throw new AssertionError(e);
        }
    }
    
    /**
     * Base64-encode the given data with flags 2 and return a newly
     * allocated String with the result.
     *
     * @param input   the data to encode
     */
    public static String encodeToString(byte[] input) {
        // Flags 2 is the default shared with decode(String).
        return encodeToString(input, 2);
    }
    
    /**
     * Base64-encode the given data and return a newly allocated
     * byte[] with the result.
     *
     * @param input   the data to encode
     * @param flags   controls certain features of the encoded output.
     */
    public static byte[] encode(byte[] input, int flags) {
        return encode(input, 0, input.length, flags);
    }
    
    /**
     * Base64-encode the given data and return a newly allocated
     * byte[] with the result.
     *
     * @param input   the data to encode
     * @param offset  the position within the input array at which to
     *                start
     * @param len     the number of bytes of input to encode
     * @param flags   controls certain features of the encoded output.
     */
    public static byte[] encode(byte[] input, int offset, int len, int flags) {
        Base64Encoder encoder = new Base64Encoder(flags, null);

        // Compute the exact length of the array we will produce.
        int output_len = len / 3 * 4;

        // Account for the tail of the data and the padding bytes, if any.
        if (encoder.do_padding) {
            // With padding, any 1- or 2-byte tail takes a full 4-char group, so 10 bytes gives 12
            // + 4 = 16.
            if (len % 3 > 0) {
                output_len += 4;
            }
        } else {
            switch (len % 3) {
                case 0: break;
                // Without padding, a 1-byte tail adds 2 chars and a 2-byte tail adds 3, so 10
                // bytes gives 14.
                case 1: output_len += 2; break;
                case 2: output_len += 3; break;
            }
        }

        // Account for the newlines, if any (one per 57 input bytes).
        if (encoder.do_newline && len > 0) {
            // One line break per started 57-byte chunk. For example, 58 bytes gives 2 breaks, or 4
            // bytes when CR is also written.
            output_len += (((len-1) / 57) + 1) *
                    (encoder.do_cr ? 2 : 1);
        }

        encoder.output = new byte[output_len];
        encoder.process(input, offset, len, true);

        // The size computed above must match exactly what process() writes, or the array holds
        // stale zero bytes.
        assert encoder.op == output_len;

        return encoder.output;
    }
	
	/**
	 * Decode the Base64-encoded string and return the data in
	 * a new byte array.
	 *
	 * @param input   the data to decode
	 * @param flags   controls certain features of the decoded output.
	 */
	public static byte[] decode(String input, int flags) {
	    // getBytes() uses the platform default charset. That is harmless only for ASCII input.
	    return decode(input.getBytes(), flags);
	}
	
	/**
	 * Decode the Base64-encoded string with flags 2 and return the
	 * data in a new byte array.
	 *
	 * @param input   the data to decode
	 */
	public static byte[] decode(String input) {
	    return decode(input.getBytes(), 2);
	}
	/**
	 * Decode the Base64-encoded data in input and return the data in
	 * a new byte array.
	 *
	 * @param input the input array to parse
	 * @param flags controls certain features of the decoded output.
	 *
	 * @throws IllegalArgumentException if the input is not valid Base64
	 */
	public static byte[] decode(byte[] input, int flags) {
	    return decode(input, 0, input.length, flags);
	}

	/**
	 * Decode the Base64-encoded data in input and return the data in
	 * a new byte array.
	 *
	 * @param input the data to decode
	 * @param offset the position within the input array at which to start
	 * @param len the number of bytes of input to decode
	 * @param flags controls certain features of the decoded output.
	 *
	 * @throws IllegalArgumentException if the input is not valid Base64
	 */
	public static byte[] decode(byte[] input, int offset, int len, int flags) {
	    // Allocate space for the most data the input could represent.
	    // (It could contain less if it contains whitespace, etc.)
	    Base64Decoder decoder = new Base64Decoder(flags, new byte[len*3/4]);

	    // A false return means the input was malformed, and it is reported as
	    // IllegalArgumentException.
	    if (!decoder.process(input, offset, len, true)) {
	        throw new IllegalArgumentException("bad base-64");
	    }

	    // Maybe we got lucky and allocated exactly enough output space.
	    if (decoder.op == decoder.output.length) {
	        return decoder.output;
	    }

	    // Need to shorten the array, so allocate a new one of the
	    // right size and copy.
	    byte[] temp = new byte[decoder.op];
	    // Padding and skipped characters leave the buffer larger than the data. For example,
	    // "QQ==" (4 chars) allocates 3 bytes but decodes to 1.
	    System.arraycopy(decoder.output, 0, temp, 0, decoder.op);
	    return temp;
	}

	private Base64() {}
}
