package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Listener that increments V when the animation starts, then calls BottomAppBar.x and clears Q
 * when it ends.
 */
public class BottomBarEndListener extends AnimatorListenerAdapter {
	public final BottomAppBar bottomAppBar;
	
	public BottomBarEndListener(BottomAppBar bottomAppBar) {this.bottomAppBar = bottomAppBar;}
	
	@Override public void onAnimationStart(Animator animation) {bottomAppBar.V++;}
	@Override public void onAnimationEnd(Animator animation) {
		BottomAppBar.x(bottomAppBar);
		bottomAppBar.Q = null;
	}
}
