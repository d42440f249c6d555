/*
 * Fills one list row per saved game: its date, the round or game over, elapsed time, cards per
 * player, and a grid row per player with name, points and gain. Sessions come from Application by
 * position, and the count comes from its cached list when that is set, else from its store. Each
 * bind rebuilds the player cells and tags the row and every cell with the session for the shared
 * click listeners.
 */
package app.players;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import su.privovex.android.poker.Application;
import su.privovex.android.poker.R;

public class GameInfoAdapter extends RecyclerView.Adapter {
	
	/**
	 * Read once when the adapter is built, so formatting keeps that locale for the adapter's life.
	 */
	public final Locale locale = Locale.getDefault();
	
	public final View.OnClickListener clickListener;
	public final View.OnLongClickListener longClickListener;
	public final LayoutInflater inflater;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.game_info, parent, false);
		return new GameInfoHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		final GameInfoHolder holder = (GameInfoHolder) viewHolder;
		// May be null, in which case only the listeners below are set.
		final GameSession session = Application.getGame(position);
		if (session != null) {	// fill item with game data:
			// 1. Save game session for click handlers:
			holder.itemView.setTag(session);
			// 2. Set game start date:
			holder.dateView.setText(session.date);
			// 3. Current round:
			final Context context = holder.roundView.getContext();
			final Resources res = context.getResources();
			int round = session.getCurrentRound(),				// current round
				roundsLimit = session.getEndIndex();			// rounds limit
			// The round is filled rounds plus one, so it passes the end index only after all
			// rounds are filled: with maxCards 6 and 4 players the limit is 30, and round 31 shows
			// game over.
			if (round > roundsLimit) {
				holder.roundView.setText(R.string.game_over);
				holder.roundView.setTextColor(res.getColor(R.color.game_over));
			} else {
				holder.roundView.setText(String.format(locale, "%s: %d / %d",
					context.getString(R.string.round), round, roundsLimit
				));
				holder.roundView.setTextColor(res.getColor(R.color.round));
			}
			// 4. Game duration:
			holder.durationView.setText(String.format(locale, "%s %s",
					context.getString(R.string.duration), session.getElapsedText()));
			// 5. Cards at one player:
			holder.cardsView.setText(String.format(locale, "%s %d",
					context.getString(R.string.cards), session.maxCards));
			// 6. Players score table with names and points:
			final int columns = holder.playersGrid.getColumnCount();	// grid columns
			// These hold the name cell and gain of the best player so far; MIN_VALUE lets the
			// first row always take the lead.
			TextView topHolder = null;
			int topScore = Integer.MIN_VALUE;
			
			// A recycled holder still has the cells added by its last bind; only the first three
			// children are kept.
			while (holder.playersGrid.getChildCount() > 3)	// remove extra views
				holder.playersGrid.removeViewAt(holder.playersGrid.getChildCount() - 1);

			int players = session.getPlayerCount();	// game players count
			for (int row = 0; row < players; row++)	{// Rows
				TextView textHolder = null;
				// The column count comes from the grid; any column past 2 gets a cell with no
				// text.
				for (int column = 0; column < columns; column++) {
					TextView score = new TextView(context);
					score.setTextSize(16);
					score.setBackgroundResource(R.color.colorGold);
					switch (column) {
						case 0: {
							score.setText(session.getPlayer(row).name);
							score.setTextColor(res.getColor(R.color.player_not_won));
							textHolder = score;
							break;
						}
						case 1: {	// total points:
							final int total = session.getPlayer(row).points;
							score.setText(String.format(locale, "%d", total));
							score.setTextColor(res.getColor(total >= 0 ? R.color.total_plus : R.color.total_minus));
							break;
						}
						case 2: {	// game total gain
							// bonusPoints is points times the player count minus the sum of all
							// points, so points 30, 10, -10 give the first player 60.
							final int gain = session.getPlayer(row).bonusPoints;
							score.setText(String.format(locale, "%d", gain));
							score.setTextColor(res.getColor(gain >= 0 ? R.color.gain_plus : R.color.gain_minus));
							// Column 0 runs before column 2, so textHolder is this row's name
							// cell; the strict comparison leaves ties with the earlier player.
							if (topScore < gain) {
								topScore = gain;
								topHolder = textHolder;
							}
							break;
						}
					}
					// apply layout params:
					GridLayout.LayoutParams params = new GridLayout.LayoutParams();
					params.width = GridLayout.LayoutParams.WRAP_CONTENT;
					params.height = GridLayout.LayoutParams.WRAP_CONTENT;
					params.setMargins(1, 1, 1, 1);
					params.setGravity(Gravity.FILL);
					score.setLayoutParams(params);
					score.setPadding(6, 0, 6, 0);
					if (column > 0)
						score.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					holder.playersGrid.addView(score);
					score.setOnClickListener(clickListener);
				}
			}
			// The top player's name is highlighted only for a finished game whose orderCount is 0.
			if (topHolder != null && session.isCompleteAtStart())
				topHolder.setTextColor(res.getColor(R.color.player_won));
		}
		// A fresh handler tied to this holder recolors the four text cells when the row gains or
		// loses focus.
		holder.itemView.setOnFocusChangeListener(new FocusChangeHandler(holder));
		holder.itemView.setOnClickListener(clickListener);
		holder.itemView.setOnLongClickListener(longClickListener);
		// This also covers the first three children, so a click on any cell carries the row's
		// session; non-focusable cells leave focus on the row.
		for (int i = 0, end = holder.playersGrid.getChildCount(); i < end; i++) {
			View view = holder.playersGrid.getChildAt(i);
			view.setTag(session);
			view.setOnClickListener(clickListener);
			view.setOnLongClickListener(longClickListener);
			view.setFocusable(false);
		}
	}

	@Override
	public int getItemCount() {
		// Read into a local so the null check and size() use the same list.
		final ArrayList<GameSession> cachedGames = Application.cachedGames;
		// cachedGames, when present, takes precedence over the count from Application.store.
		return (cachedGames != null ? cachedGames.size() : Application.store.getGameCount());
	}

	public GameInfoAdapter(Context context, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		inflater = LayoutInflater.from(context);
	}

	public static class GameInfoHolder extends RecyclerView.ViewHolder {
		
		public final TextView 
			dateView,
			durationView,
			roundView,
			cardsView;
		
		public final GridLayout playersGrid;

		public GameInfoHolder(View view) {
			super(view);
			dateView = view.findViewById(R.id.date);
			roundView = view.findViewById(R.id.round);
			durationView = view.findViewById(R.id.duration);
			cardsView = view.findViewById(R.id.cards);
			playersGrid = view.findViewById(R.id.players);
			view.setFocusable(true);
		}
	}
}
