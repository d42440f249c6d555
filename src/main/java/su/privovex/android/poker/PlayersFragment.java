/*
 * Manages the stored player list. It shows every player from Application.store in a swipeable list
 * and adds new ones through a name dialog opened by the FAB. A swipe deletes a player who never
 * appears in a stored game. A player who does appear is kept, and is offered as a merge with the
 * last player in the list when the two never shared a game. The dialog is built in onCreateView
 * and the list and count label in onViewCreated, so onStart and the click handlers depend on that
 * order.
 */
package su.privovex.android.poker;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import util.Logger;

import app.players.AddPlayerDismissListener;
import app.players.FragmentUpdateTask;
import app.players.ItemRemoveListener;
import app.players.Player;
import app.players.PlayerDeleteListener;
import app.players.PlayerListAdapter;
import app.players.PlayerNameDialog;
import app.players.PlayersClickListener;
import app.players.PokerStore;
import app.players.SwipeDismissCallback;

import java.util.ArrayList;
import java.util.Locale;

public class PlayersFragment extends Fragment implements ItemRemoveListener {
    public static final int NONE_INDEX = 0;

    public PlayerNameDialog addPlayerDialog;
    public PlayerListAdapter playersAdapter;
    public TextView countText;

    @Override
    public void onStart() {
        super.onStart();

        FragmentActivity activity = getActivity();
        // While this screen is shown, the FAB opens the add-player dialog.
        Application.setFabAction(activity, android.R.drawable.ic_menu_add, R.string.player_add, addClickListener);

        updateCount();
        View view = getView();
        if (view != null) {
            int count = Application.store.getPlayerCount();
            // With 0 or 1 players, a long hint asks for two players or one more, and a
            // FragmentUpdateTask is posted on the main looper 3 seconds later. With two or more
            // players, a short hint about merging shows instead.
            if (count < 2) {
                String message = view.getResources().getString(count == 0 ? R.string.add_2_players : R.string.add_player);
                Logger.show(Application.createSnackbar(view, message, Snackbar.LENGTH_LONG), false);

                // отложенное действие через 3 секунды после показа подсказки
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new FragmentUpdateTask(this), 3000L);
            } else {
                String message = view.getResources().getString(R.string.player_merge_hint);
                Logger.show(Application.createSnackbar(view, message, Snackbar.LENGTH_SHORT), false);
            }
        }
    }

    public final OnClickListener addClickListener = new AddPlayerHandler();

    /**
     * Resets the shared dialog before each show: a new-player title, an empty name field and a
     * fresh dismiss listener. That listener carries this handler, whose owner field gives it the
     * fragment.
     */
    public final class AddPlayerHandler implements View.OnClickListener {
        public final PlayersFragment owner = PlayersFragment.this;

        @Override
        public void onClick(View view) {
            addPlayerDialog.setTitle(R.string.player_new);
            ((EditText)addPlayerDialog.findViewById(R.id.name)).setText("");
            addPlayerDialog.setOnDismissListener(new AddPlayerDismissListener(this));
            addPlayerDialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Totals are refreshed and the dialog is built here, before the view exists, so the FAB
        // handler set in onStart has a dialog to show.
        Application.store.updateTotals();
        addPlayerDialog = new PlayerNameDialog(inflater.getContext());
        return inflater.inflate(R.layout.fragment_players, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        UiModeManager uiManager = (UiModeManager) view.getContext().getSystemService(Context.UI_MODE_SERVICE);
        if (uiManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int padding48 = (int) (48 * metrics.density + 0.5f);
            int padding27 = (int) (27 * metrics.density + 0.5f);
            view.setPadding(padding48, padding27 / 2, padding48, padding27);
        }

        countText = view.findViewById(R.id.players_count);

        RecyclerView playersList = view.findViewById(R.id.list_players);
        playersList.setLayoutManager(new LinearLayoutManager(view.getContext()));

        ItemTouchHelper.Callback callback = new SwipeDismissCallback(this);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(playersList);

        // The three PlayersClickListener instances differ only in their mode, 0, 1 or 2, one for
        // each click slot of the adapter. The final flag is true here, where NewGameFragment
        // passes false.
        playersAdapter = new PlayerListAdapter(view.getContext(), new PlayersClickListener(this, 0), new PlayersClickListener(this, 1), new PlayersClickListener(this, 2), true);

        PokerStore session = Application.store;
        for (int i = 0; i < session.getPlayerCount(); ++i) {
            Player player = session.getPlayer(i);
            playersAdapter.addPlayer(player);
        }

        playersList.setAdapter(playersAdapter);
    }

    @Override
    public void onRemoveItem(int position) {
        // "played" becomes true when the player appears in any stored game. Such a player is kept
        // and moved to the bottom instead of being removed.
        boolean played = false;
        Player player = playersAdapter.removePlayer(position);
        PokerStore session = Application.store;

        // проверяем, участвовал ли удаляемый игрок хотя бы в одной игре.
        // в качестве ключа используем Player.id.
        long playerId = player.playerId;
        // The scan stops at the first game that lists the id, so it makes at most one pass over
        // the stored games.
        int gameCount = session.getGameCount();
        for (int i = 0; i < gameCount; i++) {
            ArrayList<Player> players = session.getGame(i).players;
            for (int j = 0; j < players.size(); j++) {
                if (playerId == players.get(j).playerId) {
                    played = true;
                    break;
                }
            }
            if (played) break;
        }

        Context context = getContext();
        Snackbar snackbar;
        if (played) {
            if (context != null) {
                View view = getView();
                if (view != null) {
                    // переносим удаляемого игрока сразу после последнего игрока в списке.
                    // если перемещаемый игрок участвует в игре вместе с последним игроком,
                    // объединение недоступно.
                    Player last = null;
                    int lastPos = playersAdapter.players.size() - 1;
                    if (lastPos >= 0) {
                        // отдельно определяем позицию последнего элемента, поскольку удаляемый
                        // игрок уже не входит в список.
                        last = playersAdapter.players.get(lastPos);
                    }
                    playersAdapter.addPlayer(player);

                    boolean notGamePlayers = true;
                    if (last != null) {
                        // можем объединить с последним игроком только если он никогда не участвовал
                        // в одной игре с удаляемым. проверяем по всей сохраненной истории игр.
                        long id = player.playerId;
                        long lastId = last.playerId;
                        // Counts, in each game from newest to oldest, the ids that match either
                        // player. Two hits in one game block the merge. For example, a game of A,
                        // B and C checked for B and C reaches found = 2 at C.
                        for (int i = session.games.size() - 1; i >= 0; --i) {
                            int found = 0;
                            for (Player p : session.games.get(i).players) {
                                if (p.playerId == id || p.playerId == lastId) found++;
                                if (found > 1) {
                                    notGamePlayers = false;
                                    break;
                                }
                            }
                            if (!notGamePlayers) break;
                        }
                    }

                    // With no last player, or with a shared game, only a notice appears. Otherwise
                    // the long snackbar carries a merge action, which hands the store, the last
                    // player and the moved player to PlayerDeleteListener.
                    if (!notGamePlayers || last == null) {
                        String message = context.getString(R.string.player_moved_to_bottom, player.name);
                        snackbar = Application.createSnackbar(view, message, Snackbar.LENGTH_LONG);
                        Logger.show(snackbar, false);
                    } else {
                        String message = context.getString(R.string.players_merge, player.name, last.name);
                        snackbar = Application.createSnackbar(view, message, Snackbar.LENGTH_LONG);
                        snackbar.setAction(R.string.merge, new PlayerDeleteListener(this, session, last, player));
                        Logger.show(snackbar, true);
                    }
                }
            }
        } else {
            // A player with no games is marked removed by id in the store's "player" records. Only
            // when at least one record was marked is the player also dropped from session.players.
            // The removed snackbar shows either way, as long as a context and view exist.
            if (session.markRemovedBy("player", "id", player.playerId) > 0) {
                session.players.remove(player);
            }

            View view = getView();
            if (context != null && view != null) {
                String message = context.getString(R.string.player_removed, player.name);
                snackbar = Application.createSnackbar(view, message, Snackbar.LENGTH_LONG);
                Logger.show(snackbar, false);
            }
        }
        // A full refresh is needed after either branch, because the player may have been removed
        // and added back. The count label follows.
        playersAdapter.notifyDataSetChanged();
        updateCount();
    }

    @Override
    public void onGainChanged(int position, int addValue) {
        // do nothing
    }

    /**
     * Shows the adapter's current size in brackets, for example "(7)", with digits formatted for
     * the default locale.
     */
    public final void updateCount() {
        countText.setText(String.format(Locale.getDefault(), "(%d)", playersAdapter.getItemCount()));
    }
}
