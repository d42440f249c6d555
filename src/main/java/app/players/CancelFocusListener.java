/*
 * When the dialog it is set on is cancelled, focus is taken away from the EditText passed to the
 * constructor, and nothing else changes.
 */
package app.players;

import android.content.DialogInterface;
import android.widget.EditText;

/** @noinspection FieldCanBeLocal*/
public final class CancelFocusListener
        implements DialogInterface.OnCancelListener {
    public final EditText          input;

    @Override
    public final void onCancel(final DialogInterface dialog) {
        final EditText       editText = input;
        editText.clearFocus();
    }

    public CancelFocusListener(final EditText input) {
        this.input = input;
    }
}
