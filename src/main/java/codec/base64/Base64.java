package codec.base64;

public class Base64 {
	static final byte[] CRLF = "\r\n".getBytes();

	/**
	 * Entries for bytes outside the Base64 alphabet stay -1.
	 */
	private static byte[] DECODE_TABLE = new byte[255];

	private static byte[] ENCODE_TABLE = new byte[64];

	static {

		/**
		 * initialize Decode table
		 */
		for (int i = 0; i < 255; i++) {
			DECODE_TABLE[i] = -1;
		}

		for (int i = 'Z'; i >= 'A'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'A');
		}
		for (int i = 'z'; i >= 'a'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		}

		for (int i = '9'; i >= '0'; i--) {
			DECODE_TABLE[i] = (byte) (i - '0' + 52);
		}

		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;

		/**
		 * initialize Encode table
		 */
		for (int i = 0; i <= 25; i++) {
			ENCODE_TABLE[i] = (byte) ('A' + i);
		}

		for (int i = 26, j = 0; i <= 51; i++, j++) {
			ENCODE_TABLE[i] = (byte) ('a' + j);
		}

		for (int i = 52, j = 0; i <= 61; i++, j++) {
			ENCODE_TABLE[i] = (byte) ('0' + j);
		}
		ENCODE_TABLE[62] = (byte) '+';
		ENCODE_TABLE[63] = (byte) '/';

	}

	public static byte[] encode(byte[] raw) {
		return encodeChunked(raw, false);

	}

	public static byte[] encodeChunked(byte[] raw, boolean withChunkyLine) {

		int totalBits = raw.length * 8;

		int nBits = totalBits % 24;

		int nTriple = (totalBits / 24);

		// Every started 3-byte group yields 4 output characters. For example, 5 bytes are 40 bits,
		// which gives nTriple 1, nBits 16 and triLen 8.
		int triLen = nBits != 0 ? (nTriple + 1) * 4 : nTriple * 4;
		int crlfCount = 0;
		if (withChunkyLine) {
			// add CRLFs
			crlfCount = (CRLF.length == 0 ? 0 : (int) Math
					.ceil((float) triLen / 76));
			// One CRLF is reserved per started 76-character line. For example, 100 characters need
			// 2 CRLFs, so 104 bytes are allocated.
			triLen += crlfCount * CRLF.length;
		}

		byte[] result = new byte[triLen];

		int nLine = 76;
		byte b1, b2, b3; // 3 input bytes, 24 bits
		byte t1, t2, t3, t4; // 4 six-bit groups
		byte low1, low2; // low bits of b1 and b2 carried into the next group
		int index = 0;
		int pos = 0;
		int lineCount = 0;
		for (; index < nTriple; index++) {
			int offset = index * 3;
			b1 = raw[offset];
			b2 = raw[offset + 1];
			b3 = raw[offset + 2];

			// low bits carried into the following groups
			low2 = (byte) (b2 & 0x0f);
			low1 = (byte) (b1 & 0x03);

			// a negative byte is sign-extended by the shift, so the extra
			// high bits are cleared with XOR
			t1 = ((b1 & ~0x7f) == 0) ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 0xC0);
			t2 = ((b2 & ~0x7f) == 0) ? (byte) (b2 >> 4) : (byte) ((b2 >> 4) ^ 0xf0);
			t3 = ((b3 & ~0x7f) == 0) ? (byte) (b3 >> 6) : (byte) ((b3 >> 6) ^ 0xfc);
			t4 = (byte) (b3 & 0x3f);

			// covert triples using encode table
			result[pos++] = ENCODE_TABLE[t1];
			// The two low bits of b1 become the top bits of the second 6-bit group.
			result[pos++] = ENCODE_TABLE[(t2 | (low1 << 4))];
			result[pos++] = ENCODE_TABLE[((low2 << 2) | t3)];
			result[pos++] = ENCODE_TABLE[t4];

			if (withChunkyLine && pos == nLine) {
				System.arraycopy(CRLF, 0, result, pos, CRLF.length);
				pos += CRLF.length;

				lineCount++;
				// The next break position counts the CRLFs already written. With a 2-byte CRLF,
				// the second break comes at 2*76+2 = 154.
				nLine = (lineCount + 1) * 76 + lineCount * CRLF.length;
			}
		}

		if (nBits != 0) {
			// then convet the extra bytes.
			int offset = index * 3;

			// One leftover byte gives two characters plus "==". Two leftover bytes give three
			// characters plus one "=".
			if (nBits == 8) {
				b1 = raw[offset];

				// calculate triples
				low1 = (byte) (b1 & 0x03);

				// covert triples using encode table
				t1 = ((b1 & ~0x7f) == 0) ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 0xC0);
				result[pos++] = ENCODE_TABLE[t1];
				result[pos++] = ENCODE_TABLE[(low1 << 4)];
				result[pos++] = (byte) '=';
				result[pos++] = (byte) '=';
			} else if (nBits == 16) {
				b1 = raw[offset];
				b2 = raw[offset + 1];

				// calculate triples
				low1 = (byte) (b1 & 0x03);
				low2 = (byte) (b2 & 0x0f);

				t1 = ((b1 & ~0x7f) == 0) ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 0xC0);
				t2 = ((b2 & ~0x7f) == 0) ? (byte) (b2 >> 4) : (byte) ((b2 >> 4) ^ 0xf0);

				result[pos++] = ENCODE_TABLE[t1];
				result[pos++] = ENCODE_TABLE[(t2 | (low1 << 4))];
				result[pos++] = ENCODE_TABLE[low2 << 2];

				result[pos++] = (byte) '=';

			}
		}

		// If the last line was not broken inside the loop, the reserved final CRLF goes at the
		// very end of the buffer.
		if (withChunkyLine && lineCount < crlfCount) {
			// append a CRLF to the end.
			System.arraycopy(CRLF, 0, result, triLen - CRLF.length, CRLF.length);
		}

		return result;

	}

}
