/*
 * Handles three kinds of taps in the players list, chosen by kind at construction. Kind 0 opens
 * the shared name dialog to rename the tagged player. Kind 1 opens the games screen for the tagged
 * player. Any other value removes the row whose position is tagged. Kinds 0 and 1 expect a Player
 * tag and do nothing when it is null.
 */
package app.players;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;

import su.privovex.android.poker.Application;
import su.privovex.android.poker.PlayersFragment;
import su.privovex.android.poker.R;

/**
 * Обработчик нажатий в списке игроков
 */
public final class PlayersClickListener implements View.OnClickListener {

    public final PlayersFragment fragment;
    public final int kind;

    public PlayersClickListener(
        final PlayersFragment fragment,
        final int kind
    ) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        switch (kind) {
            case 0: {
                final PlayersFragment fragment = this.fragment;

                final Player player = (Player)v.getTag();
                if (player != null) {
                    fragment.addPlayerDialog
                        .setTitle(R.string.player_rename);
                    fragment.addPlayerDialog
                        .setName(player.name);
                    // A Dialog holds a single dismiss listener, so this replaces whatever was set
                    // before, and closing the dialog is then handled as a rename of this player.
                    fragment.addPlayerDialog
                        .setOnDismissListener(new RenameDismissListener(fragment, player));
                    fragment.addPlayerDialog.show();
                }
                break;
            }
            case 1: {
                final PlayersFragment fragment = this.fragment;

                final Player player = (Player)v.getTag();
                if (player != null) {
                    final ArrayList<GameSession> games = new ArrayList<>();
                    player.countWins(games);
                    // With no games the tap does nothing. Otherwise the list is stored in
                    // Application.cachedGames before navigating.
                    if (games.size() > 0) {
                        Application.cachedGames = games;
                        NavHostFragment.findNavController(fragment).navigate(
                            R.id.action_PlayersFragment_to_GamesFragment);
                    }
                }
                break;
            }
            default: {
                final PlayersFragment fragment = this.fragment;
                // The tag is the Integer position that PlayerListAdapter set on the remove button.
                fragment.onRemoveItem((Integer)v.getTag());
                break;
            }
        }
    }
}
