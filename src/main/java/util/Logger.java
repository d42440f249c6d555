package util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.material.snackbar.Snackbar;

import su.privovex.android.poker.R;

/**
 * Shows texts to the user as snackbars on the resumed activity, from any thread.
 */
public final class Logger {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Activities activities = new Activities();
    /**
     * The lasting snackbar of a Notification, ended by dismiss.
     */
    public static Snackbar notification;

    /**
     * Keeps the resumed activity and the observer that shows texts on it.
     */
    public static final class Activities {
        public Activity activity;
        public ViewObserver observer;

        public synchronized void register(Activity activity, ViewObserver observer) {
            this.activity = activity;
            this.observer = observer;
        }

        public synchronized void unregister(Activity activity) {
            if (activity == this.activity) {
                this.activity = null;
                observer = null;
            }
        }
    }

    public static void show(final String text) {
        handler.post(() -> {
            ViewObserver observer = activities.observer;
            if (observer != null) {
                observer.onChanged(text);
            }
        });
    }

    /**
     * With focusAction the D-pad focus moves to the snackbar's action button.
     */
    public static void show(Snackbar snackbar, boolean focusAction) {
        snackbar.show();
        if (focusAction) {
            snackbar.getView().findViewById(R.id.snackbar_action).requestFocus();
        }
    }

    public static void error(String text) {
        System.err.println(text);
        show(text);
    }

    public static void dismiss() {
        handler.post(() -> {
            if (notification != null) {
                notification.dismiss();
                notification = null;
            }
        });
    }
}
