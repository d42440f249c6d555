package util;

import android.view.View;

import androidx.lifecycle.Observer;

import com.google.android.material.snackbar.Snackbar;

import app.players.FragmentUpdateTask;
import su.privovex.android.poker.Application;
import su.privovex.android.poker.MenuFragment;

/**
 * Made with a view, it shows each text it observes there as a snackbar. Made with the menu, it
 * observes DatabaseHelper.databaseChanged: true reloads the data, and either value brings the
 * menu up to date.
 */
public final class ViewObserver implements Observer<Object> {
    public final View view;
    public final MenuFragment menu;

    public ViewObserver(View view) {
        this.view = view;
        this.menu = null;
    }

    public ViewObserver(MenuFragment menu) {
        this.view = null;
        this.menu = menu;
    }

    @Override
    public void onChanged(Object value) {
        if (menu == null) {
            Logger.show(Application.createSnackbar(view, String.valueOf(value), Snackbar.LENGTH_LONG), false);
            return;
        }
        if (Boolean.TRUE.equals(value)) {
            Application.executor.execute(RefreshTask.INSTANCE);
        }
        new FragmentUpdateTask(menu).run();
    }
}
