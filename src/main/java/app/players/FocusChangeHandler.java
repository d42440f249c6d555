/*
 * One focus listener serves two kinds of target, chosen by the constructor used: a game list row,
 * whose four text cells switch between two gold shades, or a score table, which stores the focus
 * state and redraws.
 */
package app.players;

import android.view.View;

import su.privovex.android.poker.R;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
	
	public final Object target;
	
	/**
	 * 0 for a GameInfoHolder target and 1 for a ScoreTable; any non-zero value takes the
	 * ScoreTable path and casts target.
	 */
	public final int kind;
	
	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		switch (kind) {
			case 0: {
				final GameInfoAdapter.GameInfoHolder holder = (GameInfoAdapter.GameInfoHolder) target;
				final int colorId = hasFocus ? R.color.gold : R.color.colorGold;
				holder.dateView.setBackgroundResource(colorId);
				holder.roundView.setBackgroundResource(colorId);
				holder.durationView.setBackgroundResource(colorId);
				holder.cardsView.setBackgroundResource(colorId);
				break;
			}
			default: {
				((ScoreTable) target).goldEnabled = hasFocus;
				((ScoreTable) target).updateTable();
			}
		}
	}
	
	public FocusChangeHandler(GameInfoAdapter.GameInfoHolder target) {
		kind = 0;
		this.target = target;
	}
	
	public FocusChangeHandler(ScoreTable target) {
		kind = 1;
		this.target = target;
	}
}
