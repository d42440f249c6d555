// Plain stand-in for the Play Billing client, which cannot be had here: written from how this app
// calls it, not Google's code.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** One product as listed by the billing service: its JSON text and the object parsed from it. */
public class SkuDetails {

	/** Original JSON text. */
	public final String a;
	/** Parsed from a. */
	public final JSONObject b;

	public SkuDetails(String json) throws JSONException {
		a = json;
		b = new JSONObject(json);
	}

	/** The product id. */
	public String a() {
		return b.optString("productId");
	}

	public String getSku() {
		return b.optString("productId");
	}

	public String getType() {
		return b.optString("type");
	}

	/** The package name, "" when absent. */
	public String c() {
		return b.optString("packageName");
	}

	@Override
	public String toString() {
		return "SkuDetails: " + a;
	}
}
