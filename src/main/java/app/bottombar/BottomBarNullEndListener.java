package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Same start and end pairing as BottomBarEndListener, except that on end it nulls the static R
 * field, not Q.
 */
public class BottomBarNullEndListener extends AnimatorListenerAdapter {
	public final BottomAppBar bottomAppBar;
	
	public BottomBarNullEndListener(BottomAppBar bottomAppBar) {this.bottomAppBar = bottomAppBar;}
	
	@Override public void onAnimationStart(Animator animation) {bottomAppBar.V++;}
	@Override public void onAnimationEnd(Animator animation) {
		BottomAppBar.x(bottomAppBar);
		su.privovex.android.poker.R = null;
	}
}
