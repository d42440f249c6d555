/*
 * Swaps a view's background between the colorGold resource while focused and the unfocusedColor
 * resource otherwise.
 */
package app.players;

import android.view.View;

import su.privovex.android.poker.R;

public final class FocusBackgroundListener implements View.OnFocusChangeListener {
	
	/**
	 * A resource id passed to setBackgroundResource, not a packed color value.
	 */
	public final int unfocusedColor;

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		view.setBackgroundResource(hasFocus ? R.color.colorGold : unfocusedColor);
	}

	public FocusBackgroundListener(int unfocusedColor) {
		this.unfocusedColor = unfocusedColor;
	}
}
