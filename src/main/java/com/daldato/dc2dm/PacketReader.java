/*
 * Runs a daemon reader thread that pulls frames from the input through a PacketFrameReader and
 * parses each non-empty frame as a JSON Packet. Each packet goes synchronously into each
 * PacketQueue in packetSinks, then to the listener map on a single dispatcher thread. Calls go
 * setInput, start, then startReading. Any read failure ends the loop and is reported once as a
 * numeric code to the ReaderListener, except an IOException after close.
 */
package com.daldato.dc2dm;

import com.daldato.dc2dm.connection.ConnectionConfig;
import com.daldato.dc2dm.connection.ReaderListener;
import com.daldato.dc2dm.packet.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.crypto.SecretKey;

/**
 * Reads packets from the push service stream and dispatches them to the
 * registered listeners.
 */
public class PacketReader {

    /**
     * Set through setInput before start, which hands this stream to the PacketFrameReader it creates.
     */
    private InputStream input;
    private SecretKey key;
    private PacketFrameReader frameReader;
    /**
     * Maps each PacketHandler to its subscription; a concurrent map because the dispatcher thread
     * iterates it while other threads add or remove handlers.
     */
    protected final Map listeners = new ConcurrentHashMap();
    private Collection packetSinks = new ConcurrentLinkedQueue();

    /**
     * Volatile because close runs on another thread while readLoop polls this flag between
     * packets.
     */
    private volatile boolean closed;

    private ExecutorService dispatcher;

    private ReaderListener errorListener;
    private Thread readerThread;

    private static final Logger logger = Logger.getLogger(PacketReader.class.getName());
    
    private byte[] packetBuffer;
    private ConnectionConfig config;
    /**
     * This connection's 1024-byte scratch area for reading HTTP heads.
     */
    private final byte[] headBuffer = new byte[1024];
 
    private static AtomicInteger threadCounter = new AtomicInteger(0);

    /**
     * Creates a PacketReader.
     * 
     * @param config The push connection configuration to use
     */
    public PacketReader(ConnectionConfig config) {
        this.config = config;
        this.packetBuffer = new byte[this.config.getBufferSize()];
    }

    /**
     * Builds but does not start the reader thread; startReading does that. The frame reader wraps
     * whatever input is set at this moment, so setInput must come first.
     */
    public void start() {
        this.readerThread = new PacketReaderThread(this);
        readerThread.setDaemon(true);
        readerThread.setName("DC2DM PacketReader Thread #" + threadCounter.incrementAndGet());
        // A single worker thread keeps listener callbacks in arrival order and off the reader
        // thread.
        dispatcher = Executors.newSingleThreadExecutor(
                new ListenerThreadFactory(this));
        this.frameReader = new PacketFrameReader(this.input);
        this.closed = false;
    }

    final void readLoop() {
        try {
            this.frameReader.setKey(this.key);
            while (!this.closed) {
                // In connection mode 2 an HTTP head is skipped before each packet.
                if (config.getConnectionMode() == 2) {
                    // The returned Content-Length is not used; the call only consumes head bytes
                    // up to the blank line.
                    readContentLength(this.input);
                }
                
                PacketFrame frame = frameReader.readDecrypted();
                if (frame != null && frame.length > 0) {
                    // Decodes with the platform default charset; empty or null frames and frames
                    // that yield no Packet are dropped without error.
                    Packet pkt = Packet.fromJson(new String(frame.data, (int) frame.offset, (int) frame.length));
                    if (pkt != null) {
                        pkt.device_id = frame.deviceId;
                        dispatch(pkt);
                    }
                }
            }
        } catch (IOException e) {
            // An IOException seen once close has set closed is not reported; close itself closes
            // the stream.
            if (!this.closed) {
                notifyError(393217);
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
            notifyError(8388609);
        } catch (Exception e) {
            notifyError(458753);
        }
    }
    
    /**
     * Consumes one HTTP head byte by byte and returns its Content-Length, or -1 when none parses.
     * Example: for "Content-Length: 5\r\n\r\n" the line starts at 0, and the \n at 18 takes bytes
     * 0-17, splits on the colon and parses 5. The next \r sets lastReturn, and the \n after it
     * returns 5. It throws at stream end.
     */
    public int readContentLength(InputStream input) throws IOException {
        int bufferPos = 0;
        int headInsideBufferPos = -1;
        boolean headWaitingReturn = false;
        boolean headWaitingLinefeed = false;
        boolean lastReturn = false;
        int contentLength = -1;
        
        do {
            int i = input.read();
            headBuffer[bufferPos] = (byte)i;
            if (i < 0) {
                throw new IOException("Failed to read http head, stream end reaches");
            } else if (i == '\r') {
                if (!headWaitingReturn) {
                    headWaitingReturn = true;
                } else if (headWaitingLinefeed) { // carriage return of an empty line
                    lastReturn = true;
                }
            } else if (i == '\n') {
                if (!headWaitingLinefeed) {
                    headWaitingLinefeed = true;
                } else if (lastReturn) { // end of http head [\r\n\r\n]
                    return contentLength;
                }

                if (headInsideBufferPos < 0 || bufferPos <= headInsideBufferPos) {
                    headInsideBufferPos = -1;
                } else {          
                    String flag = null;
                    try {
                        // The slice still ends with the \r, which trim removes from the value.
                        flag = new String(headBuffer, headInsideBufferPos, bufferPos - headInsideBufferPos, "ASCII");
                        String [] fields = flag.split(":");
                        // Only lines splitting into exactly two colon-separated parts are parsed,
                        // so a status line without a colon or a value like 12:00 is skipped.
                        if (fields.length == 2) {
                            String key = fields[0].trim();
                            String value = fields[1].trim();
                            
                            // The header name is compared case-insensitively; an unparsable number
                            // keeps the previous value and only logs.
                            if (key.toLowerCase().equals("content-length")) {
                                try {
                                    contentLength = Integer.parseInt(value);
                                } catch (NumberFormatException nfe) {
                                    logger.warning("Invalid content length, part1:|" + key + "|, part2:|" + value +"|"); 
                                }
                            } else {
                                headInsideBufferPos = -1;
                            }
                        } else {
                            headInsideBufferPos = -1;
                        }
                    } catch (UnsupportedEncodingException uee) {
                        throw new IOException("Failed to read http head, unknown encoding");
                    }
                }
            } else {
                // start of a header line
                if (headInsideBufferPos < 0) {
                    headInsideBufferPos = bufferPos;    
                }
                // Any other byte clears the pending CR/LF state, so the blank-line test only
                // counts line-ending bytes seen since the last header text.
                headWaitingReturn = false;
                headWaitingLinefeed = false;
                lastReturn = false;
            }
            bufferPos++;
        } while (bufferPos < headBuffer.length); 
        // Reached after 1024 bytes without the blank line that ends the head.
        throw new IOException("Http head too long");
    }

    
    private void notifyError(int code) {
        if (errorListener != null) {
            errorListener.onReaderError(code);
        }
    }

    private void dispatch(Packet pkt) {
        if (pkt != null) {
            // Every sink gets the packet before listener delivery is queued.
            for (Iterator it = packetSinks.iterator(); it.hasNext(); ) {
                PacketQueue queue = (PacketQueue) it.next();
                queue.enqueue(pkt);
            }
            this.dispatcher.submit(new PacketDispatchTask(this, pkt));
        }
    }

    /**
     * Sets the key used to decrypt encrypted packets.
     * 
     * @param key key
     */
    public void setKey(SecretKey key) {
        this.key = key;
        // Forwards to an existing frame reader so a key change applies mid-stream; before start,
        // readLoop applies the stored key.
        if (this.frameReader != null) {
            this.frameReader.setKey(this.key);
        }
    }

    public void setInput(InputStream input) {
        this.input = input;
    }

    public void setErrorListener(ReaderListener listener) {
        this.errorListener = listener;
    }
    
    /**
     * Start the reader thread. The reader thread will read packets and dispatch
     * them to each registered listener.
     */
    public void startReading() {
        // Requires start first, which creates the thread; a Thread can be started only once.
        this.readerThread.start();
    }

    /**
     * Close this connection and release the reader thread, the dispatcher
     * and the input stream.
     */
    public void close() {
        // The closed flag makes repeat calls no-ops and tells readLoop to stop after its current
        // packet.
        if (!this.closed) {
            this.closed = true;
            
            if (this.readerThread != null && this.readerThread.isAlive()) {
                this.readerThread.interrupt();
                this.readerThread = null;
            }
            
            if (dispatcher != null) {
                // shutdown lets already queued dispatch tasks finish but rejects new ones.
                dispatcher.shutdown();
            }
            
            if (this.input != null) {
                try {
                    this.input.close();
                } catch (IOException e) { }
                this.input = null;
            }
        }
    }
    
    /**
     * Add a listener, using the given filter.
     * 
     * @param listener listener
     * @param filter   filter
     */
    public void addListener(PacketHandler listener, PacketFilter filter) {
        // Keyed by handler, so adding the same handler again replaces its earlier filter.
        PacketSubscription sub = new PacketSubscription(listener, filter);
        this.listeners.put(listener, sub);
    }
    
    /**
     * Remove a listener. The listener is not required to have previously
     * been registered.
     * 
     * @param listener listener
     */
    public void removeListener(PacketHandler listener) {
        this.listeners.remove(listener);
    }
    
    public void stopReading() {
        this.frameReader.stop();
    }
}
