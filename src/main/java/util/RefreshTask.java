/*
 * Reads every player row into new Player objects outside the store lock, then under the lock swaps
 * them into store.players and builds each game from its row and those players, computing its
 * scores. The new games list replaces store.games before the lock is released. A main-thread post
 * then picks the saved last game, updates totals, notifies listeners and resets databaseChanged to
 * false.
 */
package util;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import app.players.DatabaseHelper;
import app.players.GameSession;
import app.players.Player;
import app.players.PokerStore;
import su.privovex.android.poker.Application;

/**
 * Loads the stored players and games into Application.store on the executor, then brings
 * the screens up to date on the main thread.
 */
public final class RefreshTask implements Runnable {
    /**
     * Holds no state, so ViewObserver queues this same instance for every refresh.
     */
    public static final RefreshTask INSTANCE = new RefreshTask();

    @Override
    public void run() {
        final PokerStore store = Application.store;
        final ArrayList<Player> players = new ArrayList<>();
        // A null cursor leaves the list empty, and store.players is still cleared below.
        Cursor cursor = store.query("player", null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Player player = new Player(store, cursor.getString(cursor.getColumnIndex("name")));
                player.playerId = cursor.getLong(cursor.getColumnIndex("id"));
                players.add(player);
            }
            cursor.close();
        }
        final ArrayList<GameSession> games = new ArrayList<>();
        synchronized (store) {
            // loadGamePlayers matches the game's rows against store.players.
            store.players.clear();
            store.players.addAll(players);
            cursor = store.query("game", null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GameSession game = new GameSession(cursor.getLong(cursor.getColumnIndex("id")), store);
                    game.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                    game.maxCards = cursor.getInt(cursor.getColumnIndex("cards"));
                    game.setStartTime(cursor.getLong(cursor.getColumnIndex("duration")));
                    game.players.addAll(store.loadGamePlayers(game.id));
                    // Runs after maxCards and players are set, since scoring depends on both.
                    game.computeScores();
                    games.add(game);
                }
                cursor.close();
            }
            store.games.clear();
            store.games.addAll(games);
        }
        Application.mainHandler.post(() -> {
            // A later refresh may already be replacing the lists on the executor.
            synchronized (store) {
                // -1 when no game id was saved; then no loaded game matches.
                long lastGame = store.context.getSharedPreferences("BASE", Context.MODE_PRIVATE).getLong("lastGame", -1);
                // Reset first so that, when nothing matches, no game is current rather than one
                // from an earlier load.
                store.currentGame = null;
                for (GameSession game : games) {
                    if (game.id == lastGame) {
                        store.setCurrentGame(game);
                    }
                }
                store.updateTotals();
                store.notifyListeners();
            }
            // Set to false after loading; the menu's ViewObserver reloads only on true, so this
            // only updates the menu and starts no new refresh.
            DatabaseHelper.databaseChanged.setValue(false);
        });
    }
}
