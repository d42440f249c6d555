// Plain stand-in for the Play Billing client, which cannot be had here: written from how this app
// calls it, not Google's code. It lists the requested products, owns nothing, and refuses every
// buy intent with BILLING_UNAVAILABLE (3). Only a test's call to ownForTest makes a product owned.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import billingflow.BuyResult;

public class BillingClientImpl {

	/** The client that ownForTest adds to: the last one made. */
	public static BillingClientImpl instance;

	static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "billing-stand-in");
		thread.setDaemon(true);
		return thread;
	});

	/** Library version sent with a buy intent. */
	public final String b = "stand-in";
	/** Main thread handler. */
	public final Handler c = new Handler(Looper.getMainLooper());
	public final Context e;
	/** Features of the service, known once connected: subscriptions (h), extra buy params (j),
	 * SKU details tokens (k), offer id tokens (m), personalized offers (n), multi-item (o),
	 * pending purchases (p). */
	public boolean h, j, k, m, n, o, p;
	public final PurchasesUpdatedListener listener;
	public boolean ready;
	/** Owned purchases; only ownForTest adds to it. */
	public final List<Purchase> owned = new ArrayList<>();

	public BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
		this.e = context;
		this.listener = listener;
		instance = this;
	}

	/** Connects at once. */
	public void startConnection() {
		h = j = k = m = n = o = p = true;
		ready = true;
	}

	public void endConnection() {
		ready = false;
	}

	public boolean isReady() {
		return ready;
	}

	/** Lists each requested product with a fixed demo price. */
	public List<SkuDetails> querySkuDetails(String type, List<String> skus) {
		List<SkuDetails> list = new ArrayList<>();
		for (String sku : skus) {
			try {
				JSONObject json = new JSONObject();
				json.put("productId", sku);
				json.put("type", type);
				json.put("title", sku);
				json.put("description", sku);
				json.put("price", "$0.99");
				json.put("price_amount_micros", 990000);
				json.put("price_currency_code", "USD");
				list.add(new SkuDetails(json.toString()));
			} catch (JSONException ex) {
				throw new IllegalStateException(ex);
			}
		}
		return list;
	}

	/** The owned purchases of type "inapp"; none unless a test called ownForTest. */
	public List<Purchase> queryPurchases(String type) {
		List<Purchase> list = new ArrayList<>();
		if ("inapp".equals(type)) {
			synchronized (owned) {
				list.addAll(owned);
			}
		}
		return list;
	}

	/** The service's answer to a buy intent request: always BILLING_UNAVAILABLE. */
	public Bundle getBuyIntent(String sku, String type, Bundle extraParams) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 3);
		bundle.putString("DEBUG_MESSAGE", "Billing is not available (stand-in billing client).");
		return bundle;
	}

	/** Runs callable on a background thread; after timeoutMs an unfinished call is cancelled and
	 * onTimeout, when given, runs on handler. */
	public <T> Future<T> f(Callable<T> callable, long timeoutMs, Runnable onTimeout, Handler handler) {
		final Future<T> future = executor.submit(callable);
		if (handler != null) {
			handler.postDelayed(() -> {
				if (!future.isDone()) {
					future.cancel(true);
					if (onTimeout != null) {
						onTimeout.run();
					}
				}
			}, timeoutMs);
		}
		return future;
	}

	/** Hands the result of a flow that did not start to the purchases-updated listener. */
	public void d(BuyResult result) {
		if (listener != null) {
			listener.onPurchasesUpdated(result, null);
		}
	}

	/** For tests only: makes sku owned by the last client made; its purchase query returns it from now on. */
	public static Purchase ownForTest(String sku) {
		BillingClientImpl client = instance;
		if (client == null) {
			throw new IllegalStateException("no billing client");
		}
		try {
			JSONObject json = new JSONObject();
			json.put("orderId", "TEST." + sku);
			json.put("packageName", client.e == null ? "" : client.e.getPackageName());
			json.put("productId", sku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", 0);
			json.put("purchaseToken", "test-token-" + sku);
			json.put("acknowledged", true);
			Purchase purchase = new Purchase(json.toString());
			synchronized (client.owned) {
				client.owned.add(purchase);
			}
			return purchase;
		} catch (JSONException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
