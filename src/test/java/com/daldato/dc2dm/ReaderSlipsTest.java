package com.daldato.dc2dm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.daldato.dc2dm.connection.ConnectionConfig;
import com.daldato.dc2dm.crypto.AesCodec;
import com.daldato.dc2dm.packet.HeartbeatPacket;
import com.daldato.dc2dm.packet.Packet;
import com.daldato.dc2dm.packet.RegisterPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** Slips mended on the push connection's reading side. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSlipsTest {

    /**
     * The reader must hold the same key that encrypted the payload before readDecrypted is called.
     */
    @Test
    public void decryptedFrameKeepsItsDeviceId() throws Exception {
        SecretKey key = new SecretKeySpec(new byte[16], "AES");
        byte[] payload = AesCodec.getInstance().encrypt("{}".getBytes(), key);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(frame);
        // Frame layout as written here: two leading bytes, the payload length as a 4-byte int, a
        // one-byte device id length, the id, then the encrypted payload.
        out.writeByte(1);
        out.writeByte(1);
        out.writeInt(payload.length);
        // The length prefix 3 has to match the three bytes of "dev" that follow, or the payload is
        // read from the wrong offset.
        out.writeByte(3);
        out.writeBytes("dev");
        out.write(payload);
        PacketFrameReader reader = new PacketFrameReader(new ByteArrayInputStream(frame.toByteArray()));
        reader.setKey(key);
        reader.stop();
        assertArrayEquals("dev".getBytes(), reader.readDecrypted().deviceId);
    }

    @Test
    public void endOfStreamIsReportedAsIoError() throws Exception {
        PacketReader reader = new PacketReader(new ConnectionConfig(RuntimeEnvironment.getApplication()));
        AtomicInteger reason = new AtomicInteger();
        reader.setErrorListener(reason::set);
        // a header announcing 5 bytes, then the end of the stream
        reader.setInput(new ByteArrayInputStream(new byte[] {1, 0, 0, 0, 0, 5}));
        reader.start();
        reader.startReading();
        // Bounded at 200 × 10 ms, about 2 s. The reason starts at 0, so any code the listener
        // reports ends the wait.
        for (int i = 0; i < 200 && reason.get() == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(393217, reason.get());
    }

    @Test
    public void extraNumbersKeepTheirValues() {
        RegisterPacket packet = (RegisterPacket) Packet.fromJson(
                "{\"clazz\":\"RegisterPacket\",\"extra\":{\"n\":3,\"t\":1700000000000,\"f\":1.5}}");
        assertEquals(3, packet.extra.get("n"));
        assertEquals(1700000000000L, packet.extra.get("t"));
        assertEquals(1.5, packet.extra.get("f"));
    }

    @Test
    public void packetQueueTakesPackets() {
        new PacketQueue().enqueue(new HeartbeatPacket());
    }
}
