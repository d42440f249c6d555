/*
 * Runs uuid work chosen by mode: mode 0 checks a newly typed uuid, and mode 1 saves it and
 * refreshes. Mode 2 queues a mode-3 task, and modes 3 and up store the server time for the uuid as
 * the last update. Mode 0 acts only when the value differs from the current uuid. Lengths 8 to 16
 * queue download tasks for both uuids and then a mode-1 task, an empty value sends a request
 * naming the current uuid's archive, and any other length shows an error.
 */
package app.players;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import util.Logger;
import util.RefreshTask;
import su.privovex.android.poker.Application;
import su.privovex.android.poker.R;

public final class UuidTask implements Runnable {
	public final int mode;
	public final String uuid;
	
	public UuidTask(String uuid, int mode) {
		this.mode = mode;
		this.uuid = uuid;
	}
	
	@Override public final void run() {
		switch (mode) {
			case 0: {
				String uuid = this.uuid;
				if (Application.uuid.equals(uuid)) {
					return;
				}
				int size = uuid.length();
				// For example, 12 characters passes, while 7 or 17 fall through to the size error.
				if (8 <= size && size <= 16) {
					// The current uuid's data is submitted unforced and the new uuid's forced,
					// both with change notification.
					Application.submitTask(Application.uuid, false, true);
					Application.submitTask(uuid, true, true);
					Application.executor.execute(new UuidTask(uuid, 1));
				} else if (size == 0) {
					try {
						String name = "PokerDB." + Application.uuid + ".zip";
						Socket socket;
						try {
							socket = new Socket();
							// On a connect timeout the second host is tried with a longer limit;
							// any other connect error reaches the outer IOException handler.
							socket.connect(new InetSocketAddress(System.getProperty("poker.server", "203.0.113.7"), 3239), 2000);
						} catch (final SocketTimeoutException e) {
							socket = new Socket();
							socket.connect(new InetSocketAddress(System.getProperty("poker.server", "backup.example"), 3239), 3000);
						}
						try {
							new BufferedInputStream(socket.getInputStream());
							OutputStream out = new BufferedOutputStream(socket.getOutputStream());
							// The request is a marker byte, the UTF-8 archive name and a zero
							// terminator, flushed, then a second marker byte, flushed again.
							out.write(0xFB);
							out.write(name.getBytes(StandardCharsets.UTF_8));
							out.write(0);
							out.flush();
							out.write(0xFC);
							out.flush();
							Application application = Application.instance;
							application.saveUuid(uuid);
						} catch (Throwable e) {
							try {
								socket.close();
							} catch (Throwable e2) {
								e.addSuppressed(e2);
							}
							throw e;
						}
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					Logger.show(Application.instance.getString(R.string.uuid_bad_size));
				}
			} break;
			case 1: {
				String uuid = this.uuid;
				Application application = Application.instance;
				application.saveUuid(uuid);
				Application.executor.execute(RefreshTask.INSTANCE);
			} break;
			case 2: {
				String uuid = this.uuid;
				Application.executor.execute(new UuidTask(uuid, 3));
			} break;
			default: {
				String uuid = this.uuid;
				try {
					// Here the uuid itself is used as the connection name, unlike the archive name
					// that DbDownloadTask builds.
					ServerConnection conn = new ServerConnection(uuid);
					try {
						// An IOException here is swallowed, leaving the saved last update
						// unchanged.
						long time = conn.readServerTime();
						Application app = Application.instance;
						app.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE).edit().putLong("last update", time).apply();
					} catch (Throwable e) {
						try {
							conn.close();
						} catch (Throwable e2) {
							e.addSuppressed(e2);
						}
						throw e;
					}
					conn.close();
				} catch (IOException e) {}
			} return;
		}
	}
}
