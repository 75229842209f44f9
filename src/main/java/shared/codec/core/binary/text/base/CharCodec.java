package shared.codec.core.binary.text.base;

import java.nio.charset.StandardCharsets;

/** Base64 text of a byte array, as chars. */
public class CharCodec {

    public static char[] encode(byte[] data) {
        return new String(BinaryCodec.encode(data), StandardCharsets.US_ASCII).toCharArray();
    }
}
