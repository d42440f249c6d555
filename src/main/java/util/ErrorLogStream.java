/*
 * An OutputStream that passes each byte to out and writes prefix before the first byte of every
 * line while enabled.
 */
package util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Writes everything to the wrapped stream, starting each line with prefix while enabled.
 */
public final class ErrorLogStream extends OutputStream {
    public static ErrorLogStream instance;

    public final PrintStream out;
    public byte[] prefix;
    public boolean enabled = true;
    public boolean lineStart = true;

    public ErrorLogStream(String prefix, PrintStream out) {
        this.prefix = prefix.getBytes();
        this.out = out;
    }

    @Override
    public synchronized void write(int b) throws IOException {
        if (lineStart && enabled) {
            out.write(prefix);
        }
        out.write(b);
        // Only a newline starts a new line, so "\r\n" gets one prefix; changing enabled mid-line
        // takes effect at the next line start.
        lineStart = b == '\n';
    }

    @Override
    public void flush() {
        out.flush();
    }
}
