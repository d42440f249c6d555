package app.bottombar;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Sets the menu's X translation from D(menuView, menuOffset, animateMenu), which is computed when
 * the task runs, not when it is built.
 */
public class BottomBarMenuTranslateTask implements Runnable {
	public final BottomAppBar bottomAppBar;
	public final ActionMenuView menuView;
	public final int menuOffset;
	public final boolean animateMenu;
	
	public BottomBarMenuTranslateTask(BottomAppBar bottomAppBar, ActionMenuView menuView, int menuOffset, boolean animateMenu) {
		this.bottomAppBar = bottomAppBar;
		this.menuView = menuView;
		this.menuOffset = menuOffset;
		this.animateMenu = animateMenu;
	}
	
	@Override public void run() {
		menuView.setTranslationX(bottomAppBar.D(menuView, menuOffset, animateMenu));
	}
}
