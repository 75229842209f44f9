package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the dc2dm push server (not part of the app): a plain TCP server on
 * 127.0.0.1:18093. Frames are [0x01][encrypted 0/1][length, 4 bytes][n][n bytes session][JSON].
 * Handshake: RecoveryPacket → Response 15 with the session id (a known session whose client kept
 * its key is resumed at once); RequestPubkeyPacket → 14 "keyId,base64 X.509 RSA key";
 * CipherPacket → 7, and from then on every frame is AES/ECB/PKCS5Padding-encrypted with the key
 * the client sent (RSA/ECB/PKCS1Padding). Then it answers register (3, or 4/5 for an empty api
 * key/package), unregister (11, or 12 when not registered), device info (13) and keep-alives
 * (empty frames, 16). Registrations are kept per session; push() sends a text message.
 */
public final class PushServer {
    public static final int PORT = 18093;
    private static final String KEY_ID = "1";
    private static KeyPair rsa;
    private static final Map<String, SecretKey> keys = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> registrations = new ConcurrentHashMap<>();
    private static final Set<Client> clients = ConcurrentHashMap.newKeySet();

    private PushServer() {
    }

    static void start() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            rsa = generator.generateKeyPair();
            ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
            Thread acceptor = new Thread(() -> {
                while (true) {
                    try {
                        Thread client = new Thread(new Client(server.accept()), "push-client");
                        client.setDaemon(true);
                        client.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "push-server");
            acceptor.setDaemon(true);
            acceptor.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The packages registered by the clients connected now. */
    public static Set<String> registered() {
        Set<String> packages = new HashSet<>();
        for (Client client : clients) {
            if (client.secure) {
                packages.addAll(packagesOf(client.session));
            }
        }
        return packages;
    }

    /** Pushes a text message to each connected client that registered pkgName; false if none. */
    public static boolean push(String pkgName, String text) throws IOException {
        boolean sent = false;
        for (Client client : clients) {
            if (client.secure && packagesOf(client.session).contains(pkgName)) {
                JsonObject message = packet("TextPacket", UUID.randomUUID().toString());
                message.addProperty("pkg_name", pkgName);
                message.addProperty("data", text);
                message.addProperty("msg_id", UUID.randomUUID().toString());
                client.write(message);
                sent = true;
            }
        }
        return sent;
    }

    private static Set<String> packagesOf(String session) {
        return registrations.computeIfAbsent(session, k -> ConcurrentHashMap.newKeySet());
    }

    private static JsonObject packet(String clazz, String id) {
        JsonObject packet = new JsonObject();
        packet.addProperty("clazz", clazz);
        packet.addProperty("id", id);
        packet.addProperty("ack", true);
        packet.addProperty("use_ssl", true);
        return packet;
    }

    private static final class Client implements Runnable {
        private final Socket socket;
        private DataOutputStream out;
        private String frameSession = "";
        volatile String session;
        volatile boolean secure;

        Client(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                out = new DataOutputStream(s.getOutputStream());
                clients.add(this);
                while (true) {
                    answer(read(in));
                }
            } catch (IOException | GeneralSecurityException | RuntimeException e) {
                // the client went away or broke the protocol: drop the connection
            } finally {
                clients.remove(this);
            }
        }

        private JsonObject read(DataInputStream in) throws IOException, GeneralSecurityException {
            if (in.readByte() != 1) {
                throw new IOException("unknown frame version");
            }
            boolean encrypted = in.readByte() == 1;
            byte[] payload = new byte[in.readInt()];
            byte[] id = new byte[in.readUnsignedByte()];
            in.readFully(id);
            in.readFully(payload);
            if (encrypted != secure) {
                throw new IOException("frame encryption does not match the handshake state");
            }
            frameSession = new String(id, StandardCharsets.UTF_8);
            if (payload.length == 0) {
                return null;
            }
            if (encrypted) {
                payload = aes(Cipher.DECRYPT_MODE, payload);
            }
            return JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        private void answer(JsonObject packet) throws IOException, GeneralSecurityException {
            if (packet == null) {
                reply(UUID.randomUUID().toString(), 16, null);
                return;
            }
            String id = packet.get("id").getAsString();
            switch (packet.get("clazz").getAsString()) {
            case "RecoveryPacket":
                boolean resume = !packet.get("reset_secret_key").getAsBoolean()
                        && keys.containsKey(frameSession);
                session = resume ? frameSession : UUID.randomUUID().toString();
                reply(id, 15, session);
                secure = resume;
                break;
            case "RequestPubkeyPacket":
                reply(id, 14, KEY_ID + "," + Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded()));
                break;
            case "CipherPacket":
                if (!KEY_ID.equals(packet.get("pub_id").getAsString())) {
                    reply(id, 8, null);
                    break;
                }
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
                byte[] key = cipher.doFinal(Base64.getDecoder().decode(packet.get("secure_key").getAsString()));
                keys.put(session, new SecretKeySpec(key, "AES"));
                reply(id, 7, null);
                secure = true;
                break;
            case "RegisterPacket":
                String apiKey = packet.has("api_key") ? packet.get("api_key").getAsString() : "";
                String pkgName = packet.has("pkg_name") ? packet.get("pkg_name").getAsString() : "";
                if (apiKey.isEmpty() || pkgName.isEmpty()) {
                    reply(id, apiKey.isEmpty() ? 4 : 5, null);
                } else {
                    packagesOf(session).add(pkgName);
                    reply(id, 3, null);
                }
                break;
            case "UnRegisterPacket":
                boolean removed = packet.has("pkg_name")
                        && packagesOf(session).remove(packet.get("pkg_name").getAsString());
                reply(id, removed ? 11 : 12, null);
                break;
            case "DeviceInfoPacket":
                reply(id, 13, null);
                break;
            default:
                // message acknowledgements and CheckMessagePacket: nothing is queued here
            }
        }

        private void reply(String id, int code, String data) throws IOException, GeneralSecurityException {
            JsonObject response = packet("ResponsePacket", id);
            response.addProperty("code", code);
            if (data != null) {
                response.addProperty("data", data);
            }
            write(response);
        }

        synchronized void write(JsonObject packet) throws IOException {
            byte[] payload = packet.toString().getBytes(StandardCharsets.UTF_8);
            byte[] id = session == null ? new byte[0] : session.getBytes(StandardCharsets.UTF_8);
            try {
                if (secure) {
                    payload = aes(Cipher.ENCRYPT_MODE, payload);
                }
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            out.writeByte(1);
            out.writeByte(secure ? 1 : 0);
            out.writeInt(payload.length);
            out.writeByte(id.length);
            out.write(id);
            out.write(payload);
            out.flush();
        }

        private byte[] aes(int mode, byte[] data) throws GeneralSecurityException {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, keys.get(session));
            return cipher.doFinal(data);
        }
    }
}
