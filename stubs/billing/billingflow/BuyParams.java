// Plain stand-in for the Play Billing client, which cannot be had here: written from how this app
// calls it, not Google's code.
package billingflow;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/** Parameters of one purchase flow. */
public class BuyParams {

	public boolean hasPackageName;
	public String accountId;
	public String obfuscatedProfileId;
	public String oldSkuPurchaseToken;
	public int prorationMode;
	public List<SkuDetails> skuDetailsList;
	public boolean vrPurchaseFlow;
}
