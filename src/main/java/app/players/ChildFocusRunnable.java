/*
 * Runnable that, when run, asks the child view at childIndex inside fragment's table to take input
 * focus.
 */
package app.players;

public final class ChildFocusRunnable implements Runnable {
	
	public final ScoreTable fragment;
	public final int childIndex;

	@Override
	public final void run() {
		fragment.table.getChildAt(childIndex).requestFocus();
	}

	public ChildFocusRunnable(ScoreTable fragment, int childIndex) {
		this.fragment = fragment;
		this.childIndex = childIndex;
	}
}
