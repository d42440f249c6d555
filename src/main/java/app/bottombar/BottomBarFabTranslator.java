package app.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Moves the FAB sideways by E(translationOffset), then hands o a callback that calls
 * BottomAppBar.x.
 */
public class BottomBarFabTranslator extends FloatingActionButton.a_2 {
	public final BottomAppBar bottomAppBar;
	public final int translationOffset;
	
	public BottomBarFabTranslator(BottomAppBar bottomAppBar, int translationOffset) {
		this.bottomAppBar = bottomAppBar;
		this.translationOffset = translationOffset;
	}
	
	@Override public void a(FloatingActionButton fab) {
		fab.setTranslationX(bottomAppBar.E(translationOffset));
		fab.o(new FloatingActionButton.a_2() {
			@Override public void b(FloatingActionButton fab) {
				BottomAppBar.x(bottomAppBar);
			}
		}, true);
	}
}
