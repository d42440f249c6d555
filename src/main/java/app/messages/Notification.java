/*
 * Builds a snackbar on the registered observer's view and keeps it in Logger.notification, which
 * Logger.dismiss later dismisses and clears.
 */
package app.messages;

import util.Logger;
import util.ViewObserver;
import su.privovex.android.poker.Application;

/**
 * Shows a lasting text on the resumed activity until Logger.dismiss. Posted on Logger.handler.
 */
public final class Notification implements Runnable {
	public final String text;
	public final int duration;
	public final boolean focusAction;

	public Notification(String text, int duration, boolean focusAction) {
		this.text = text;
		this.duration = duration;
		this.focusAction = focusAction;
	}

	@Override
	public void run() {
		ViewObserver observer = Logger.activities.observer;
		// With no observer, or a menu observer (its view is null), nothing is shown and
		// Logger.notification keeps its old value.
		if (observer != null && observer.view != null) {
			Logger.notification = Application.createSnackbar(observer.view, text, duration);
			Logger.show(Logger.notification, focusAction);
		}
	}
}
