/*
 * Lets the user pick the players and the number of cards for a new game. Players from
 * Application.store fill a swipeable list, and a swipe or the add listener moves a player's id
 * into selectedIds. The first selected player is shown as the leader and the rest as players. The
 * FAB or a tap on the info text pops the last id back into the list. Each change made here goes
 * through updateGameInfo, which redraws the summary, clamps the card count to the deck, enables
 * the start button and swaps the FAB. It relies on views bound in onViewCreated, so it must not
 * run before that.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import util.Logger;

import app.players.CardsCountClickListener;
import app.players.ItemRemoveListener;
import app.players.NewGameClickListener;
import app.players.Player;
import app.players.PlayerListAdapter;
import app.players.PokerStore;
import app.players.ScoreTable;
import app.players.SwipeDismissCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewGameFragment extends Fragment implements ItemRemoveListener {
    public static final int NONE_INDEX = 0;

    /**
     * Ids of the chosen players, in pick order. Index 0 is the leader, and removal always takes
     * the last entry, so the list works as a stack.
     */
    public final ArrayList<Long> selectedIds = new ArrayList<>();
    /**
     * Cards dealt to each player, from 1 to 14 as the card list offers them. The matching list row
     * is this value minus one.
     */
    public int cardsCount = 3;                                     // начальное количество карт
    public PlayerListAdapter playersAdapter;
    public Button startButton;
    public TextView gameInfo;
    public ListView cardsList;

    @Override
    public void onStart() {
        super.onStart();

        // Fewer than two stored players cannot make a game, so the user is sent to the player list
        // instead.
        if (Application.store.getPlayerCount() < 2) {
            // показываем список игроков, если добавлено менее 2-х игроков
            NavHostFragment.findNavController(this).navigate(R.id.action_NewGameFragment_to_PlayersFragment);
        }
    }

    /**
     * Shared by both click slots of the player adapter. The second argument selects the behaviour
     * in NewGameClickListener; the start button uses 1.
     */
    public final OnClickListener addClickListener = new NewGameClickListener(this, 0);

    /**
     * Undoes the latest pick: it pops the last id from selectedIds, looks the player up in the
     * store and puts it back in the selectable list. With nothing selected it does nothing.
     */
    public final OnClickListener removeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int lastPos = selectedIds.size() - 1;
            if (lastPos >= 0) {
                long id = selectedIds.remove(lastPos);
                Player player = Application.store.findPlayer(id);

                playersAdapter.addPlayer(player);
                updateGameInfo();
            }
        }
    };

    /**
     * @return false, если достигнуто максимальное количество игроков
     */
    public final boolean addPlayer(Player player) {
        // The cap is one less than the length of ScoreTable.romanNumerals. At the cap a short
        // snackbar explains, and false tells the caller to put the player back itself. This check
        // runs before the null test, so a null player gets false at the cap and true otherwise.
        if (selectedIds.size() >= ScoreTable.romanNumerals.length - 1) {
            View view = getView();
            if (view != null) {
                String message = view.getResources().getString(R.string.max_players);
                Logger.show(Application.createSnackbar(view, message, Snackbar.LENGTH_SHORT), false);
            }
            return false;
        }
        if (player != null) {
            long id = player.playerId;
            selectedIds.add(id);

            // A swipe has already taken the player out of the adapter, so it is removed here only
            // if it is still present.
            int playerPos = playersAdapter.players.indexOf(player);
            if (playerPos >= 0) {
                playersAdapter.removePlayer(playerPos);
            }

            updateGameInfo();
        }
        return true;
    }

    /**
     * Rebuilds the summary from selectedIds: the player at index 0 is the leader and the others
     * are joined with commas. For example, ids A, B, C give leader A and players "B, C". With
     * fewer than two selected, "<?>" stands in the players slot.
     */
    public final void updateGameInfo() {
        Context context = gameInfo.getContext();
        PokerStore session = Application.store;
        StringBuilder players = new StringBuilder();
        String leader = "<?>";

        int count = selectedIds.size();
        if (count < 2) {
            players.append("<?>");
        }

        for (int i = 0; i < count; i++) {
            long id = selectedIds.get(i);
            Player player = session.findPlayer(id);
            // Ids the store no longer knows are skipped without a message.
            if (player == null) continue;

            String name = player.name;
            if (i == 0) {
                leader = name;
            } else {
                // A separator goes before each name from index 2 on, since index 1 is the first
                // non-leader name.
                if (i > 1) {
                    players.append(", ");
                }
                players.append(name);
            }
        }

        if (count >= 2) {
            // не позволяем выбирать количество карт больше, чем вмещает колода (54)
            int maxCards = 54 / count;
            if (cardsCount > maxCards) {
                cardsCount = maxCards;
                cardsList.setItemChecked(maxCards - 1, true);

                View view = getView();
                if (view != null) {
                    String message = context.getString(R.string.max_cards, maxCards);
                    Logger.show(Application.createSnackbar(view, message, Snackbar.LENGTH_SHORT), false);
                }
            }
        }

        gameInfo.setText(context.getString(R.string.game_info, cardsCount, leader, players));
        // The background flashes as a change cue, and resetInfoColor restores the primary colour
        // 500 ms later on the main looper.
        gameInfo.setBackgroundResource(R.color.new_game_change_info);
        handler.postDelayed(resetInfoColor, 500);

        // Starting needs at least two players, and focusability is tied to the same flag.
        boolean enabled = (count > 1);
        startButton.setEnabled(enabled);
        startButton.setFocusable(enabled);

        FragmentActivity activity = getActivity();
        // The FAB offers removal only while at least one player is selected, and is hidden
        // otherwise.
        if (count > 0) {
            Application.setFabAction(activity, android.R.drawable.ic_menu_close_clear_cancel, R.string.remove_player_from_game, removeClickListener);
        } else {
            Application.hideFab(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_game, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // On TV the root gets 48 dp side padding, 27 dp at the bottom and half that on top. Adding
        // 0.5 rounds to the nearest pixel; at density 2 this gives 96, 27 and 54 px.
        UiModeManager uiManager = (UiModeManager) view.getContext().getSystemService(Context.UI_MODE_SERVICE);
        if (uiManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int padding48 = (int) (48 * metrics.density + 0.5f);
            int padding27 = (int) (27 * metrics.density + 0.5f);
            view.setPadding(padding48, padding27 / 2, padding48, padding27);
        }

        PokerStore session = Application.store;
        // Refreshes the store's totals before its players are read below.
        session.updateTotals();

        Context context = getContext();
        startButton = view.findViewById(R.id.button_start_game);
        startButton.setOnClickListener(new NewGameClickListener(this, 1));

        gameInfo = view.findViewById(R.id.game_info);
        // On TV the info text gets no tap-to-remove listener, so removal there goes only through
        // the FAB set in updateGameInfo.
        if (uiManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
            gameInfo.setOnClickListener(removeClickListener);
        }

        // задаем список с доступными картами
        ArrayList<Map<String, Object>> cardsData = new ArrayList<>();
        // Offers card counts 1 to 14. Row i-1 holds count i, which is why the checked row is
        // always cardsCount - 1.
        for (int i = 1; i <= 14; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("cards", Integer.toString(i));
            cardsData.add(map);
        }
        // массив имен атрибутов, из которых будут читаться данные
        String[] from = { "cards" };
        // массив ID View-компонентов, в которые будут вставлять данные
        int[] to = { R.id.cards };
        // создаем адаптер
        SimpleAdapter adapter = new SimpleAdapter(context, cardsData, R.layout.list_cards, from, to);

        cardsList = view.findViewById(R.id.list_cards);
        cardsList.setAdapter(adapter);
        cardsList.setOnItemClickListener(new CardsCountClickListener(this));
        cardsList.setItemChecked(cardsCount - 1, true);

        RecyclerView playersList = view.findViewById(R.id.list_players);
        playersList.setLayoutManager(new LinearLayoutManager(context));

        // Swipes on the player list reach onRemoveItem through this fragment's ItemRemoveListener
        // role.
        ItemTouchHelper.Callback callback = new SwipeDismissCallback(this);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(playersList);

        playersAdapter = new PlayerListAdapter(view.getContext(), addClickListener, addClickListener, null, false);

        for (int i = 0; i < session.getPlayerCount(); ++i) {
            Player player = session.getPlayer(i);
            playersAdapter.addPlayer(player);
        }

        playersList.setAdapter(playersAdapter);
        playersList.setFocusable(false);

        // Runs once all views are bound, to draw the first summary, the start-button state and the
        // FAB.
        updateGameInfo();
    }

    @Override
    public void onRemoveItem(int position) {
        Player player = playersAdapter.removePlayer(position);
        if (!addPlayer(player)) {
            // добавить игрока обратно
            playersAdapter.addPlayer(player);
        }
    }

    @Override
    public void onGainChanged(int position, int addValue) {
        // do nothing
    }

    /**
     * Uses the main looper, so the delayed colour reset runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable resetInfoColor = new Runnable() {
        @Override
        public void run() {
            gameInfo.setBackgroundResource(R.color.colorPrimary);
        }
    };
}
