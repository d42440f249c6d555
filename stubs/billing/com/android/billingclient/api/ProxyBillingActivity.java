// Plain stand-in for the Play Billing client, which cannot be had here: written from how this app
// calls it, not Google's code.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

/** Would show the billing service's buy screen; the stand-in never gives a buy intent, so it just finishes. */
public class ProxyBillingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
