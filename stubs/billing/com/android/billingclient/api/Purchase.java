// Plain stand-in for the Play Billing client, which cannot be had here: written from how this app
// calls it, not Google's code.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** One owned product: its JSON text ("productId", "purchaseToken", ...). */
public class Purchase {

	/** Original JSON text. */
	public final String a;
	public final JSONObject b;

	public Purchase(String json) throws JSONException {
		a = json;
		b = new JSONObject(json);
	}

	public String getSku() {
		return b.optString("productId");
	}

	public String getPurchaseToken() {
		return b.optString("purchaseToken");
	}

	@Override
	public String toString() {
		return "Purchase: " + a;
	}
}
