// Plain stand-in for the Play Billing client, which cannot be had here: written from how this app
// calls it, not Google's code.
package billingflow;

/** Fixed results, with Play Billing's public response codes. */
public final class BillingResults {

	public static final int SERVICE_TIMEOUT_CODE = -3;
	public static final int FEATURE_NOT_SUPPORTED_CODE = -2;
	public static final int SERVICE_DISCONNECTED_CODE = -1;

	public static final BuyResult SERVICE_DISCONNECTED = new BuyResult(SERVICE_DISCONNECTED_CODE, "Service connection is disconnected.");
	public static final BuyResult SUBSCRIPTIONS_NOT_SUPPORTED = new BuyResult(FEATURE_NOT_SUPPORTED_CODE, "Client does not support subscriptions.");
	public static final BuyResult EXTRA_PARAMS_NOT_SUPPORTED = new BuyResult(FEATURE_NOT_SUPPORTED_CODE, "Client does not support extra params.");
	public static final BuyResult MULTI_ITEM_NOT_SUPPORTED = new BuyResult(FEATURE_NOT_SUPPORTED_CODE, "Client does not support multi-item purchases.");
	public static final BuyResult OFFER_ID_TOKEN_NOT_SUPPORTED = new BuyResult(FEATURE_NOT_SUPPORTED_CODE, "Client does not support offer id tokens.");
	public static final BuyResult SERVICE_TIMEOUT = new BuyResult(SERVICE_TIMEOUT_CODE, "Timeout communicating with service.");

	private BillingResults() {
	}
}
