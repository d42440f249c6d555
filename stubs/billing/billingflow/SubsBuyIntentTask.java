// Plain stand-in for the Play Billing client, which cannot be had here: written from how this app
// calls it, not Google's code.
package billingflow;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

/** Asks the billing service for a buy intent without extra params; answers the service's Bundle. */
public class SubsBuyIntentTask implements Callable<Bundle> {

	public final BillingClientImpl client;
	public final SkuDetails skuDetails;
	public final String type;

	public SubsBuyIntentTask(BillingClientImpl client, SkuDetails skuDetails, String type) {
		this.client = client;
		this.skuDetails = skuDetails;
		this.type = type;
	}

	@Override
	public Bundle call() {
		return client.getBuyIntent(skuDetails.getSku(), type, null);
	}
}
