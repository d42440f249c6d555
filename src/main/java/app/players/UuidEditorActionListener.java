/*
 * On an editor action from the uuid field, submits a mode-0 UuidTask on the shared executor with
 * the typed text, then drops focus and hides the soft keyboard.
 */
package app.players;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import su.privovex.android.poker.Application;
import su.privovex.android.poker.MenuFragment;

public final class UuidEditorActionListener implements TextView.OnEditorActionListener {
	public final MenuFragment fragment;
	public final EditText uuidField;
	
	public UuidEditorActionListener(MenuFragment fragment, EditText uuidField) {
		this.fragment = fragment;
		this.uuidField = uuidField;
	}
	
	@Override public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		MenuFragment f = fragment;
		EditText uuidField = this.uuidField;
		
		String u = view.getText().toString();
		// The uuid check and any network work run on the executor, not on the UI thread.
		Application.executor.execute(new UuidTask(u, 0));
		uuidField.clearFocus();
		Activity activity = f.getActivity();
		// getActivity returns null once the fragment is detached, and the keyboard is then left
		// alone.
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(uuidField.getWindowToken(), 0);
		}
		// Returning true marks the action as handled.
		return true;
	}
}
