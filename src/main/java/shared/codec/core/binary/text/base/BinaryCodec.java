package shared.codec.core.binary.text.base;

/**
 * Base64 on byte arrays: encode is the project's own codec.base64.Base64 (no line breaks), decode
 * is the platform's.
 */
public class BinaryCodec extends codec.base64.Base64 {

    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
