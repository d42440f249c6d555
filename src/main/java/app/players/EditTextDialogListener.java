/*
 * Handles a dialog button for a text field in one of two modes, chosen at construction. Mode 0
 * switches the field to plain text input and asks the system to show the soft keyboard for it.
 * Every other mode takes focus off the field, unless the fragment's activity is a TvActivity.
 */
package app.players;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Objects;

import su.privovex.android.poker.MenuFragment;
import su.privovex.android.poker.TvActivity;

/** @noinspection FieldCanBeLocal*/
public final class EditTextDialogListener
        implements DialogInterface.OnClickListener {
    public final int        mode;
    public final MenuFragment fragment;
    public final EditText  input;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Only mode 0 has its own branch, so any other number, negative ones included, falls
        // through to default.
        switch (mode) {
            case 0: {
                final MenuFragment   fragment = this.fragment;
                final EditText       input    = this.input;
                Objects.requireNonNull(fragment);

                // The input type is set before the keyboard is requested, so the keyboard that
                // opens matches plain text.
                input.setInputType(InputType.TYPE_CLASS_TEXT);

                final Activity activity = fragment.getActivity();

                // A fragment that is not attached to an activity returns null here, and then no
                // keyboard is requested.
                if (activity != null) {
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                      .showSoftInput(input, 0);
                }

                break;
            }

            default: {
                final MenuFragment   fragment = this.fragment;
                final EditText       input    = this.input;

                if (!(fragment.getActivity() instanceof TvActivity))
                    input.clearFocus();

                break;
            }
        }
    }

    public EditTextDialogListener(final MenuFragment fragment, final EditText input, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.input = input;
    }
}
