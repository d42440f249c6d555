/*
 * STAND-IN, not the real thing: the app's sync server (port 3239) and purchase-check server
 * (port 3236) can't be had here, so this small program plays both on 127.0.0.1 for runs and tests.
 * It is not part of the Maven build. Run it with:
 *
 *     java stubs/server/SyncServer.java <folder> [syncPort] [checkPort]    (defaults 3239, 3236)
 *
 * Sync protocol, as the client speaks it (app.players.ServerConnection, DbDownloadTask, UuidTask):
 *   handshake 0xFB, a name as UTF-8 bytes, 0. The name is "PokerDB.<uuid>.zip"; a name without
 *   that prefix and suffix is taken as the bare uuid (UuidTask mode 3). Either way the file is
 *   <folder>/PokerDB.<uuid>.zip. Then any number of requests on the same connection:
 *   0xF9 -> 8 bytes: the file's last-modified time in ms as two little-endian 32-bit words, low
 *           word first (0 when there is no file);
 *   0xFE -> a 4-byte little-endian size, then the file's bytes (size 0 and nothing else when none);
 *   0xFC -> deletes the file (the app clears its UUID); no answer.
 * Check protocol (BackgroundTask mode 1): the client sends a purchase JSON without closing its
 * output and reads until EOF. This stand-in always refuses: it answers "REFUSED" and closes.
 */

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;

public final class SyncServer {
    static final int MAX_NAME = 1024;
    static final int MAX_JSON = 1 << 20;
    static File folder;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java SyncServer.java <folder> [syncPort] [checkPort]");
            System.exit(2);
        }
        folder = new File(args[0]).getAbsoluteFile();
        folder.mkdirs();
        int syncPort = args.length > 1 ? Integer.parseInt(args[1]) : 3239;
        int checkPort = args.length > 2 ? Integer.parseInt(args[2]) : 3236;
        InetAddress local = InetAddress.getByName("127.0.0.1");
        ServerSocket sync = new ServerSocket(syncPort, 50, local);
        ServerSocket check = new ServerSocket(checkPort, 50, local);
        System.out.println("serving " + folder);
        System.out.println("listening on 127.0.0.1:" + syncPort + " and " + checkPort);
        Thread checkLoop = new Thread(() -> acceptLoop(check, false), "check-accept");
        checkLoop.start();
        acceptLoop(sync, true);
    }

    static void acceptLoop(ServerSocket server, boolean isSync) {
        while (true) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> {
                    try (s) {
                        if (isSync) serveSync(s); else serveCheck(s);
                    } catch (Exception e) {
                        System.err.println((isSync ? "sync" : "check") + " client error: " + e);
                    }
                });
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                System.err.println("accept failed: " + e);
            }
        }
    }

    static void serveSync(Socket s) throws IOException {
        s.setSoTimeout(30_000);
        InputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = new BufferedOutputStream(s.getOutputStream());
        if (in.read() != 0xFB) throw new IOException("bad handshake");
        ByteArrayOutputStream nameBytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != 0; nameBytes.write(b)) {
            if (b < 0 || nameBytes.size() >= MAX_NAME) throw new IOException("bad name");
        }
        String name = nameBytes.toString(StandardCharsets.UTF_8);
        String uuid = name.startsWith("PokerDB.") && name.endsWith(".zip") && name.length() >= 12
                ? name.substring(8, name.length() - 4) : name;
        if (uuid.isEmpty() || uuid.contains("/") || uuid.contains("\\")) {
            throw new IOException("bad uuid in name " + name);
        }
        File file = new File(folder, "PokerDB." + uuid + ".zip");
        for (int cmd; (cmd = in.read()) >= 0; ) {
            if (cmd == 0xF9) {
                long time = file.isFile() ? file.lastModified() : 0;
                writeInt(out, (int) time);
                writeInt(out, (int) (time >>> 32));
                out.flush();
                System.out.println("sync " + name + " time " + time);
            } else if (cmd == 0xFE) {
                byte[] data;
                try {
                    data = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                } catch (NoSuchFileException e) {
                    data = new byte[0];
                }
                writeInt(out, data.length);
                out.write(data);
                out.flush();
                System.out.println("sync " + name + " get " + data.length + " bytes");
            } else if (cmd == 0xFC) {
                boolean deleted = Files.deleteIfExists(file.toPath());
                System.out.println("sync " + name + " delete " + (deleted ? "done" : "(no file)"));
            } else {
                throw new IOException("unknown request 0x" + Integer.toHexString(cmd) + " from " + name);
            }
        }
    }

    static void writeInt(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >>> 8);
        out.write(v >>> 16);
        out.write(v >>> 24);
    }

    /** Reads one JSON object (counting braces outside strings), or until a pause, then refuses. */
    static void serveCheck(Socket s) throws IOException {
        s.setSoTimeout(2_000);
        InputStream in = s.getInputStream();
        int depth = 0, total = 0;
        boolean started = false, inString = false, escape = false, done = false;
        byte[] buf = new byte[4096];
        try {
            while (!done && total < MAX_JSON) {
                int n = in.read(buf);
                if (n < 0) break;
                total += n;
                for (int i = 0; i < n && !done; i++) {
                    char c = (char) (buf[i] & 0xFF);
                    if (inString) {
                        if (escape) escape = false;
                        else if (c == '\\') escape = true;
                        else if (c == '"') inString = false;
                    } else if (c == '"' && started) {
                        inString = true;
                    } else if (c == '{') {
                        started = true;
                        depth++;
                    } else if (c == '}' && started) {
                        done = --depth == 0;
                    } else if (!started && !Character.isWhitespace(c)) {
                        done = true; // not JSON: refuse at once
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            // the client sent no more: answer what has arrived
        }
        OutputStream out = s.getOutputStream();
        out.write("REFUSED".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        s.shutdownOutput();
        System.out.println("check refused (" + total + " bytes read)");
        // Let the client read to EOF and close first, so a close with unread input sends no reset.
        s.setSoTimeout(1_000);
        try {
            while (in.read(buf) >= 0) { }
        } catch (IOException e) {
            // the client is gone or silent: close anyway
        }
    }
}
