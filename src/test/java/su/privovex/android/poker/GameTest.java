/*
 * Drives the app under Robolectric through a three-player game. It adds three players, picks them
 * and a card count, and starts the game. Rounds are then entered by tapping the score table, which
 * opens a RoundDialog where bids and tricks are chosen card by card. The tests check table cells,
 * dialog states, preferences and stored rows. The activity and table fields are shared by every
 * helper: addPlayers and startGame set them, so a test must call one of these before tap, pick,
 * round or row. Each UI action is drained so posted work finishes before the asserts.
 */
package su.privovex.android.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import app.players.GameSession;
import app.players.RoundDialog;

/** Jobs 3-5: a three-player game with two cards, from the menu through the score table and round dialog. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Set by addPlayers; every view lookup in the helpers goes through it.
     */
    private MainActivity activity;
    /**
     * Assigned only once a game has started, because the score table exists only on the game
     * screen.
     */
    private GridLayout table;

    /**
     * Draining after the click lets listeners' posted work, such as showing or dismissing a
     * dialog, finish before the next assert reads the screen.
     */
    private void tap(View view) throws Exception {
        view.performClick();
        AppTestSupport.drain();
    }

    private <T extends View> T find(int id) {
        return activity.findViewById(id);
    }

    /**
     * Returns the most recently shown dialog even after it is dismissed, which is why tests can
     * still assert isShowing() is false on it.
     */
    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads a text from the latest dialog; the id must exist there and be a TextView, or the cast
     * or lookup fails.
     */
    private String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    /** The round dialog's switches: X checked, o unchecked, - disabled, _ hidden. */
    private String switches() {
        // Builds one token per switch in the order capillary, dark, penalty. For example, "X-o_"
        // means capillary is checked and disabled, dark is unchecked and enabled, and penalty is
        // hidden.
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.capillary, R.id.dark, R.id.penalty}) {
            View view = dialog().findViewById(id);
            // A switch that is not visible gives "_" alone, and its checked and enabled states are
            // not read.
            s.append(view.getVisibility() != View.VISIBLE ? "_"
                    : (((Checkable) view).isChecked() ? "X" : "o") + (view.isEnabled() ? "" : "-"));
        }
        return s.toString();
    }

    /** The card buttons the dialog shows. */
    private String cards() {
        // Appends the index of each visible card button as digits, so "012" means buttons 0, 1 and
        // 2 are offered.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < RoundDialog.cardIds.length; i++)
            if (dialog().findViewById(RoundDialog.cardIds[i]).getVisibility() == View.VISIBLE) s.append(i);
        return s.toString();
    }

    /** Taps the card buttons in turn; '*' taps the only one shown. */
    private void pick(String values) throws Exception {
        // Each character is a single-digit card index. A '*' relies on cards() returning exactly
        // one index: for example, "2" taps cardIds[2].
        for (char c : values.toCharArray())
            tap(dialog().findViewById(RoundDialog.cardIds[c == '*' ? Integer.parseInt(cards()) : c - '0']));
    }

    /** Enters a round through the table: the bids (none in the last phases), then the tricks. */
    private void round(String bids, String tricks) throws Exception {
        // A null bids argument skips the bid dialog, for rounds whose bids the caller has already
        // entered or that have none.
        if (bids != null) {
            tap(table);
            pick(bids);
        }
        // A second table tap opens the dialog again, now for the tricks taken.
        tap(table);
        pick(tricks);
    }

    /** One score-table row (0: the gains and totals) as its cells' texts. */
    private String row(int round) {
        // Row 0 covers the six cells from child 5. Round r starts at child 11 + r * columns and
        // spans one row. With the 11 columns of these three-player tables (a blank cell, the round
        // label, then bid, taken and score per player), round 1 spans children 22 to 32.
        int columns = table.getColumnCount(), from = round == 0 ? 5 : 11 + round * columns;
        StringBuilder s = new StringBuilder();
        for (int i = from; i < from + (round == 0 ? 6 : columns); i++)
            s.append(((TextView) table.getChildAt(i)).getText().toString().replace('\n', ' ')).append('|');
        return s.toString();
    }

    private void addPlayers(Class<? extends MainActivity> type) throws Exception {
        // setupActivity creates, starts and resumes the activity before the first drain.
        activity = Robolectric.setupActivity(type);
        AppTestSupport.drain();
        tap(find(R.id.button_new_game));                // fewer than two players: Players screen
        for (String name : new String[]{"Ann", "Bob", "Cid"}) {
            // The fab opens the name dialog; the name is typed into it before OK saves it.
            tap(find(R.id.fab));
            ((EditText) dialog().findViewById(R.id.name)).setText(name);
            tap(dialog().findViewById(R.id.button_ok));
        }
        // Back leaves the Players screen for the new-game screen, whose player and card lists
        // tapPlayer and startGame use.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppTestSupport.drain();
    }

    private void tapPlayer() throws Exception {
        // The RecyclerView has no children until it is measured and laid out, so without these two
        // calls getChildAt(0) would be null.
        RecyclerView players = find(R.id.list_players);
        players.measure(0, 0);
        players.layout(0, 0, 1080, 1920);
        // Always taps the first row; the game tests rely on three such taps producing a
        // three-player game.
        tap(players.getChildAt(0));
    }

    private void startGame(Class<? extends MainActivity> type, int cards) throws Exception {
        addPlayers(type);
        for (int i = 0; i < 3; i++) tapPlayer();
        ((ListView) find(R.id.list_cards)).performItemClick(null, cards - 1, cards - 1);
        tap(find(R.id.button_start_game));
        table = find(R.id.table);
    }

    @Test
    public void newGameStartsScoreTable() throws Exception {
        addPlayers(MainActivity.class);
        tapPlayer();
        tapPlayer();
        AppTestSupport.swipe(find(R.id.list_players), 0);     // a swipe adds the third
        TextView info = find(R.id.game_info);
        assertTrue(info.getText().toString().contains("Bob, Cid"));
        tap(find(R.id.fab));                             // removes the last player again
        assertFalse(info.getText().toString().contains("Cid"));
        tapPlayer();
        ((ListView) find(R.id.list_cards)).performItemClick(null, 1, 1);
        tap(find(R.id.button_start_game));
        table = find(R.id.table);
        // The round counter reads current round over total, which is 17 for this game.
        assertEquals("1 / 17", ((TextView) find(R.id.round)).getText().toString());
        for (int i = 0; i < 3; i++)
            assertEquals(new String[]{"Ann", "Bob", "Cid"}[i], ((TextView) table.getChildAt(1 + i)).getText().toString());
        // Exactly one game row with cards=2 and three gamePlayer rows must have been stored; the
        // cursors are closed after the counts are read.
        Cursor game = Application.store.query("game", "cards=2", null, null);
        Cursor players = Application.store.query("gamePlayer", null, null, null);
        assertEquals(1, game.getCount());
        assertEquals(3, players.getCount());
        game.close();
        players.close();
    }

    @Test
    public void failedGameInsertKeepsCurrentGame() throws Exception {
        startGame(MainActivity.class, 2);
        GameSession game = Application.store.currentGame;
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppTestSupport.drain();
        tap(find(R.id.button_new_game));
        // The trigger aborts every insert into game, so starting the second game fails at the
        // database.
        Application.store.database.execSQL("CREATE TRIGGER refuse BEFORE INSERT ON game BEGIN SELECT RAISE(ABORT, 'full'); END");
        tapPlayer();
        tapPlayer();
        ((ListView) find(R.id.list_cards)).performItemClick(null, 4, 4);
        tap(find(R.id.button_start_game));
        // The store still points at the first game, with its three players.
        assertEquals(game.id, Application.store.currentGame.id);
        assertEquals(3, Application.store.currentGame.players.size());
        Cursor rows = Application.store.query("game", "cards=2", null, null);
        assertEquals(1, rows.getCount());
        rows.close();
        // The start button is still on screen, so the app stayed on the new-game screen.
        assertNotNull(find(R.id.button_start_game));
    }

    @Test
    public void tableWithoutGameIgnoresTap() throws Exception {
        startGame(MainActivity.class, 2);
        Application.store.setCurrentGame(null);      // the shown game is gone
        // Clearing the current game writes -1 as the last game id.
        assertEquals(-1, activity.getSharedPreferences("BASE", Context.MODE_PRIVATE).getLong("lastGame", 0));
        tap(table);
        // Child 23 is the round-number cell of round 1's row (start 22, plus one).
        table.getChildAt(11 + 11 + 1).performLongClick();  // a round label left on screen
        tap(table.getChildAt(11 + 11 + 1));
        // Neither the table tap nor the label's long click or tap opened a RoundDialog.
        assertFalse(dialog() instanceof RoundDialog);
    }

    @Test
    public void roundDialogPlaysThroughThePhases() throws Exception {
        startGame(MainActivity.class, 2);
        tap(table);
        // The string reads as title, player, offered cards and switches: round 1, Bob bids first,
        // cards 0 and 1 are offered, capillary and dark are unchecked, and penalty is hidden.
        assertEquals("1 Bob 01 oo_", text(R.id.title) + " " + text(R.id.player) + " " + cards() + " " + switches());
        // The speak button starts a speech-recognition activity for a result; the loop answers
        // each request in turn.
        tap(dialog().findViewById(R.id.button_speak));
        // The answers are "pass", then "1", then null, which is sent as a cancelled result with no
        // data.
        for (String said : new String[]{"pass", "1", null}) {
            IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
            Intent result = said == null ? null : new Intent().putStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList(said)));
            shadowOf(activity).receiveResult(asked.intent, said == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
            AppTestSupport.drain();
        }
        // After the cancelled answer, no further recognition request is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Ann 1 o-o_", text(R.id.player) + " " + cards() + " " + switches());  // 0 would make 1
        pick("1");
        // The last player's bid closes the dialog.
        assertFalse(dialog().isShowing());
        tap(table);
        // The next table tap enters tricks: the round title becomes "Taken", Bob is asked first,
        // and only the penalty switch is visible.
        assertEquals("Taken Bob 01 __o", text(R.id.round_title) + " " + text(R.id.player) + " " + cards() + " " + switches());
        pick("01");
        assertEquals("Ann 0", text(R.id.player) + " " + cards());                    // the tricks left
        pick("0");
        assertFalse(dialog().isShowing());
        // Cells after the blank and the round label are bid, taken and score per player. Ann bid 1
        // and took 0 for -10, Bob passed and took 0 for 5, and Cid bid 1 and took 1 for 10.
        assertEquals("|1|1|0|-10|Pass|0|5|1|1|10|", row(1));
        tap(table);
        pick("1");
        tap(dialog().findViewById(R.id.button_cancel));  // rolls the bids back
        tap(table);
        // After the cancel, bidding for the next round starts again at Cid, with three card values
        // offered.
        assertEquals("Cid 012", text(R.id.player) + " " + cards());
        // Zero bids, then zero tricks for the first two players; '*' takes the only value left for
        // the third.
        pick("000");
        tap(table);
        pick("00*");
        round("000", "00*");
        round("000", "00*");
        round("000", "00*");
        tap(table);
        // The no-trump phase forces capillary on: it is checked and disabled.
        assertEquals("No trump X-o_", text(R.id.title) + " " + switches());
        pick("100");
        // Bids were entered on the dialog opened above, so only the tricks pass is needed here.
        round(null, "10*");
        round("000", "00*");
        round("000", "00*");
        tap(table);
        // In the blind phase only the dark switch shows, checked and disabled.
        assertEquals("Blind _X-_", text(R.id.title) + " " + switches());
        pick("100");
        round(null, "01*");
        round("000", "00*");
        round("000", "00*");
        tap(table);
        // The tower round opens straight on tricks with the penalty switch enabled and unchecked.
        assertEquals("Tower round Taken __o", text(R.id.title) + " " + text(R.id.round_title) + " " + switches());
        ((Checkable) dialog().findViewById(R.id.penalty)).setChecked(true);
        pick("00*");
        assertEquals("|Tower||0|50 -50||0|50||2|-20|", row(12));
        // Row 0 shows each player's place and total: Ann is third with 21, Bob first with 88, and
        // Cid second with 29.
        assertEquals("III|21|I|88|II|29|", row(0));
    }

    @Test
    public void scoreTableDeletesEditsAndToggles() throws Exception {
        startGame(MainActivity.class, 2);
        // Each round string lists a value per player in table order; the third player's value
        // comes last.
        round("000", "001");
        round("010", "011");
        round("100", "101");
        round("001", "101");
        assertEquals("|2|1|1|10 +30|Pass|1|1|Pass|0|5|", row(4));
        assertEquals("I|61|III|12|II|16|", row(0));
        tap(find(R.id.header));                          // gains instead of places
        // With the header toggled, each player's place is replaced by a signed gain beside the
        // same total.
        assertEquals("94|61|-53|12|-41|16|", row(0));
        // Child 45 is round 3's label (11 + 3 * 11 + 1); a long click returns true and opens the
        // round for editing.
        assertTrue(table.getChildAt(11 + 3 * 11 + 1).performLongClick());
        AppTestSupport.drain();
        pick("100");
        assertEquals("Taken Ann", text(R.id.round_title) + " " + text(R.id.player));  // on from its bids to its tricks
        pick("01*");
        assertFalse(dialog().isShowing());
        assertEquals("|2|1|0|-10|Pass|1|1|Pass|1|1|", row(3));
        assertEquals("|2|1|1|10|Pass|1|1|Pass|0|5|", row(4));  // the bull is gone with round 3
        // Tapping round 4's label asks to delete the round, and the positive button confirms it.
        tap(table.getChildAt(11 + 4 * 11 + 1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.drain();
        // Only the label cell of round 4 keeps text once its entries are deleted.
        assertEquals("|2||||||||||", row(4));
        // Gains and totals are recomputed without round 4.
        assertEquals("-16|1|2|7|14|11|", row(0));
        // No gameRound rows for round 4 are left in storage.
        Cursor removed = Application.store.query("gameRound", "round=4", null, null);
        assertEquals(0, removed.getCount());
        removed.close();
        // The counter steps back to round 4 as the current round.
        assertEquals("4 / 17", ((TextView) find(R.id.round)).getText().toString());

        View header = find(R.id.header);
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
        }
        // The second action puts pointer index 1 down, since 1 << 8 sets the pointer index.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int step = 0; step < 4; step++) {
            // The fingers spread apart. Pointer 0 moves 400, 250, 100, -50 and pointer 1 moves
            // 500, 650, 800, 950, so the span grows from 400 to 1000 across the two-pointer
            // events.
            at[0].x = 400 - 150 * step;
            at[1].x = 500 + 150 * step;
            // The first event reports one pointer and the rest report two; the arrays always hold
            // two.
            header.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * step, actions[step], step == 0 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The spread is stored as a table scale above 1 in the preferences.
        assertTrue(activity.getSharedPreferences("BASE", Context.MODE_PRIVATE).getFloat("scale", 1) > 1);
    }

    @Test
    public void suitsOnAFullDeck() throws Exception {
        startGame(MainActivity.class, 12);                 // 36 cards
        // Eleven rounds of zero bids bring the game to round 12, where the suit choice appears.
        for (int round = 1; round < 12; round++) round("000", "00*");
        tap(table);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.suits).getVisibility());
        // Choosing the blame suit comes before the bids are picked.
        tap(dialog().findViewById(R.id.suit_blame));
        pick("0");
        assertFalse(dialog().findViewById(R.id.suit_hearts).isEnabled());  // the first bidder's choice
        pick("00");
        round(null, "00*");
        assertEquals("\u2663|12|Pass|0|5|Pass|0|5|Pass|12|12|", row(12));
    }

    @Test
    public void tvFabAddsRound() throws Exception {
        // Putting the UI mode into television makes the TvActivity test run as on a TV.
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        startGame(TvActivity.class, 2);
        // On TV the fab opens the round dialog directly, at round 1 with Bob first.
        tap(find(R.id.fab));
        assertTrue(dialog() instanceof RoundDialog && dialog().isShowing());
        assertEquals("1 Bob", text(R.id.title) + " " + text(R.id.player));
    }
}
