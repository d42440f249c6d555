/*
 * Shows saved games in a RecyclerView backed by GameInfoAdapter, with a count label. Row taps use
 * GamesNavClickListener with code 0 and the floating action button uses code 1. A long press or
 * swipe asks for removal through a snackbar whose action is a RowClickListener bound to that
 * position. Each resume rebinds the whole adapter and recomputes the count, so onViewCreated must
 * have set adapter and countView first.
 */
package su.privovex.android.poker;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import util.Logger;

import app.players.GameInfoAdapter;
import app.players.GameSession;
import app.players.GamesNavClickListener;
import app.players.ItemRemoveListener;
import app.players.RowClickListener;
import app.players.SwipeDismissCallback;

import java.util.Locale;

/**
 * Lists saved games. Both a long press and a swipe go through onRemoveItem, which offers
 * removal.
 */
public class GamesFragment extends Fragment implements ItemRemoveListener {
    public GameInfoAdapter adapter;
    public TextView countView;
    /**
     * The navigation code for a tapped row. The add button uses 1.
     */
    public static final int DEFAULT_CODE = 0;

    public final View.OnClickListener itemClickListener = new GamesNavClickListener(this, DEFAULT_CODE);

    public final View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // The row's tag must be its GameSession. The position is looked up in the list shown
            // (cachedGames when set), and -1 is passed on unchanged when the item is not found.
            GameSession item = (GameSession) view.getTag();
            if (item != null) {
                // Uses the same list choice as Application.getGame, so the index matches what the
                // adapter shows.
                int index = (Application.cachedGames != null ? Application.cachedGames : Application.store.games).indexOf(item);
                onRemoveItem(index);
            }
            return true; }};

    public final View.OnClickListener addClickListener = new GamesNavClickListener(this, 1);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        UiModeManager modeManager = (UiModeManager) view.getContext().getSystemService(Context.UI_MODE_SERVICE);
        if (modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            Resources resources = getResources();
            float scale = resources.getDisplayMetrics().density;
            int pad_x = (int) (48 * scale + 0.5f);
            int pad_y = (int) (27 * scale + 0.5f);
            // Only the top padding is halved. At density 2.0 this gives 96, 27, 96, 54 px.
            view.setPadding(pad_x, pad_y / 2, pad_x, pad_y);
        }
        countView = view.findViewById(R.id.games_count);
        RecyclerView gamesList = view.findViewById(R.id.list_games);
        gamesList.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Swipes are reported back through this fragment's onRemoveItem.
        SwipeDismissCallback callback = new SwipeDismissCallback(this);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(gamesList);
        adapter = new GameInfoAdapter(view.getContext(), itemClickListener, itemLongClickListener);
        gamesList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.setFabAction(getActivity(), android.R.drawable.ic_menu_add, R.string.new_game, addClickListener);
        // Rebinds every row, since the list may have changed while another screen was shown.
        adapter.notifyDataSetChanged();
        updateCount();
    }

    public final void updateCount() {
        // The count comes from the adapter. For three items the label reads "(3)", with digits in
        // the default locale.
        countView.setText(String.format(Locale.getDefault(), "(%d)", adapter.getItemCount()));
    }

    @Override
    public void onRemoveItem(int position) {
        Context context = getContext();
        View view = getView();
        // The snackbar is shown only while the fragment has a context and a view. The row refresh
        // and count below run either way.
        if (context != null && view != null) {
            Snackbar snack = Application.createSnackbarFromResource(view, R.string.remove_game, Snackbar.LENGTH_LONG).setAction(R.string.remove, new RowClickListener(this, position));
            Logger.show(snack, true);
        }
        // Rebinding the row brings a swiped item back into place. Removal is left to the
        // snackbar's action.
        adapter.notifyItemRangeChanged(position, 1);
        updateCount(); }

    @Override
    public void onGainChanged(int round, int gain) {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_games, container, false);
    }
}
