/*
 * Guards the uuid field. When it gains focus while its input type is TYPE_NULL, a dialog asks the
 * user to confirm a uuid change, and its buttons and cancel are handled by other listeners. Losing
 * focus resets the input type to TYPE_NULL, so the next focus asks again.
 */
package app.players;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import su.privovex.android.poker.MenuFragment;
import su.privovex.android.poker.R;

public final class UuidFocusListener implements View.OnFocusChangeListener {
	public final MenuFragment fragment;
	public final EditText uuidField;
	
	public UuidFocusListener(MenuFragment fragment, EditText uuidField) {
		this.fragment = fragment;
		this.uuidField = uuidField;
	}
	
	@Override
	public final void onFocusChange(final View view, boolean hasFocus) {
		MenuFragment f = fragment;
		EditText uuidField = this.uuidField;
		if (hasFocus) {
			// A field whose input type is no longer TYPE_NULL is editable and opens no dialog.
			if (uuidField.getInputType() == InputType.TYPE_NULL) {
				new AlertDialog.Builder(f.getContext())
						.setCancelable(true)
						.setTitle(R.string.dialog_uuid_change_title)
						.setIcon(R.mipmap.ic_launcher_round)
						.setMessage(R.string.dialog_uuid_change_message)
						.setPositiveButton(f.getString(R.string.dialog_uuid_change_positive), new EditTextDialogListener(f, uuidField, 0))
						.setNegativeButton(R.string.cancel, new EditTextDialogListener(f, uuidField, 1))
						.setOnCancelListener(new CancelFocusListener(uuidField))
						.show();
			}
		} else {
			uuidField.setInputType(InputType.TYPE_NULL);
		}
	}
}
