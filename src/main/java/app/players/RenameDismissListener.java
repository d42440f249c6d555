/*
 * Saves a new player name when the shared name dialog closes. The in-memory Player is updated
 * first, then its database row while holding the store's lock, and then every list row is redrawn.
 */
package app.players;

import android.content.ContentValues;
import android.content.DialogInterface;

import su.privovex.android.poker.PlayersFragment;

/**
 * Обработчик скрытия диалогового окна переименования игрока
 */
public final class RenameDismissListener implements DialogInterface.OnDismissListener {

    public final PlayersFragment fragment;
    public final Player player;

    public RenameDismissListener(final PlayersFragment fragment, final Player player) {
        this.fragment = fragment;
        this.player = player;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        final PlayersFragment fragment = this.fragment;
        final Player player = this.player;

        // Имя игрока
        final String name = fragment.addPlayerDialog.getName();
        // A blank or whitespace-only name is ignored. The cancel button sets the name to null, so
        // getName returns an empty string and nothing is renamed.
        if (name != null && !name.isEmpty()) {
            // Сохраняем новое имя игрока в локальной базе данных
            player.name = name;
            final PokerStore database = player.store;
            synchronized (database) {
                final ContentValues fields = new ContentValues();
                fields.put("name", player.name);
                // The id filter limits the update to this player's row.
                database.updateRows("player", "id=" + player.playerId, fields);
            }
            fragment.playersAdapter.notifyDataSetChanged();
        }
    }
}
