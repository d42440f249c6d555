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
                // A visible bid checkbox means the bidding phase. Otherwise the value is a
                // player's answer for the round.
                if (dialog.bidCheck.getVisibility() == View.VISIBLE) {
                    // The single option forces a count of 1 instead of the count picked in the
                    // dialog.
                    game.placeBid(dialog.seat,
                        dialog.singleCheck.isChecked() ? 1 : dialog.speakCount,
                        value, dialog.bidCheck.isChecked());
                } else {
                    final int seat = dialog.seat;
                    final boolean checked = dialog.penaltyCheck.isChecked();
                    final CardSlot slot = (CardSlot)game.currentRound(seat).slots.get(seat);
                    slot.seat = value;
                    slot.penalty = checked;
                    // Each answer adds one to the answered count and takes the value away from the
                    // tricks left.
                    final int answered = ++game.answered;
                    game.tricksLeft -= value;
                    // Все игроки ответили: раунд завершён
                    if (answered == game.playerCount()) {
                        game.closeRound();
                        game.owner.roundFinished(game, seat);
                        game.turn = 0;
                        game.tricksLeft = game.cardsInRound(seat);
                        game.answered = 0;
                        game.tricksLeft = game.cardsInRound(seat);
                    }
                }
                // The dialog stays open for the next entry unless the game is over or the entering
                // seat has finished its turn.
                if (!game.isFinished()
                    && (game.isBidding() || game.answered != 0 || dialog.seat != game.currentSeat())) {
                    dialog.showSeat(dialog.seat);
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
