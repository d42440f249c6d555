/*
 * Turns a tapped list item into the new game's card count on the parent fragment, then has the
 * fragment refresh its game info.
 */
package app.players;

import android.view.View;
import android.widget.AdapterView;

import su.privovex.android.poker.NewGameFragment;

/**
 * Cards count selection listener.
 */
public final class CardsCountClickListener
   implements AdapterView.OnItemClickListener {
   /**
    * Parent fragment.
    */
   public final NewGameFragment fragment;

   /**
    * Initializes click listener.
    *
    * @param parent parent fragment
    */
   public CardsCountClickListener(final NewGameFragment parent) {
      super();
      this.fragment = parent;
   }

   @Override
   public final void onItemClick(final AdapterView parent,
                                 final View view, final int position, final long id) {
      // List positions start at 0, so position 0 means one card and position 4 means five.
      fragment.cardsCount = position + 1;
      // Runs after the assignment so the refresh sees the new count.
      fragment.updateGameInfo();
   }
}
