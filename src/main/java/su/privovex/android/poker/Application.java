/*
 * Sets up state for the whole process and holds it in static fields that the activities and
 * fragments read directly: the device UUID, the current activity, the PokerStore, an optional
 * cached game list, a main-thread Handler and a background executor. onCreate restores or creates
 * the UUID, wraps System.err with a prefixed stream, builds the billing manager and the store, and
 * queues the first database download. The static helpers style snackbars for focus-based
 * navigation, drive the activity's floating action button and open the support contact.
 */
package su.privovex.android.poker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import util.ErrorLogStream;
import util.Logger;

import app.players.DbDownloadTask;
import app.players.GameSession;
import app.players.LowPriorityThreadFactory;
import app.players.PokerStore;

import payments.BillingManager;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Application extends android.app.Application {
    /**
     * Holds the value saved under "UUID" in the "GLOBAL" preferences. On the first launch it is
     * the upper-cased ANDROID_ID.
     */
    public static String uuid;
    public static @SuppressLint("StaticFieldLeak") Activity currentActivity;
    public static @SuppressLint("StaticFieldLeak") Application instance;

    /**
     * Both product ids go to BillingManager. MenuFragment checks the same two ids, and a purchase
     * of either one counts as paid.
     */
    public static final List<String> sendDbKeys = new ArrayList<>(Arrays.asList("send_db", "send_db_"));

    /**
     * Used as a map from request code to ResultListener. MainActivity.onActivityResult removes and
     * calls the matching entry.
     */
    public final Properties resultListeners = new Properties();
    public BillingManager billing;

    public static PokerStore store;
    /**
     * When non-null, this list is used instead of store.games, both by getGame and by the index
     * lookup on the games list.
     */
    public static ArrayList<GameSession> cachedGames;

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker runs tasks one at a time, in the order they were submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(LowPriorityThreadFactory.INSTANCE);

    /**
     * The index must be valid for whichever list is active. An out-of-range index throws from
     * List.get.
     */
    public static GameSession getGame(int index) {
        if (cachedGames != null) {
            return cachedGames.get(index);
        }
        return store.games.get(index);
    }

    /**
     * Focus moves onto the snackbar, and right/forward navigation leads to its action button, so
     * D-pad users can reach the action. The snackbar is only built here; the caller must show it.
     */
    public static Snackbar createSnackbar(View parent, String text, int duration) {
        Snackbar snack = Snackbar.make(parent, text, duration);
        View view = snack.getView();
        view.setNextFocusRightId(R.id.snackbar_action);
        view.setNextFocusForwardId(R.id.snackbar_action);
        view.requestFocus();
        View button = view.findViewById(R.id.snackbar_action);
        button.setBackgroundResource(R.drawable.button_horizon);
        button.setPadding(10, 0,  10, 0);
        return snack;
    }

    @SuppressLint("HardwareIds")
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The UUID is persisted, so ANDROID_ID is read only on the first launch. It must be set
        // before the log prefix and submitTask below use it.
        SharedPreferences settings = getSharedPreferences("GLOBAL", MODE_PRIVATE);
        uuid = settings.getString("UUID", null);
        if (uuid == null) {
            saveUuid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase());
        }
        // For example, a UUID of "AB12" gives the prefix "Poker-1.8.6:AB12 ".
        String prefix = String.format("Poker-%s:%s ", "1.8.6", uuid);
        // Tag everything written to stderr with the version and UUID.
        if (prefix == null) {
            ErrorLogStream stream = ErrorLogStream.instance;
            if (stream != null) {
                stream.enabled = false;
            }
        } else {
            ErrorLogStream stream = ErrorLogStream.instance;
            // System.err is wrapped only the first time. Later calls just swap the prefix bytes
            // and re-enable the existing stream, so the stream is never wrapped twice.
            if (stream == null) {
                ErrorLogStream.instance = new ErrorLogStream(prefix, System.err);
                System.setErr(new PrintStream(ErrorLogStream.instance));
            } else {
                stream.prefix = prefix.getBytes();
                stream.enabled = true;
            }
        }
        billing = new BillingManager(this, "inapp", sendDbKeys);
        store = new PokerStore(this);
        // Both flags are true, so the download at startup is forced and reports a change.
        submitTask(uuid, true, true);
    }

    /**
     * A null activity is ignored. Otherwise the activity's layout must contain R.id.fab.
     */
    public static void hideFab(Activity activity) {
        if (activity != null) {
            FloatingActionButton fab = activity.findViewById(R.id.fab);
            fab.setVisibility(View.GONE);
        }
    }

    public static Snackbar createSnackbarFromResource(View parent, int id, int duration) {
        return createSnackbar(parent, parent.getResources().getString(id), duration);
    }

    /**
     * Tries ACTION_VIEW with the support URI first. If no app handles it, a notice is shown and
     * ACTION_SENDTO with the email support URI is tried. A second failure is dropped silently.
     */
    public static void openSupport() {
        try {
            // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
            // start one from it.
            instance.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(instance.getString(R.string.telegram_bot))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Logger.show(instance.getString(R.string.telegram_not_found));
            try {
                instance.startActivity(new Intent(Intent.ACTION_SENDTO).setData(Uri.parse(instance.getString(R.string.email_support))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ignored) {}
        }
    }

    /**
     * The button is visible only when a listener is given; null hides it. The description is a
     * string resource id resolved through the application instance.
     */
    public static void setFabAction(Activity activity, int icon, int description, View.OnClickListener listener) {
        if (activity != null) {
            FloatingActionButton fab = activity.findViewById(R.id.fab);
            fab.setImageResource(icon);
            fab.setOnClickListener(listener);
            fab.setContentDescription(instance.getString(description));
            fab.setVisibility(listener != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The flags reach DbDownloadTask in the order (force, notifyChange), not in this method's
     * parameter order.
     */
    public static void submitTask(String uuid, boolean notifyChange, boolean force) {
        executor.execute(new DbDownloadTask(uuid, force, notifyChange));
    }

    /**
     * The static field changes at once. apply() writes the preference in the background, so
     * readers in memory see the new value before it reaches disk.
     */
    public void saveUuid(String uuid) {
        Application.uuid = uuid;
        SharedPreferences settings = getSharedPreferences("GLOBAL", MODE_PRIVATE);
        settings.edit().putString("UUID", uuid).apply();
    }
}
