/*
 * Deletes a listed player from the database and from the on-screen list, after moving that
 * player's saved rounds and game results onto another player. The three database writes run while
 * holding the store's monitor. After that the store is notified, the adapter row is removed and
 * the fragment's count is refreshed.
 */
package app.players;

import android.content.ContentValues;
import android.view.View;

import su.privovex.android.poker.PlayersFragment;

/**
 * Обработчик удаления игрока
 */
public final class PlayerDeleteListener implements View.OnClickListener {

    public final PlayersFragment fragment;
    public final PokerStore database;
    public final Player player;
    public final Player listedPlayer;

    public PlayerDeleteListener(
        final PlayersFragment fragment,
        final PokerStore database,
        final Player player,
        final Player listedPlayer
    ) {
        this.fragment = fragment;
        this.database = database;
        this.player = player;
        this.listedPlayer = listedPlayer;
    }

    @Override
    public void onClick(final View v) {
        final PlayersFragment fragment = this.fragment;
        final PokerStore database = this.database;
        final Player player = this.player;
        final Player listedPlayer = this.listedPlayer;

        // Получение блокировки на запись в локальной базе данных
        synchronized (database) {
            // Переназначение ссылок на удаляемого игрока
            final long replaceId = player.playerId;
            // listedPlayer is the one deleted, and player takes over its references. Example:
            // listedPlayer id 5 and player id 2 give the filter player=5, and both tables get
            // player set to 2.
            final long deletePlayerId = listedPlayer.playerId;
            final String playerUnique = "player=" + deletePlayerId;

            // В сохранённых записях раундов
            {
                final ContentValues fields = new ContentValues();
                fields.put("player", replaceId);
                database.updateRows(
                    "gameRound", playerUnique, fields);
            }

            // В результатах партий
            {
                final ContentValues fields = new ContentValues();
                fields.put("player", replaceId);
                database.updateRows(
                    "gamePlayer", playerUnique, fields);
            }

            // Удаляем запись игрока из базы данных
            database.markRemovedBy("player", "id", deletePlayerId);
        }

        // Уведомление об изменениях
        database.notifyChanged();

        // Удаляем игрока из списка
        final PlayerListAdapter list = fragment.playersAdapter;
        // indexOf compares with equals. If the player is no longer in the list, no row is removed,
        // but updateCount still runs.
        final int idx = list.players.indexOf(listedPlayer);
        if (idx >= 0) {
            list.removePlayer(idx);
        }

        fragment.updateCount();
    }
}
