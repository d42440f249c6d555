/*
 * Downloads the database archive named after a uuid from the server and imports it into the shared
 * store when the server copy is newer than the last recorded update, or always when forced. A
 * snackbar notification is posted before the connection opens. The finally block dismisses it and,
 * if requested, notifies store listeners, whether the import succeeded or threw.
 */
package app.players;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;

import util.Logger;
import app.messages.Notification;
import su.privovex.android.poker.Application;
import su.privovex.android.poker.R;

public final class DbDownloadTask implements Runnable{
	public final String uuid;
	public final boolean force;
	public final boolean notifyChange;
	
	public DbDownloadTask(String uuid, boolean force, boolean notifyChange) {
		this.uuid = uuid; this.force = force; this.notifyChange = notifyChange;
	}
	
	@Override public final void run() {
		
		String name = "PokerDB." + uuid + ".zip";
		Logger.handler.post(new Notification(Application.instance.getString(R.string.update_db_from_server), Snackbar.LENGTH_INDEFINITE, false));
		try {
			try (ServerConnection conn = new ServerConnection(name)) {
				Application app = Application.instance;
				SharedPreferences pref = app.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
				long prevUpdate = pref.getLong("last update", 0);
				long serverTime = conn.readServerTime();
				// With no saved value the default 0 makes any positive server time trigger an
				// import.
				if (force || prevUpdate < serverTime) {
					PokerStore session = Application.store;
					session.importZip(conn.openStream(), PokerStore.tableNames, true, true);
					// The server time is recorded only after importZip returns, so an import that
					// throws leaves the old time and a later run tries again.
					app.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE).edit().putLong("last update", serverTime).apply();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {if (notifyChange) Application.store.notifyChanged(); Logger.dismiss();}
	}
}
