package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * onAnimationEnd also fires after a cancel, so the cancelled flag is what stops the menu work for
 * a cancelled run.
 */
public class BottomBarMenuAnimator extends AnimatorListenerAdapter {
	public final BottomAppBar bottomAppBar;
	public final ActionMenuView menuView;
	public final int menuOffset;
	public final boolean animateMenu;
	public boolean cancelled;
	
	public BottomBarMenuAnimator(BottomAppBar bottomAppBar, ActionMenuView menuView, int menuOffset, boolean animateMenu) {
		this.bottomAppBar = bottomAppBar;
		this.menuView = menuView;
		this.menuOffset = menuOffset;
		this.animateMenu = animateMenu;
	}
	
	@Override public void onAnimationEnd(final Animator animator) {
		if ( !cancelled) {
			// inflate the pending menu, if one was requested
			boolean oldRequesting = false;
			
			if (bottomAppBar.W != 0) {
				oldRequesting = true;
				int oldMenuId = bottomAppBar.W;
				// W is zeroed before the menu is rebuilt, so a later end event does not rebuild it
				// again.
				bottomAppBar.W = 0;
				bottomAppBar.getMenu().clear();
				bottomAppBar.n(oldMenuId);
			}
			
			// after a menu change the translation is applied on the next layout pass
			if (oldRequesting) {
				menuView.post(new BottomBarMenuTranslateTask(bottomAppBar, menuView, menuOffset, animateMenu));
			}
			else {
				// With no menu change, the translation is applied at once on the current thread.
				new BottomBarMenuTranslateTask(bottomAppBar, menuView, menuOffset, animateMenu).run();
			}
		}
	}
	
	/**
	 * The flag is never reset, so one instance serves only a single animation run.
	 */
	@Override public void onAnimationCancel(Animator animation) {
		cancelled = true;
	}
}
