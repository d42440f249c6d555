package su.privovex.android.poker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/**
 * Runs the app as a user would: starts MainActivity and lets the executor's tasks and the main
 * looper's posts finish.
 */
final class AppTestSupport {
    /** Waits for the tasks queued on the app's executor, then runs the main looper's posts. */
    static void drain() throws Exception {
        for (int i = 0; i < 3; i++) {
            Application.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static MainActivity start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        drain();
        return activity;
    }

    /** Swipes a row away through the swipe callback attached to the list. */
    static void swipe(RecyclerView list, int position) throws Exception {
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0)))
                .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        drain();
    }
}
