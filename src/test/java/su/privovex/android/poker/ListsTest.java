/*
 * Exercises the list and support screens of MainActivity. These cover the games list, the players
 * list with adding, renaming, removing, merging and the stats mode, pinch zoom on the rules text,
 * and the support button's intents. Navigation is checked through screen(), which reads the
 * current destination fragment. The RecyclerViews are given a fixed layout so that their rows
 * exist and row() can find them by name. Snackbars are located by walking the window's view tree
 * for a snackbar text view with the exact text. Each test starts through AppTestSupport.start, and
 * every action is drained before the asserts.
 */
package su.privovex.android.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.players.GameSession;
import app.players.Player;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Set by each test from AppTestSupport.start; every helper reads views through it.
     */
    MainActivity activity;

    /**
     * The nav host's primary navigation fragment is the destination on screen, so instanceof
     * checks confirm where navigation landed.
     */
    Fragment screen() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        AppTestSupport.drain();
    }

    void back() throws Exception {
        activity.onBackPressed();
        AppTestSupport.drain();
    }

    RecyclerView list(int id) {
        RecyclerView rv = activity.findViewById(id);
        // Exact 1080x1920 specs, followed by layout, make the RecyclerView bind rows; without them
        // it has no children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** The row of the list whose name button shows the name. */
    View row(int listId, String name) {
        // Only rows laid out within the 1920-pixel height are searched, and the result is null
        // when no name button matches.
        RecyclerView rv = list(listId);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView button = rv.getChildAt(i).findViewById(R.id.name);
            if (button.getText().toString().equals(name)) return rv.getChildAt(i);
        }
        return null;
    }

    /**
     * Fails if no dialog is showing; otherwise it types the name and confirms with OK.
     */
    void nameDialog(String name) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        dialog.findViewById(R.id.button_ok).performClick();
        AppTestSupport.drain();
    }

    /**
     * Needs the Players screen; each name goes through the fab and the name dialog in order.
     */
    void addPlayers(String... names) throws Exception {
        for (String name : names) {
            click(R.id.fab);
            nameDialog(name);
        }
    }

    /**
     * Needs the named players to exist: it opens the new-game screen, taps each player's name
     * button, and starts with the default card count.
     */
    void startGame(String... names) throws Exception {
        click(R.id.button_new_game);
        for (String name : names) {
            row(R.id.list_players, name).findViewById(R.id.name).performClick();
            AppTestSupport.drain();
        }
        click(R.id.button_start_game);
        // Back leaves the game screen, so the menu buttons are reachable for the next step.
        back();
    }

    /** The shown snackbar's text view with that text, or null. */
    TextView snackbar(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    TextView find(View root, String text) {
        // A match needs both the exact text and the snackbar_text id, so ordinary labels with the
        // same text are skipped. The search is depth-first and returns the first match.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.getId() == R.id.snackbar_text) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    View snackbarAction(String text) {
        TextView found = snackbar(text);
        assertNotNull(text, found);
        // The action button sits in the same parent layout as the found text.
        return ((View) found.getParent()).findViewById(R.id.snackbar_action);
    }

    @Test
    public void gamesListShowsOpensAndRemovesGame() throws Exception {
        activity = AppTestSupport.start();
        click(R.id.button_players);
        addPlayers("Ann", "Bob");
        back();
        startGame("Ann", "Bob");
        click(R.id.button_games);
        assertTrue(screen() instanceof GamesFragment);
        // The count label shows the number of stored games in parentheses.
        assertEquals("(1)", text(R.id.games_count));
        View item = list(R.id.list_games).getChildAt(0);
        ViewGroup grid = item.findViewById(R.id.players);
        // Children 3 and 6 of an item's player grid hold the player names.
        assertEquals("Ann", ((TextView) grid.getChildAt(3)).getText().toString());
        assertEquals("Bob", ((TextView) grid.getChildAt(6)).getText().toString());
        item.performClick();
        AppTestSupport.drain();
        assertTrue(screen() instanceof GameFragment);
        back();
        // Swiping the only game row shows a removal snackbar, and its action removes the game.
        swipe(R.id.list_games, 0);
        snackbarAction(activity.getString(R.string.remove_game)).performClick();
        AppTestSupport.drain();
        assertEquals("(0)", text(R.id.games_count));
        click(R.id.fab);
        assertTrue(screen() instanceof NewGameFragment);
        back();
        back();
        assertTrue(screen() instanceof MenuFragment);
        // The store's count confirms the removal reached storage, not just the list.
        assertEquals(0, Application.store.getGameCount());
    }

    void swipe(int listId, int position) throws Exception {
        AppTestSupport.swipe(list(listId), position);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    String names() {
        StringBuilder names = new StringBuilder();
        // Names come from the adapter's list in display order, space separated; the cast needs the
        // Players screen to be shown.
        for (Player player : ((PlayersFragment) screen()).playersAdapter.players) names.append(player.name).append(' ');
        return names.toString().trim();
    }

    @Test
    public void playersHintAddRenameRemove() throws Exception {
        activity = AppTestSupport.start();
        click(R.id.button_players);
        // With fewer than two players, the Players screen shows a hint snackbar.
        assertNotNull(snackbar(activity.getString(R.string.add_2_players)));
        // After three seconds of idle time a name dialog is showing without a fab tap, which
        // nameDialog asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        nameDialog("Ann");
        addPlayers("Bob", "Cid");
        // The row's remove button deletes the player and shows a snackbar naming them.
        row(R.id.list_players, "Cid").findViewById(R.id.remove).performClick();
        AppTestSupport.drain();
        assertNotNull(snackbar("Cid removed"));
        // Tapping a name opens the rename dialog filled with the current name.
        row(R.id.list_players, "Ann").findViewById(R.id.name).performClick();
        assertEquals("Ann", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name)).getText().toString());
        nameDialog("Anna");
        assertNotNull(row(R.id.list_players, "Anna"));
        // Position 1 is Bob once Cid is gone and Ann is renamed.
        swipe(R.id.list_players, 1);
        assertNotNull(snackbar("Bob removed"));
        assertEquals("(1)", text(R.id.players_count));
        back();
        // After leaving the screen, one stored player named Anna remains.
        assertEquals(1, Application.store.getPlayerCount());
        assertEquals("Anna", Application.store.getPlayer(0).name);
    }

    @Test
    public void mergePlayedPlayerThenRefuseMergeWithPartner() throws Exception {
        activity = AppTestSupport.start();
        click(R.id.button_players);
        addPlayers("Ann", "Bob", "Cid");
        back();
        startGame("Ann", "Bob");
        click(R.id.button_players);
        // Bob has played, so swiping him offers a merge into Cid instead of removal.
        swipe(R.id.list_players, 1);
        snackbarAction("Merge Bob into Cid?").performClick();
        AppTestSupport.drain();
        assertEquals("Ann Cid", names());
        back();
        GameSession game = Application.store.getGame(0);
        // The stored game now shows Cid in Bob's place, with Cid's player id.
        assertEquals("Cid", game.getPlayer(1).name);
        assertEquals(Application.store.getPlayer(1).playerId, game.getPlayer(1).playerId);
        click(R.id.button_players);
        // Ann shared that game with Cid, so her swipe moves her to the bottom instead of offering
        // a merge.
        swipe(R.id.list_players, 0);
        assertNotNull(snackbar("Ann has played games and was moved to the bottom"));
        assertEquals("Cid Ann", names());
    }

    @Test
    public void swipeOnlyPlayedPlayerMovesItBack() throws Exception {
        activity = AppTestSupport.start();
        click(R.id.button_players);
        addPlayers("Ann");
        GameSession game = new GameSession(1L, Application.store);  // a stored game whose partner is gone
        game.players.add(Application.store.getPlayer(0));
        Application.store.games.add(game);
        // Ann is the only player and has a game, so the swipe leaves her in the list at the
        // bottom.
        swipe(R.id.list_players, 0);
        assertNotNull(snackbar("Ann has played games and was moved to the bottom"));
        assertEquals("Ann", names());
    }

    @Test
    public void goldModeShowsStatsAndOpensPlayerGames() throws Exception {
        activity = AppTestSupport.start();
        click(R.id.button_players);
        addPlayers("Ann", "Bob", "Cid");
        back();
        startGame("Ann", "Bob");
        GameSession first = Application.store.currentGame;
        // Round 1 results for the first game are set in memory and then saved, so the stats have a
        // finished round to count.
        first.getPlayer(0).setRound(1, 1, 0, false, 1, false);
        first.getPlayer(1).setRound(1, 0, 0, false, 0, false);
        Application.store.saveRound(first, 1);
        startGame("Bob", "Cid");
        click(R.id.button_players);
        View bob = row(R.id.list_players, "Bob");
        // Bob has played games, so his info block shows and his remove button is hidden, while
        // Cid's remove button stays visible.
        assertEquals(View.VISIBLE, bob.findViewById(R.id.layout_info).getVisibility());
        assertEquals(View.GONE, bob.findViewById(R.id.remove).getVisibility());
        assertEquals(View.VISIBLE, row(R.id.list_players, "Cid").findViewById(R.id.remove).getVisibility());
        // Tapping a place toggles the list mode: info blocks and remove buttons hide, and a second
        // tap restores them.
        row(R.id.list_players, "Ann").findViewById(R.id.place).performClick();
        assertEquals(View.GONE, row(R.id.list_players, "Bob").findViewById(R.id.layout_info).getVisibility());
        assertEquals(View.GONE, row(R.id.list_players, "Cid").findViewById(R.id.remove).getVisibility());
        row(R.id.list_players, "Ann").findViewById(R.id.place).performClick();
        bob = row(R.id.list_players, "Bob");
        TextView parties = bob.findViewById(R.id.parties);
        assertEquals("Wins: 0 of 2", parties.getText().toString());
        // Tapping Bob's record opens the games list for his two games, cached with the newest
        // first.
        parties.performClick();
        AppTestSupport.drain();
        assertTrue(screen() instanceof GamesFragment);
        assertEquals(2, Application.cachedGames.size());
        GameSession newest = Application.cachedGames.get(0);
        // A long click on the newest game offers removal; confirming it drops the game from both
        // the store and the cache.
        list(R.id.list_games).getChildAt(0).performLongClick();
        AppTestSupport.drain();
        snackbarAction(activity.getString(R.string.remove_game)).performClick();
        AppTestSupport.drain();
        assertEquals("(1)", text(R.id.games_count));
        assertFalse(Application.store.games.contains(newest));
        assertFalse(Application.cachedGames.contains(newest));
    }

    @Test
    public void rulesPinchZoomStaysWithin20And60Sp() throws Exception {
        activity = AppTestSupport.start();
        click(R.id.button_rules);
        TextView text = activity.findViewById(R.id.text);
        float sp = activity.getResources().getDisplayMetrics().scaledDensity;
        pinch(text, 300, 450);
        // Text size is compared in sp within half a unit. The asserts fit a start of 20 sp: a
        // pinch from 300 to 450 scales by 1.5 to 30, from 300 to 1500 is capped at 60, and from
        // 1600 to 500 is held at 20.
        assertEquals(30, text.getTextSize() / sp, 0.5);
        pinch(text, 300, 1500);
        assertEquals(60, text.getTextSize() / sp, 0.5);
        pinch(text, 1600, 500);
        assertEquals(20, text.getTextSize() / sp, 0.5);
    }

    /** Two fingers moving from one span apart to another over the view. */
    void pinch(View view, float from, float to) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(time, MotionEvent.ACTION_DOWN, 1, from));
        // Pointer index 1 goes down 100 pixels closer; the moves then widen the span to from and
        // then to.
        view.dispatchTouchEvent(touch(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from - 100));
        view.dispatchTouchEvent(touch(time + 10, MotionEvent.ACTION_MOVE, 2, from));
        view.dispatchTouchEvent(touch(time + 20, MotionEvent.ACTION_MOVE, 2, to));
        view.dispatchTouchEvent(touch(time + 40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to));
        view.dispatchTouchEvent(touch(time + 40, MotionEvent.ACTION_UP, 1, to));
    }

    MotionEvent touch(long time, int action, int count, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // The pointers sit symmetric about x = 800, so their distance equals the span: a span
            // of 300 places them at 650 and 950.
            coords[i].x = 800 + (i == 0 ? -span : span) / 2;
            coords[i].y = 900;
        }
        // Down time and event time are equal, and each event is built with no meta state or flags.
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void supportOpensTelegramThenMail() throws Exception {
        activity = AppTestSupport.start();
        // The first support tap starts a view intent for the link in the telegram_bot string.
        click(R.id.button_support);
        Intent intent = shadowOf(Application.instance).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.telegram_bot), intent.getDataString());
        // With activity checks on, startActivity fails unless an activity resolves the intent, so
        // the view link now fails.
        shadowOf(Application.instance).checkActivities(true);
        Intent mail = new Intent(Intent.ACTION_SENDTO).setData(Uri.parse(activity.getString(R.string.email_support)));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "mail";
        info.activityInfo.name = "mail.Send";
        // Only the mail intent for the email_support address resolves, through this registered
        // activity.
        shadowOf(Application.instance.getPackageManager()).addResolveInfoForIntent(mail, info);
        click(R.id.button_rules);
        // On the rules screen the fab is the support action. It shows the not-found snackbar and
        // then starts the mail intent.
        click(R.id.fab);
        assertNotNull(snackbar(activity.getString(R.string.telegram_not_found)));
        intent = shadowOf(Application.instance).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        // No third activity was started after the mail intent.
        assertNull(shadowOf(Application.instance).getNextStartedActivity());
    }
}
