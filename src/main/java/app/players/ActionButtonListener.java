package app.players;

import android.view.View;

/**
 * Обработчик нажатия кнопок диалогового окна раунда
 */
public final class ActionButtonListener implements View.OnClickListener {

    public final RoundDialog dialog;
    public final ScoreTableUpdater listener;
    public final int kind;

    public ActionButtonListener(
        final RoundDialog dialog,
        final ScoreTableUpdater listener,
        final int kind
    ) {
        this.kind = kind;
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(final View v) {
        switch (kind) {
            case 0: {
                final RoundDialog dialog = this.dialog;
                final ScoreTableUpdater listener = this.listener;

                // The tag on each number button holds the chosen value.
                final int value = (Integer)v.getTag();
                final GameSession game = dialog.game.currentGame;
                // A visible bid checkbox means the bidding phase. Otherwise the value is a
                // player's answer for the round.
                if (dialog.darkSwitch.getVisibility() == View.VISIBLE) {
                    // The single option forces a count of 1 instead of the count picked in the
                    // dialog.
                    game.executeMove(dialog.selectedPosition,
                        dialog.capillarySwitch.isChecked() ? 1 : dialog.speakCount,
                        value, dialog.darkSwitch.isChecked());
                } else {
                    final int seat = dialog.selectedPosition;
                    final boolean checked = dialog.penaltySwitch.isChecked();
                    final RoundEntry slot = (RoundEntry)game.getRotatedPlayer(seat).rounds.get(seat);
                    slot.taken = value;
                    slot.penalty = checked;
                    // Each answer adds one to the answered count and takes the value away from the
                    // tricks left.
                    final int answered = ++game.startOffset;
                    game.currentIndex -= value;
                    // Все игроки ответили: раунд завершён
                    if (answered == game.getPlayerCount()) {
                        game.computeScores();
                        game.config.saveRound(game, seat);
                        game.moveCount = 0;
                        game.currentIndex = game.clampIndex(seat);
                        game.startOffset = 0;
                        game.currentIndex = game.clampIndex(seat);
                    }
                }
                // The dialog stays open for the next entry unless the game is over or the entering
                // seat has finished its turn.
                if (!game.isAtStart()
                    && (game.isInProgress() || game.startOffset != 0 || dialog.selectedPosition != game.getCurrentRound())) {
                    dialog.updateRound(dialog.selectedPosition);
                } else {
                    dialog.dismiss();
                }
                listener.rebuildTable();
                break;
            }
            default: {
                final RoundDialog dialog = this.dialog;
                final ScoreTableUpdater listener = this.listener;

                // Cancelling also rebuilds the table, so values entered earlier in this dialog
                // become visible.
                dialog.cancel();
                listener.rebuildTable();
                break;
            }
        }
    }
}
