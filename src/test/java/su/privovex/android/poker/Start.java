package su.privovex.android.poker;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's launcher (not part of the test command): starts the real Application and
 * MainActivity in Robolectric, lets the start-up download and refresh finish, and prints what the
 * menu shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity activity = AppTestSupport.start();
        System.out.println("== menu ==");
        System.out.println(((TextView) activity.findViewById(R.id.version)).getText());
        for (int id : new int[]{R.id.button_new_game, R.id.button_continue_game, R.id.button_games,
                R.id.button_players, R.id.button_rules, R.id.button_support}) {
            Button button = activity.findViewById(id);
            System.out.println("[" + button.getText() + "]" + (button.isEnabled() ? "" : " (disabled)"));
        }
        System.out.println("UUID " + Application.uuid
                + (activity.findViewById(R.id.layout_uuid).getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        View fab = activity.findViewById(R.id.fab);
        System.out.println("FAB " + (fab.getVisibility() == View.VISIBLE ? fab.getContentDescription() : "(hidden)"));
        System.out.println(Application.store.getPlayerCount() + " players, " + Application.store.getGameCount() + " games");
    }
}
