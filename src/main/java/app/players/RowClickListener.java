/*
 * Serves two click roles, chosen by the constructor used. With a RoundDialog it selects the trump
 * suit at index and enlarges that suit's view. With a GamesFragment it deletes the game at index
 * from the database, from the store's lists and from the shown list. target holds either owner and
 * is cast back according to kind.
 */
package app.players;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import su.privovex.android.poker.Application;
import su.privovex.android.poker.GamesFragment;

/**
 * Обработчик выбора количества в диалоге раунда и удаления партии
 */
public final class RowClickListener implements View.OnClickListener {
    public final int index;
    public final int kind;
    public final Object target;

    public RowClickListener(final RoundDialog dialog, final int index) {
        this.kind = 0;
        this.target = dialog;
        this.index = index;
    }

    public RowClickListener(final GamesFragment fragment, final int index) {
        this.kind = 1;
        this.target = fragment;
        this.index = index;
    }

    @Override
    public void onClick(final View v) {
        switch (kind) {
            case 0: {
                final RoundDialog target = (RoundDialog)this.target;
                final int index = this.index;

                // The trump code is offset from the suit index. Example: index 0 → code 2, index 3
                // → code 5.
                target.trump = index + 2;
                // Увеличиваем выбранное количество
                for (TextView suitView : target.suitViews) {
                    // All suit views are reset to normal size first, so only the chosen one stays
                    // large. Both sizes are bigger on API levels up to M.
                    suitView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        Build.VERSION.SDK_INT <= Build.VERSION_CODES.M
                            ? 26f : 20f);
                }
                target.suitViews[index].setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    Build.VERSION.SDK_INT <= Build.VERSION_CODES.M
                        ? 50f : 40f);
                break;
            }
            default: {
                final GamesFragment target = (GamesFragment)this.target;
                final int index = this.index;

                final RecyclerView.Adapter adapter = target.adapter;
                assert adapter != null;

                // Сведения о партии
                final GameSession game = Application.getGame(index);

                // Удаляем запись партии из базы данных
                final PokerStore database = Application.store;
                assert database != null;
                // When no game exists at index, the database is left alone, but the cached list
                // and the adapter are still updated.
                if (game != null) {
                    database.deleteGame(game.id);
                    database.games.remove(game);
                    // currentGame is cleared when it was the deleted game, so the store no longer
                    // points at it.
                    if (database.currentGame == game) {
                        database.currentGame = null;
                    }
                }
                if (Application.cachedGames != null) {
                    Application.cachedGames.remove(game);
                }
                // The row at index is announced as removed, and the fragment's count is refreshed.
                adapter.notifyItemRangeRemoved(index, 1);
                target.updateCount();
                break;
            }
        }
    }
}
