// Plain stand-in for the Play Billing client, which cannot be had here: written from how this app
// calls it, not Google's code.
package com.android.billingclient.api;

import java.util.List;

import billingflow.BuyResult;

/** Receives the end of a purchase flow from BillingClientImpl.d. */
public interface PurchasesUpdatedListener {

	/** purchases is null when the flow did not end in a purchase. */
	void onPurchasesUpdated(BuyResult result, List<Purchase> purchases);
}
