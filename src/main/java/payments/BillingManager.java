package payments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.players.BackgroundTask;
import billingflow.BuyResult;
import su.privovex.android.poker.Application;
import su.privovex.android.poker.R;

/**
 * Connects the billing client, loads the SKU details of skus and the owned purchases of skuType,
 * and sends each new purchase to the check server (BackgroundTask mode 1, answered in
 * androidx.emoji2.text.e_2). Called on the main thread.
 */
public class BillingManager implements PurchasesUpdatedListener {

	/** Main thread: the check server's answer is handled here. */
	public static final Handler handler = new Handler(Looper.getMainLooper());

	public final Context context;
	public final String skuType;
	public final List<String> skus;
	public final BillingClientImpl billingClient;
	public final List<BillingListener> listeners = new CopyOnWriteArrayList<>();
	/** null until loaded. */
	public List<SkuDetails> skuDetails;
	/** Owned purchases, checked by the server or returned by the client's purchase query. */
	public final List<Purchase> purchases = new ArrayList<>();

	public BillingManager(Context context, String skuType, List<String> skus) {
		this.context = context;
		this.skuType = skuType;
		this.skus = skus;
		billingClient = new BillingClientImpl(context, this);
		billingClient.startConnection();
		if (billingClient.isReady()) {
			skuDetails = new ArrayList<>(billingClient.querySkuDetails(skuType, skus));
			loadPurchases();
		}
	}

	/** Reloads the owned purchases from the client and tells the listeners. */
	public void loadPurchases() {
		purchases.clear();
		purchases.addAll(billingClient.queryPurchases(skuType));
		notifyChanged();
	}

	public void notifyChanged() {
		for (BillingListener listener : listeners) {
			listener.onChanged(skuType);
		}
	}

	public Purchase findPurchase(String sku) {
		for (Purchase purchase : purchases) {
			if (purchase.getSku().equals(sku)) {
				return purchase;
			}
		}
		return null;
	}

	public boolean isPurchased(String sku) {
		return findPurchase(sku) != null;
	}

	public void showMessage(int stringId) {
		util.Logger.show(context.getString(stringId));
	}

	/** The end of a purchase flow: new purchases go to the check server, a failure is shown. */
	@Override
	public void onPurchasesUpdated(BuyResult result, List<Purchase> list) {
		if (result.responseCode == 0) {
			if (list != null) {
				for (Purchase purchase : list) {
					if (!isPurchased(purchase.getSku())) {
						Application.executor.execute(new BackgroundTask(this, purchase));
					}
				}
			}
			return;
		}
		System.err.println("purchase failed: " + result.responseCode + " " + result.debugMessage);
		if (result.responseCode == 7) {
			// ITEM_ALREADY_OWNED
			loadPurchases();
		}
		showMessage(R.string.purchase_failed);
	}
}
