// Plain stand-in for the Play Billing client, which cannot be had here: written from how this app
// calls it, not Google's code.
package billingflow;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

/** Asks the billing service for a buy intent, with extra params; answers the service's Bundle. */
public class BuyIntentTask implements Callable<Bundle> {

	public final BillingClientImpl client;
	/** API version of the request. */
	public final int apiVersion;
	public final SkuDetails skuDetails;
	public final String type;
	public final BuyParams params;
	public final Bundle extraParams;

	public BuyIntentTask(BillingClientImpl client, int apiVersion, SkuDetails skuDetails, String type, BuyParams params, Bundle extraParams) {
		this.client = client;
		this.apiVersion = apiVersion;
		this.skuDetails = skuDetails;
		this.type = type;
		this.params = params;
		this.extraParams = extraParams;
	}

	@Override
	public Bundle call() {
		return client.getBuyIntent(skuDetails.getSku(), type, extraParams);
	}
}
