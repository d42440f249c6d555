/*
 * Seeds the store's tables through insertRow before the activity starts, then checks that the
 * menu, games list and players list show the stored data. It also checks that the menu reacts to
 * notifyChanged, that a Logger message from another thread appears on screen, and that every
 * standard-error line is tagged once Application.onCreate has run. texts() flattens the visible
 * text views of a subtree into one string, and list() lays out a RecyclerView so its rows exist.
 */
package su.privovex.android.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import util.ErrorLogStream;
import util.Logger;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /** Writes a row as the app does; values are column, value pairs. */
    private static long row(String table, Object... kv) {
        // Keys and values alternate. A String value is stored as text and any other value must be
        // a Number, which is stored as a long; an odd-length list fails on the missing value.
        ContentValues values = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof String) values.put((String) kv[i], (String) kv[i + 1]);
            else values.put((String) kv[i], ((Number) kv[i + 1]).longValue());
        }
        return Application.store.insertRow(table, values);
    }

    private static String texts(View view) {
        // Hidden subtrees contribute nothing, and each text is followed by one space, so results
        // can be compared with startsWith or endsWith.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static RecyclerView list(MainActivity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void freshStartLoadsStoredPlayersAndGames() throws Exception {
        // The game variable holds the id of the last game inserted by the loop, which becomes the
        // last game to open.
        long ann = row("player", "name", "Ann"), bob = row("player", "name", "Bob"), game = 0;
        // Round 1 of a one-card game: Ann bids 1 and takes 1 (10), then 0 of 0 (5); Bob 0 of 0 twice (5, 5).
        for (int annBid : new int[]{1, 0}) {
            game = row("game", "date", 1700000000000L, "duration", 60000, "cards", 1);
            for (long player : new long[]{ann, bob}) {
                int bid = player == ann ? annBid : 0;
                row("gamePlayer", "game", game, "player", player);
                row("gameRound", "game", game, "player", player, "round", 1, "order0", bid, "capillary", 0, "dark", 0, "penalty", 0, "taken", bid);
            }
        }
        // A game inserted and at once deleted must not show, so only two games are listed.
        Application.store.deleteGame(row("game", "date", 1700000000000L, "duration", 0, "cards", 2));
        // commit writes synchronously, so the preference is present when the activity starts.
        Application.instance.getSharedPreferences("BASE", 0).edit().putLong("lastGame", game).commit();

        MainActivity activity = AppTestSupport.start();
        assertTrue(activity.findViewById(R.id.button_continue_game).isEnabled());
        assertTrue(activity.findViewById(R.id.button_games).isEnabled());

        activity.findViewById(R.id.button_games).performClick();
        AppTestSupport.drain();
        RecyclerView games = list(activity, R.id.list_games);
        assertEquals(2, games.getChildCount());
        // The first listed game is Ann's 1-of-1 round, with Ann ahead; in the second both players
        // scored 5 and neither gained.
        assertTrue(texts(games.getChildAt(0)).endsWith("Ann 10 5 Bob 5 -5 "));
        assertTrue(texts(games.getChildAt(1)).endsWith("Ann 5 0 Bob 5 0 "));

        activity.onBackPressed();
        AppTestSupport.drain();
        activity.findViewById(R.id.button_players).performClick();
        AppTestSupport.drain();
        RecyclerView players = list(activity, R.id.list_players);
        assertEquals(2, players.getChildCount());
        // Ann's total is 10 + 5 = 15 and Bob's is 5 + 5 = 10, so Ann comes first.
        assertTrue(texts(players.getChildAt(0)), texts(players.getChildAt(0)).startsWith("I Ann Total 15 Gain 5 "));
        assertTrue(texts(players.getChildAt(1)), texts(players.getChildAt(1)).startsWith("II Bob Total 10 Loss 5 "));
    }

    @Test
    public void menuFollowsDatabaseChanges() throws Exception {
        MainActivity activity = AppTestSupport.start();
        assertFalse(activity.findViewById(R.id.button_games).isEnabled());
        // A row inserted directly does not refresh the menu until notifyChanged runs and the
        // looper drains.
        row("game", "date", 1700000000000L, "duration", 0, "cards", 1);
        Application.store.notifyChanged();
        AppTestSupport.drain();
        assertTrue(activity.findViewById(R.id.button_games).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void messageFromBackgroundThreadShowsOnScreen() throws Exception {
        MainActivity activity = AppTestSupport.start();
        // The message is posted from a background thread; join and drain let the main looper show
        // it before the check.
        Thread thread = new Thread(() -> Logger.show("Hello from afar"));
        thread.start();
        thread.join();
        AppTestSupport.drain();
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Hello from afar"));
    }

    @Test
    public void startTagsEveryStderrLine() throws Exception {
        // Both stderr and the logging stream instance are saved and then replaced. Setting the
        // instance to null lets onCreate install a new one writing into the captured buffer.
        PrintStream err = System.err;
        ErrorLogStream stream = ErrorLogStream.instance;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        ErrorLogStream.instance = null;
        try {
            // A new process's start; then an error message and a stack trace from another thread.
            Application.instance.onCreate();
            AppTestSupport.drain();
            Logger.error("Store failed");
            // printStackTrace writes to System.err from another thread; each frame line begins
            // with a tab and "at".
            Thread thread = new Thread(() -> new IOException("Disk full").printStackTrace());
            thread.start();
            thread.join();
        } finally {
            // Restoring both in finally keeps later tests from writing into this buffer, even when
            // an assert or start fails.
            System.setErr(err);
            ErrorLogStream.instance = stream;
        }
        String text = out.toString();
        assertTrue(text, text.contains("Poker-1.8.6:0123456789ABCDEF Store failed\n"));
        assertTrue(text, text.contains("Poker-1.8.6:0123456789ABCDEF \tat "));
        // Every line, including each stack frame, must carry the tag.
        for (String line : text.split("\n")) {
            assertTrue(line, line.startsWith("Poker-1.8.6:0123456789ABCDEF "));
        }
    }
}
