package app.players;

import android.content.SharedPreferences;

import java.io.IOException;

import util.Logger;
import app.messages.Notification;
import su.privovex.android.poker.Application;
import su.privovex.android.poker.R;

/**
 * Imports the server archive when forced, or when the server time is later than the stored "last
 * update".
 */
public final class DbDownloadTask implements Runnable{
	public final String uuid;
	public final boolean replaceExisting;
	public final boolean fromServer;
	
	public DbDownloadTask(String uuid, boolean replaceExisting, boolean fromServer) {
		this.uuid = uuid; this.replaceExisting = replaceExisting; this.fromServer = fromServer;
	}
	
	@Override public final void run() {
		String uuid = this.uuid;
		boolean replace = this.replaceExisting;
		boolean fromServer = this.fromServer;
		
		String name = "PokerDB." + uuid + ".zip";
		// The finally block always dismisses this notification, even after an I/O error.
		Logger.handler.post(new Notification(Application.instance.getString(R.string.update_db_from_server), -2, false));
		try {
			try (ServerConnection conn = new ServerConnection(name)) {
				Application app = Application.instance;
				SharedPreferences pref = app.getSharedPreferences("GLOBAL", 0);
				// The default of 0 means a first run with any positive server time imports.
				long prevUpdate = pref.getLong("last update", 0);
				long serverTime = conn.readServerTime();
				if (replace || prevUpdate < serverTime) {
					PokerStore session = Application.store;
					session.importZip(conn.openStream(), PokerStore.tableNames, true, true);
					// The time is stored only after importZip returns, so a failed import is tried
					// again next run.
					app.getSharedPreferences("GLOBAL", 0).edit().putLong("last update", serverTime).apply();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {if (fromServer) Application.store.notifyChanged(); Logger.dismiss();}
	}
}
