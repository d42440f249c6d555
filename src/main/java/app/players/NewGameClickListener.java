/*
 * Handles taps on the new-game screen: action 0 adds the player held in the tapped view's tag, and
 * any other action creates and starts a game. Starting inserts a game row, makes it the store's
 * current game and stores its card count. It then resets each selected player's rounds and points,
 * fills the game's player list in selection order, saves round 0 and navigates to the game screen
 * before clearing the selection.
 */
package app.players;

import android.content.ContentValues;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;

import util.Logger;
import su.privovex.android.poker.Application;
import su.privovex.android.poker.NewGameFragment;
import su.privovex.android.poker.R;

public final class NewGameClickListener implements View.OnClickListener {
	public final int action;
	public final NewGameFragment fragment;
	
	public NewGameClickListener(NewGameFragment fragment, int action) {
		this.action = action;
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View view) {
		switch (action) {
			case 0: {
				NewGameFragment f = fragment;
				// The view's tag must hold a Player; any other tag throws ClassCastException.
				f.addPlayer((Player)view.getTag());
			} break;
			default: {
				NewGameFragment f = fragment;
				PokerStore store = Application.store;
				ArrayList<Long> selectedPlayers = f.selectedIds;
				// The 0L id is temporary until the insert below supplies the row id.
				GameSession game = new GameSession(0L, store);
				ContentValues values = new ContentValues();
				values.put("date", game.timestamp);
				values.put("duration", game.getElapsed());
				// cards is first stored as 1 and rewritten with the chosen count once the row id
				// is known.
				values.put("cards", 1);
				long id = store.insertRow("game", values);
				// If the insert returns -1, the game is neither added nor made current, and the setup
				// stops there.
				if (id != -1L) {
					// The row id becomes the game's id, and the "cards" update below uses it as its
					// key.
					game.id = id;
					store.games.add(game);
					store.setCurrentGame(game);
				} else {
					Logger.show(store.context.getString(R.string.error_store_db));
					break;
				}
				int cardsCount = f.cardsCount;
				store.currentGame.maxCards = cardsCount;
				int affected;
				ContentValues values2 = new ContentValues();
				values2.put("cards", cardsCount);
				// The where clause is built from the new id, e.g. id 42 gives "id=42". Any result
				// other than exactly one updated row shows an error, but setup still continues.
				affected = store.updateRows("game", "id" + '=' + store.currentGame.id, values2);
				if (affected != 1) {
					Logger.show(store.context.getString(R.string.error_update_db));
				}
				for (Long l : selectedPlayers) {
					Player player = store.findPlayer(l);
					player.rounds.clear();
					player.points = 0;
					player.bonusPoints = 0;
				}
				GameSession game1 = store.currentGame;
				game1.players.clear();
				int i = 0;
				while (i < selectedPlayers.size()) {
					long j = selectedPlayers.get(i);
					Player player1 = game1.store.findPlayer(j);
					game1.players.add(player1);
					++i;
				}
				store.updateDuration(store.currentGame);
				store.saveRound(game, 0);
				NavHostFragment.findNavController(f).navigate(R.id.action_NewGameFragment_to_GameFragment);
				// The selection is cleared only after navigation, so both loops above read it
				// intact.
				f.selectedIds.clear();
			} break;
		}
	}
}
