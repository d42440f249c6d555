/*
 * Shows the score table of the current game through a ScoreTable built on the inflated view and
 * the shared store. On a TV it pads the content and uses the floating action button to add a
 * round, with the table itself as the click listener; on other devices the button is hidden.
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

import androidx.fragment.app.Fragment;

import app.players.ScoreTable;

public class GameFragment extends Fragment {
    public ScoreTable gameView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        UiModeManager modeManager = (UiModeManager) view.getContext().getSystemService(Context.UI_MODE_SERVICE);
        if (modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            Resources resources = getResources();
            float scale = resources.getDisplayMetrics().density;
            // Converts dp to pixels with rounding. At density 2.0 this gives 96 px left/right and
            // 54 px top/bottom.
            int pad_x = (int) (48 * scale + 0.5f);
            int pad_y = (int) (27 * scale + 0.5f);
            view.setPadding(pad_x, pad_y, pad_x, pad_y);
        }
        // gameView is only set here, so onResume depends on onViewCreated having run first.
        gameView = new ScoreTable(view, Application.store);
        gameView.rebuildTable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button is hidden first and shown again only on a TV.
        Application.hideFab(getActivity());
        Context context = getContext();
        if (context != null) {
            UiModeManager modeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            if (modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                Application.setFabAction(getActivity(), android.R.drawable.ic_menu_add, R.string.round_add, gameView);
                // The table gets the activity only on a TV, together with its role as the button's
                // listener.
                gameView.activity = getActivity();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game, container, false);
    }
}
