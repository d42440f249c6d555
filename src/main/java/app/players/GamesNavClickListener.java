/*
 * Click handler for the games screen. Kind 0 makes the game attached to the clicked view current
 * and navigates to the game screen. Any other kind navigates to the new-game screen. Both use the
 * navigation controller found from the given GamesFragment.
 */
package app.players;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import java.util.Objects;

import su.privovex.android.poker.Application;
import su.privovex.android.poker.GamesFragment;
import su.privovex.android.poker.R;

/** @noinspection FieldCanBeLocal */
public final class GamesNavClickListener
        implements View.OnClickListener {
    public final int           kind;
    public final GamesFragment fragment;

    @Override
    public final void onClick(final View view) {
        switch (kind) {
            case 0: {
                final GamesFragment calledFrom = fragment;
                Objects.requireNonNull(calledFrom);

                // The view's tag must be a GameSession or null. A view with no tag is ignored and
                // no navigation happens.
                final GameSession game = (GameSession) view.getTag();

                if (game != null) {
                    // The game becomes current in the shared store before navigation starts, so it
                    // is already set when the action runs.
                    Application.store.setCurrentGame(game);
                    NavHostFragment.findNavController(calledFrom)
                      .navigate(R.id.action_GamesFragment_to_GameFragment);
                }

                break;
            }

            default: {
                final GamesFragment calledFrom = fragment;
                Objects.requireNonNull(calledFrom);

                NavHostFragment.findNavController(calledFrom)
                  .navigate(R.id.action_GamesFragment_to_NewGameFragment);

                break;
            }
        }
    }

    public GamesNavClickListener(final GamesFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
}
