/*
 * The single host activity: it sets up full-screen mode, inflates the main layout and imports a
 * zip archive passed in its launch intent into the shared store. While resumed it is
 * Application.currentActivity and is registered with Logger.activities together with an observer
 * on its floating action button. Activity results are passed to the listeners kept in
 * Application.resultListeners.
 */
package su.privovex.android.poker;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import util.Logger;
import util.ViewObserver;

import app.players.PokerStore;
import app.players.ResultListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends AppCompatActivity {

    @Override
    public void onDestroy() {
        // Clears the reference only if it still points here, so a newer activity that registered
        // itself is not erased.
        if (equals(Application.currentActivity)) {
            Application.currentActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume.
        Logger.activities.unregister(this);
        if (equals(Application.currentActivity)) {
            Application.currentActivity = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.currentActivity = this;
        View fab = this.findViewById(R.id.fab);
        Logger.activities.register(this, new ViewObserver(fab));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean success = false;
        // On API 30 and later, the status bar is hidden through WindowInsetsController. A null
        // controller or any exception falls back to FLAG_FULLSCREEN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                WindowInsetsController controller = getWindow().getInsetsController();
                if (controller != null) {
                    controller.hide(WindowInsets.Type.statusBars());
                    success = true;
                }
            } catch (Exception e) {}
        }
        if (!success) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();

        if (intent != null) {
            // A data URI, as with ACTION_VIEW, is preferred over EXTRA_STREAM, as with
            // ACTION_SEND.
            Uri content = intent.getData();
            if (content == null) {
                content = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
            if (content != null) {
                // Try-with-resources closes the stream. Listeners are notified only after the
                // import returns without throwing.
                try (InputStream input = getContentResolver().openInputStream(content)) {
                    if (input != null) {
                        Application.store.importZip(input, PokerStore.tableNames, true, true);
                        Application.store.notifyChanged();
                    }
                } catch (FileNotFoundException exc) {
                    Logger.show(exc.getMessage());
                    exc.printStackTrace();
                } catch (IOException exc) {
                    Logger.show(exc.getMessage());
                    exc.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Callbacks are kept in resultListeners, keyed by request code. Removing the entry makes
        // each one fire at most once, and unknown codes are ignored.
        Object responder = Application.instance.resultListeners.remove(requestCode);
        if (responder instanceof ResultListener) {
            ((ResultListener) responder).onResult(resultCode, data);
        }
    }
}
