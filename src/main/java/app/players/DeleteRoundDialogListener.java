/*
 * Runs when the user confirms the delete-round dialog opened from the score table. If the store's
 * current game is at its start, it passes each player's round count to that player's rounds.remove
 * and then recomputes scores. With any current game it then asks the store to mark the matching
 * gameRound removed. The table is rebuilt in every case, including when there is no game.
 */
package app.players;

import android.content.DialogInterface;

/** @noinspection FieldCanBeLocal*/
public final class DeleteRoundDialogListener
        implements DialogInterface.OnClickListener {
    public final ScoreTable scoreTable;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final ScoreTable scoreTable = this.scoreTable;
        final PokerStore preferredStore = scoreTable.controller;
        final GameSession game = preferredStore.currentGame;

        if (game != null) {
            if (game.isAtStart()) {
                for (final Player player : game.players) {
                    player.rounds.remove(player.rounds.size());
                }

                game.computeScores();
            }

            // The filter names the game id and the current round, and both are read after any
            // removal and recompute above.
            preferredStore.markRemoved(
                    "gameRound",
                    "game=" + preferredStore.currentGame.id
                            + " and " + "round" + '='
                            + preferredStore.currentGame.getCurrentRound(),
                    null
            );
        }

        scoreTable.rebuildTable();
    }

    public DeleteRoundDialogListener(final ScoreTable scoreTable) {
        this.scoreTable = scoreTable;
    }

}
