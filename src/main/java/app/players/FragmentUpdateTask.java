/*
 * Runs one of two updates, chosen by the type of fragment it was built with. For the players
 * screen it presses the add button in code. For the menu it sets the Continue and Games buttons
 * from Application.store, then sets or hides the FAB from the game count and the BillingManager's
 * purchases.
 */
package app.players;

import payments.BillingManager;
import su.privovex.android.poker.Application;
import su.privovex.android.poker.MenuFragment;
import su.privovex.android.poker.PlayersFragment;
import su.privovex.android.poker.R;

/**
 * Made with the players screen, it opens the add-player dialog (the action after the hint). Made
 * with the menu, it brings the Continue and Games buttons and the FAB up to date.
 */
public final class FragmentUpdateTask implements Runnable {
    /**
     * Held as Object so one field serves both constructors; run tells them apart with instanceof
     * and treats anything else as a MenuFragment.
     */
    public final Object fragment;

    public FragmentUpdateTask(PlayersFragment fragment) {
        this.fragment = fragment;
    }

    public FragmentUpdateTask(MenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment instanceof PlayersFragment) {
            PlayersFragment players = (PlayersFragment) fragment;
            // Skips a paused screen or an already open dialog, so a repeated run never opens a
            // second dialog; onClick gets a null view.
            if (players.isResumed() && !players.addPlayerDialog.isShowing()) {
                players.addClickListener.onClick(null);
            }
            return;
        }
        MenuFragment menu = (MenuFragment) fragment;
        if (menu.getView() == null) {
            return;
        }
        int games = Application.store.getGameCount();
        menu.continueButton.setEnabled(Application.store.currentGame != null);
        menu.gamesButton.setEnabled(games > 0);
        // The buttons are set even while paused, but the activity's FAB is touched only by a
        // resumed menu.
        if (!menu.isResumed()) {
            return;
        }
        if (games >= 1) {
            BillingManager billing = Application.instance.billing;
            // Owning either send_db or send_db_ shows the share icon, owning neither shows the
            // payment icon; the same listener is used in both cases.
            Application.setFabAction(menu.getActivity(), (billing.findPurchase("send_db") == null && billing.findPurchase("send_db_") == null) ? R.drawable.ic_baseline_payment_24 : android.R.drawable.ic_menu_share, R.string.send_db, menu.sendDbClickListener);
        } else {
            Application.hideFab(menu.getActivity());
        }
    }
}
