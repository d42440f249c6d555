package app.players;

import android.content.ContentValues;
import android.content.DialogInterface;

import su.privovex.android.poker.Application;
import su.privovex.android.poker.PlayersFragment;
import su.privovex.android.poker.PlayersFragment.AddPlayerHandler;
import su.privovex.android.poker.R;
import util.Logger;

/**
 * Обработчик скрытия диалогового окна добавления игрока
 */
public final class AddPlayerDismissListener implements DialogInterface.OnDismissListener {

    public final AddPlayerHandler fragment;

    public AddPlayerDismissListener(final AddPlayerHandler fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        final PlayersFragment owner = this.fragment.owner;

        // Имя игрока
        final String name = owner.addPlayerDialog.getName();
        // A blank or cancelled name adds nothing.
        if (name != null && !name.isEmpty()) {
            // Создаём новую запись игрока в локальной базе данных
            final PokerStore store = Application.store;
            assert store != null;
            final Player player;
            if (!name.isEmpty()) {
                player = new Player(store, name);
                final ContentValues fields = new ContentValues();
                fields.put("name", player.name);
                final long playerId = store.insertRow("player", fields);
                // -1 means the insert failed. The player then is added neither to store.players
                // nor to the list.
                if (playerId != -1L) {
                    player.playerId = playerId;
                    store.players.add(player);
                } else {
                    Logger.show(store.context.getString(R.string.error_store_db));
                    return;
                }
            } else {
                player = null;
            }
            // The adapter is updated and the count refreshed after every stored name.
            owner.playersAdapter.addPlayer(player);
            owner.updateCount();
        }
    }
}
