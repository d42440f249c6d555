package androidx.emoji2.text;

import com.android.billingclient.api.Purchase;

import payments.BillingListener;
import payments.BillingManager;
import su.privovex.android.poker.R;

/*
 * The check server's answer to one purchase, handled on BillingManager.handler.
 *
 * Check server protocol (port 3236, BackgroundTask mode 1): the app connects, writes the
 * purchase's original JSON (UTF-8, without "developerPayload"; the app does not close its output,
 * so the server reads until the JSON object is complete), then reads until the server closes.
 * Accepted: the answer, trimmed, is exactly the purchase's "purchaseToken".
 * Refused: anything else (e.g. "REFUSED"), an empty answer, or no connection (result null).
 */
public final class e_2 implements Runnable {

	public final BillingManager manager;
	public final String result;
	public final Purchase purchase;

	public e_2(BillingManager manager, String result, Purchase purchase) {
		this.manager = manager;
		this.result = result;
		this.purchase = purchase;
	}

	@Override
	public void run() {
		String token = purchase.getPurchaseToken();
		if (result != null && !token.isEmpty() && result.trim().equals(token)) {
			if (!manager.isPurchased(purchase.getSku())) {
				manager.purchases.add(purchase);
			}
			for (BillingListener listener : manager.listeners) {
				listener.onPurchased(purchase.getSku(), token);
			}
			manager.notifyChanged();
		} else {
			System.err.println("purchase not confirmed: " + result);
			manager.showMessage(R.string.purchase_not_confirmed);
		}
	}
}
