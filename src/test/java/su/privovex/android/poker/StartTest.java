/*
 * Checks with Robolectric what the main menu shows on a fresh start (device UUID, store, version
 * text, which buttons are enabled, the hidden UUID field and action button), and that the TV
 * activity also comes up with its players button enabled.
 */
package su.privovex.android.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.ErrorLogStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsMenu() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs what start-up posted to the main looper, so the menu is in its settled state before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // TestApplication sets ANDROID_ID to the lower-case form of this value before start-up.
        assertEquals("0123456789ABCDEF", Application.uuid);
        assertNotNull(Application.store);
        TextView version = activity.findViewById(R.id.version);
        assertTrue(version.getText().toString().contains("1.8.6"));
        assertTrue(activity.findViewById(R.id.button_new_game).isEnabled());
        assertFalse(activity.findViewById(R.id.button_continue_game).isEnabled());
        assertFalse(activity.findViewById(R.id.button_games).isEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_uuid).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        assertNotNull(ErrorLogStream.instance);
    }

    @Test
    public void tvActivityShowsMenu() {
        TvActivity activity = Robolectric.setupActivity(TvActivity.class);
        assertTrue(activity.findViewById(R.id.button_players).isEnabled());
    }
}
