package app.players;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Server connection.
 */
public class ServerConnection implements AutoCloseable {
    /**
     * Connection socket.
     */
    public final Socket socket;
    /**
     * Server input.
     */
    public final InputStream input;
    /**
     * Server output.
     */
    public final OutputStream output;
    /**
     * Connection state.
     */
    public int state;

    /**
     * Connects to the server and sends the identifier.
     *
     * @param userId identifier sent to the server
     * @throws IOException if connection problems
     */
    public ServerConnection(final String userId) throws IOException {
        // Tries the numeric address for up to 2000 ms. Only a timeout falls back to the host name
        // with 3000 ms; other IOExceptions propagate.
        Socket connection;
        try {
            connection = new Socket();
            connection.connect(new InetSocketAddress(System.getProperty("poker.server", "203.0.113.10"), 3239), 2000);
        } catch (SocketTimeoutException ex) {
            connection = new Socket();
            connection.connect(new InetSocketAddress(System.getProperty("poker.server", "server.example"), 3239), 3000);
        }
        socket = connection;
        try {
            input = new BufferedInputStream(socket.getInputStream());
            output = new BufferedOutputStream(socket.getOutputStream());
            // Handshake: the byte 0xFB, the identifier as UTF-8 bytes, then a single zero byte.
            output.write(0xFB);
            output.write(userId.getBytes(StandardCharsets.UTF_8));
            state = 0;
            output.write(state);
            output.flush();
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    /**
     * Reads one byte from the server.
     *
     * @return the byte, 0 to 255
     * @throws IOException at the end of the stream or IO problems
     */
    private int read() throws IOException {
        final int b = input.read();
        if (b < 0) {
            throw new EOFException("State " + state + ", end of stream");
        }
        return b;
    }

    /**
     * Requests data from the server.
     *
     * @return server input stream, or null if the announced size is not positive
     * @throws IOException if the connection is busy or IO problems
     */
    public InputStream openStream() throws IOException {
        // State 0 means idle, and any other state rejects the request.
        if (state != 0) {
            throw new IOException("State = " + state);
        }
        // State stays 0xFE after this call, so further requests on this connection throw.
        state = 0xFE;
        output.write(state);
        output.flush();
        socket.setSoTimeout(3000);
        // The size is 4 bytes, lowest first. Bytes 0x10, 0x27, 0, 0 give 10000. A size of 0 or
        // less returns null.
        int bytesExpected = read();
        bytesExpected |= read() << 8;
        bytesExpected |= read() << 16;
        bytesExpected |= read() << 24;
        return bytesExpected > 0 ? input : null;
    }

    /**
     * Reads server time.
     *
     * @return read time
     * @throws IOException if the connection is busy or IO problem
     */
    public long readServerTime() throws IOException {
        if (state != 0) {
            throw new IOException("State = " + state);
        }
        state = 0xF9;
        socket.setSoTimeout(3000);
        output.write(state);
        output.flush();
        // Two little-endian 32-bit words are read, the low word first.
        final long serverTime = read() | read() << 8 |
                                read() << 16 | read() << 24;
        final long serverMillis = read() | read() << 8 |
                                  read() << 16 | read() << 24;
        if (serverTime == -1 || serverMillis == -1) {
            throw new IOException("State " + state + ", time = -1");
        }
        state = 0;
        // The mask stops a sign-extended low word from overwriting the high half. Low 1 and high 2
        // give 0x2_0000_0001.
        return (serverMillis << 32) | (serverTime & 0xFFFF_FFFFL);
    }

    @Override
    public void close() throws IOException {
        // State 0xFF makes every later request throw.
        state = 0xFF;
        socket.close();
    }
}
