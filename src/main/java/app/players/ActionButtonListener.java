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
                final GameSession game = dialog.store.currentGame;
                // A visible dark switch means the ordering phase. Otherwise the value is a
                // player's tricks taken in the round.
                if (dialog.darkSwitch.getVisibility() == View.VISIBLE) {
                    // The capillary switch forces trump code 1 instead of the suit picked in the
                    // dialog.
                    game.placeOrder(dialog.round,
                        dialog.capillarySwitch.isChecked() ? 1 : dialog.trump,
                        value, dialog.darkSwitch.isChecked());
                } else {
                    final int round = dialog.round;
                    final boolean checked = dialog.penaltySwitch.isChecked();
                    final RoundEntry slot = (RoundEntry)game.getRotatedPlayer(round).rounds.get(round);
                    slot.taken = value;
                    slot.penalty = checked;
                    // Each answer adds one to the answered count and takes the value away from the
                    // tricks left.
                    final int answered = ++game.takenCount;
                    game.tricksLeft -= value;
                    // Все игроки ответили: раунд завершён
                    if (answered == game.getPlayerCount()) {
                        game.computeScores();
                        game.store.saveRound(game, round);
                        game.orderCount = 0;
                        game.tricksLeft = game.getCardCount(round);
                        game.takenCount = 0;
                    }
                }
                // The dialog stays open for the next entry. It closes once the round is scored,
                // and after the last order of the current round.
                if (!game.isAtStart()
                    && (game.isInProgress() || game.takenCount != 0 || dialog.round != game.getCurrentRound())) {
                    dialog.updateRound(dialog.round);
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
