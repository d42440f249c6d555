/*
 * Dispatches menu taps by the action code fixed at construction. Codes 0 to 4 navigate from the
 * menu fragment to one of five screens, and any other code shares a zipped backup of the store.
 * Sharing needs either of two purchases; without one, the fragment shows a purchase dialog for the
 * first product instead.
 */
package app.players;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import java.io.File;

import payments.BillingManager;
import androidx.core.content.FileProvider;
import util.Logger;
import su.privovex.android.poker.Application;
import su.privovex.android.poker.MenuFragment;
import su.privovex.android.poker.R;

public final class MenuClickListener implements View.OnClickListener {
	public final int action;
	public final MenuFragment fragment;
	
	public MenuClickListener(MenuFragment fragment, int action) {
		this.action = action;
		this.fragment = fragment;
	}
	
	@Override public final void onClick(View view) {
		switch (action) {
			case 0: {
				MenuFragment f = fragment;
				try {
					// An IllegalArgumentException from navigate is ignored, so the tap does nothing
					// instead of crashing.
					NavHostFragment.findNavController(f).navigate(R.id.action_MenuFragment_to_NewGameFragment);
				} catch (IllegalArgumentException e) {}
			} return;
			case 1: {
				MenuFragment f = fragment;
				try {
					NavHostFragment.findNavController(f).navigate(R.id.action_MenuFragment_to_GameFragment);
				} catch (IllegalArgumentException e) {}
			} return;
			case 2: {
				MenuFragment f = fragment;
				// The cached games list is cleared before navigating, so it is already null when
				// the games screen opens.
				Application.cachedGames = null;
				try {
					NavHostFragment.findNavController(f).navigate(R.id.action_MenuFragment_to_GamesFragment);
				} catch (IllegalArgumentException e) {}
			} return;
			case 3: {
				MenuFragment f = fragment;
				try {
					NavHostFragment.findNavController(f).navigate(R.id.action_MenuFragment_to_PlayersFragment);
				} catch (IllegalArgumentException ignored) {}
			} return;
			case 4: {
				MenuFragment f = fragment;
				try {
					NavHostFragment.findNavController(f).navigate(R.id.action_MenuFragment_to_RulesFragment);
				} catch (IllegalArgumentException e) {}
			} return;
			default: {
				MenuFragment f = fragment;
				
				BillingManager billing = Application.instance.billing;
				// Either product id unlocks sending, and both are checked through the same billing
				// manager.
				if (billing.isPurchased("send_db") || billing.isPurchased("send_db_")) {
					PokerStore store = Application.store;
					File file = store.backupToZip();
					// A null backup file means no share is attempted and nothing is shown.
					if (file != null) {
						// The zip is handed over as a content URI under the cache provider
						// authority, so the receiving app reads it through the provider rather
						// than by path.
						final Uri uri = FileProvider.getUriForFile(store.context, "su.privovex.android.poker.cache_provider", file);
						// NEW_TASK lets startActivity run from the store's context even when that
						// context is not an activity.
						Intent intent = new Intent(Intent.ACTION_SEND).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(Intent.EXTRA_STREAM, uri);
						intent.setType("application/zip");
						try {
							store.context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// When no installed app handles ACTION_SEND for a zip, a message is
							// shown instead of the exception escaping.
							Logger.show(store.context.getString(R.string.no_application));
						}
					}
				} else {
					f.showPurchaseDialog("send_db");
				}
			} return;
		}
	}
}
