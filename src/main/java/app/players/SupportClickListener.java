/*
 * Shared click listener that calls Application.openSupport for any view it is attached to.
 */
package app.players;

import android.view.View;

import su.privovex.android.poker.Application;

public final class SupportClickListener implements View.OnClickListener {
	public static final SupportClickListener INSTANCE = new SupportClickListener();
	
	@Override public final void onClick(View view) {
		Application.openSupport();
	}
	
}
