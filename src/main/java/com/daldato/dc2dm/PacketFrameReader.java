package com.daldato.dc2dm;

import com.daldato.dc2dm.crypto.AesCodec;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

/**
 * Provides low-level reading functions for DC2DM.
 *
 */
public class PacketFrameReader {
    private static final Logger logger = Logger.getLogger(PacketFrameReader.class.getName());
    private InputStream input;
    private SecretKey key;
    /**
     * Reused for every frame. readFully swaps in a larger array when a payload is bigger, and
     * later frames keep that size.
     */
    private byte[] buffer;

    /**
     * Set by readPacket for the last frame read. readDecrypted relies on it, so both must run
     * under the same lock.
     */
    private boolean encrypted;
    /**
     * Changes which encryption flag readHeader accepts. Once set it is never cleared here.
     */
    private boolean stopped = false;

    /**
     * Creates a PacketFrameReader with a specified buffer to use for reading.
     * 
     * @param input input
     * @param bufferSize bufferSize
     */
    public PacketFrameReader(InputStream input, int bufferSize) {
        if (bufferSize < 0) throw new IllegalArgumentException("Buffer size <0");
        // Needs more than 6 bytes for the header: version, encryption flag and a 4-byte size.
        if (bufferSize <= 6) {
            // header: version byte, encryption flag byte, 4-byte payload size
            throw new IllegalArgumentException("Buffer size should >6");
        }
        this.input = input;
        this.buffer = new byte[bufferSize];
    }

    /**
     * Creates a PacketFrameReader with the default buffer size (512 bytes).
     * 
     * @param input input
     */
    public PacketFrameReader(InputStream input) {
        this(input, 512);
    }

    /**
     * Fills buffer[0..5] with exactly six header bytes, looping over short reads. Throws
     * IOException if the stream ends first.
     */
    private synchronized void readHeader() throws ProtocolException,
            IOException {
        // read DC2DM header
        int bufferPos = 0;
        int headHeaderSize = 6;
        while (true) {
            int nRead = input.read(this.buffer, bufferPos, headHeaderSize
                    - bufferPos);
            // A short read keeps what arrived, and the next call asks only for the remainder.
            if (nRead < (headHeaderSize - bufferPos)) {
                if (nRead < 0) {
                    throw new IOException("Stream end reaches");
                }
                bufferPos += nRead;
            } else {
                // header read
                break;
            }
        }

        // After stop, frames marked unencrypted are refused; before stop, encrypted ones are.
        if (this.buffer[1] == 0x01 ^ stopped) {
            // encrypted bit
            throw new ProtocolException("Receive illegal packet");
        }
    }

    /**
     * Grows the buffer when needed, so a frame may fill a buffer larger than the first one.
     */
    private synchronized void readFully(int length) throws IOException {
        if (length > buffer.length) {
            buffer = new byte[length];
        }
        int bufferPos = 0;
        while (true) {
            // Each call asks only for the bytes still missing and places them after those already
            // read.
            int nRead = input.read(this.buffer, bufferPos, length);
            if (nRead >= length) {
                return;
            }
            if (nRead < 0) {
                throw new IOException("Stream closed by peer");
            }
            length -= nRead;
            bufferPos += nRead;
        }
    }

    private byte[] readOptionalBytes() throws IOException {
        byte[] bytes = null;

        // A single length byte, 0 to 255, comes first; 0 means no device id.
        int fragSize = input.read();
        if (fragSize < 0) {
            throw new IOException("Stream end reaches");
        }
        if (fragSize > 0) {
            bytes = new byte[fragSize];
            int offset = 0;
            // One read may return fewer bytes than asked, so this loops until all fragSize bytes
            // have arrived.
            while (offset < fragSize) {
                int readSize = input.read(bytes, offset, fragSize - offset);
                if (readSize < 0) {
                    throw new IOException("Stream end reaches");
                }
                offset += readSize;
            }
        }

        return bytes;
    }

    /**
     * Read a packet from the stream.
     * 
     * @return A PacketFrame, or null if the payload is empty
     * @throws ProtocolException
     *             ProtocolException
     * @throws IOException
     *             IOException
     */
    public synchronized PacketFrame readPacket() throws ProtocolException, IOException {
        readHeader();

        // Valid only because readHeader has just filled the first six bytes.
        byte version = buffer[0];
        if (version != 0x01) {
            throw new ProtocolException("Unsupported DC2DM stream version:" + version);
        }
        // Any flag value other than 0x01 counts as unencrypted.
        this.encrypted = buffer[1] == 0x1;
        int len = 0;
        // Big-endian 4-byte size: bytes 00 00 01 00 give 256.
        for (int i = 2; i < 6; i++) {
            // The 0xff mask stops bytes above 0x7F from being taken as negative.
            len = (len << 8) + (buffer[i] & 0xff);
        }
        // Payloads above 10240 bytes are refused before they are read.
        if (len > 10240) {
            throw new ProtocolException("Packet size too large:" + len);
        }

        // The device id is read even when the payload size is zero.
        byte[] deviceId = readOptionalBytes();
        PacketFrame packet;
        // An empty payload gives null, and the device id read above is then discarded.
        if (len > 0) {
            readFully(len);
            // The frame points into the shared buffer, so it is overwritten by the next read.
            packet = new PacketFrame(buffer, 0, len);
            packet.deviceId = deviceId;
        } else {
            packet = null;
        }

        return packet;
    }

    /**
     * Returns unencrypted frames as read. For an encrypted frame it returns a new frame with the
     * decrypted payload and the same device id. Null for an empty payload, or for an encrypted one
     * when no key is set.
     */
    public synchronized PacketFrame readDecrypted() throws ProtocolException, IOException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        PacketFrame packet = readPacket();
        
        if (packet == null) {
            return null;
        } else if (encrypted) {
            // Without a key the encrypted payload has already been used up, so the frame is
            // skipped.
            if (key == null) {
                return null;
            }

            // The plaintext is a new array from Cipher.doFinal, so the next read does not
            // overwrite it, unlike readPacket's frames.
            byte[] decrypted = AesCodec.getInstance().decryptRange(packet.data, (int) packet.offset, (int)packet.length, key);
            PacketFrame plain = new PacketFrame(decrypted, 0, decrypted.length);
            plain.deviceId = packet.deviceId;
            packet = plain;
        }
        
        return packet;
    }

    /**
     * Set the key to use if the reader receives an "encrypt" frame.
     * 
     * @param key key
     */
    public void setKey(SecretKey key) {
        this.key = key;
    }

    /**
     * From now on readHeader accepts only frames marked encrypted.
     */
    public void stop() {
        stopped = true;
    }
}
