package codec.base64;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The encoding that request signing (HmacSigner) puts on its HMAC digest. */
public class Base64Test {

    @Test
    public void encodesRfc4648VectorsWithPadding() {
        assertEquals("", new String(Base64.encode("".getBytes())));
        assertEquals("Zg==", new String(Base64.encode("f".getBytes())));
        assertEquals("Zm8=", new String(Base64.encode("fo".getBytes())));
        assertEquals("Zm9vYmFy", new String(Base64.encode("foobar".getBytes())));
        assertEquals("+/8=", new String(Base64.encode(new byte[] {(byte) 0xfb, (byte) 0xff})));
    }
}
