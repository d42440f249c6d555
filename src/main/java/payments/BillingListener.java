package payments;

/** Told by BillingManager when its products or purchases change. */
public interface BillingListener {

	/** The SKU details and owned purchases of skuType were (re)loaded. */
	void onChanged(String skuType);

	/** The check server accepted a new purchase of sku. */
	void onPurchased(String sku, String token);
}
