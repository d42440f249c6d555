/*
 * Handles the confirm button of a purchase dialog by finding the SkuDetails entry for this
 * listener's SKU and starting the billing flow for it. The click registers the fragment's billing
 * listener and checks that an activity exists and the SKU is not yet owned. It then builds
 * BuyParams and an extras Bundle, runs a buy-intent task on the client's handler and waits up to
 * five seconds for the reply. On success it starts ProxyBillingActivity with the returned
 * BUY_INTENT; on any other path it passes a BuyResult to client.d.
 */
package app.players;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import billingflow.BillingResults;
import billingflow.BuyIntentTask;
import billingflow.BuyParams;
import billingflow.BuyResult;
import billingflow.SubsBuyIntentTask;

import billinghelper.BillingLog;

import payments.BillingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import su.privovex.android.poker.MenuFragment;

/**
 * Dialog click listener that holds everything one purchase needs; all four fields are final and
 * are set only by the constructor.
 */
public final class BuyClickListener implements DialogInterface.OnClickListener {

	public final MenuFragment fragment;
	public final String productName;
	public final BillingManager billing;
	public final String sku;
	
	public BuyClickListener(MenuFragment fragment, String productName, BillingManager billing, String sku) {
		this.fragment = fragment;
		this.productName = productName;
		this.billing = billing;
		this.sku = sku;
	}

	/**
	 * Runs on the dialog click and returns nothing; the outcome reaches the app either through the
	 * started billing activity or through client.d.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		MenuFragment fragment = this.fragment;
		String productName = this.productName;
		BillingManager billing = this.billing;
		String sku = this.sku;
		// A null product name ends the click before the listener is registered or anything is
		// launched.
		if (productName == null) {
			return;
		}
		// The contains check keeps repeated clicks from adding the fragment's listener more than
		// once. It runs before the activity check, so the listener is registered even when the
		// fragment is detached.
		if (!billing.listeners.contains(fragment.billingListener)) {
			billing.listeners.add(fragment.billingListener);
		}
		// A detached fragment has no activity to start the billing screen from, so nothing is
		// reported either.
		if (fragment.getActivity() == null) {
			return;
		}
		Activity activity = fragment.getActivity();
		// Nothing happens when the SKU list has not been loaded or the SKU is already owned; no
		// result is sent in either case.
		if (billing.skuDetails == null || billing.isPurchased(sku)) {
			return;
		}
		// Each loaded entry whose SKU equals this.sku gets its own launch attempt; entries with
		// other SKUs are skipped.
		for (SkuDetails skuDetails : billing.skuDetails) {
			if (!sku.equals(skuDetails.getSku())) {
				continue;
			}
			ArrayList<SkuDetails> skuDetailsParamsList1 = new ArrayList<>();
			skuDetailsParamsList1.add(skuDetails);

			// Validates the SKUs of the billing flow parameters
			if (skuDetailsParamsList1.isEmpty()) {
				throw new IllegalArgumentException("SkuDetails must be provided.");
			}
			for (SkuDetails details : skuDetailsParamsList1) {
				if (details == null) {
					throw new IllegalArgumentException("SKU cannot be null.");
				}
			}
			// The type and package checks treat play_pass_subs as matching any type; they only run
			// for lists of two or more entries.
			if (skuDetailsParamsList1.size() > 1) {
				SkuDetails firstDetails = skuDetailsParamsList1.get(0);
				String firstType = firstDetails.getType();
				for (SkuDetails details : skuDetailsParamsList1) {
					if (!firstType.equals("play_pass_subs") && !details.getType().equals("play_pass_subs")
							&& !firstType.equals(details.getType())) {
						throw new IllegalArgumentException("SKUs should have the same type.");
					}
				}
				String firstPackageName = firstDetails.c();
				for (SkuDetails details : skuDetailsParamsList1) {
					if (!firstType.equals("play_pass_subs") && !details.getType().equals("play_pass_subs")
							&& !firstPackageName.equals(details.c())) {
						throw new IllegalArgumentException("All SKUs must have the same package name.");
					}
				}
			}

			// The parameters are fixed for every purchase here: empty account and profile ids, no
			// old purchase token, proration mode 0 and no VR flow. Only hasPackageName varies,
			// following whether the first entry's c() string is non-empty.
			final BuyParams params = new BuyParams();
			params.hasPackageName = !skuDetailsParamsList1.get(0).c().isEmpty();
			params.accountId = "";
			params.obfuscatedProfileId = "";
			params.oldSkuPurchaseToken = null;
			params.prorationMode = 0;
			params.skuDetailsList = skuDetailsParamsList1;
			params.vrPurchaseFlow = false;
			
			System.err.println("purchase '" + sku + "' ...");
			
			// --- launchBillingFlow -----
			final BillingClientImpl client = (BillingClientImpl) billing.billingClient;
			
			// Every path that reaches client.d must assign result. The successful launch skips
			// client.d by continuing the loop.
			BuyResult result;
			// Leaving this block early reports the result set before
			launchFlow:
			if (!client.isReady()) {
				result = BillingResults.SERVICE_DISCONNECTED;
			} else {
				List<SkuDetails> skuDetailsList = new ArrayList<>();
				skuDetailsList.addAll(params.skuDetailsList);
				SkuDetails skuDetails1 = skuDetailsList.get(0);
				String type = skuDetails1.getType();
				if (type.equals("subs") && !client.h) {
					BillingLog.logWarn("BillingClient", "Current client doesn't support subscriptions.");
					result = BillingResults.SUBSCRIPTIONS_NOT_SUPPORTED;
				} else {
					// With the parameters above, accountId is the empty string and not null, so
					// this flag is true for every purchase made through this listener.
					boolean isSubscriptionUpdate = params.vrPurchaseFlow || params.accountId != null || params.obfuscatedProfileId != null || params.prorationMode != 0 || params.hasPackageName;
					if (isSubscriptionUpdate && !client.j) {
						BillingLog.logWarn("BillingClient", "Current client doesn't support extra params for buy intent.");
						result = BillingResults.EXTRA_PARAMS_NOT_SUPPORTED;
					} else if (skuDetailsList.size() > 1 && !client.o) {
						BillingLog.logWarn("BillingClient", "Current client doesn't support multi-item purchases.");
						result = BillingResults.MULTI_ITEM_NOT_SUPPORTED;
					} else {
						// Joins the string forms of all entries with ", " for the log lines. For
						// example, entries A and B give "A, B".
						String tmp = "";
						for (int i1 = 0; i1 < skuDetailsList.size(); i1++) {
							String tmp1 = String.valueOf(tmp);
							String skuDetails2 = String.valueOf(skuDetailsList.get(i1));
							tmp = new StringBuilder(tmp1.length() + 0 + skuDetails2.length()).append(tmp1).append(skuDetails2).toString();
							if (i1 < skuDetailsList.size() - 1) {
								tmp = String.valueOf(tmp).concat(", ");
							}
						}

						int i = String.valueOf(tmp).length();
						int i2 = type.length();
						// The number passed to StringBuilder only sizes the buffer; the logged
						// text is the same for any value.
						BillingLog.logVerbose("BillingClient", new StringBuilder(41 + i + i2).append("Constructing buy intent for ").append(tmp).append(", item type: ").append(type).toString());
						Handler handler;
						Callable buySubsFuture;
						// When client.j is set, a BuyIntentTask is built with the extras Bundle;
						// otherwise a SubsBuyIntentTask gets only the first entry and its type.
						// Both tasks run on client.c.
						if (client.j) {
							boolean skuDetailsTokenRequired = client.k;
							boolean enablePendingPurchases = client.p;
							String clientVersion = client.b;
							Bundle extraParams = new Bundle();
							
							// The library version is always sent; each later key is added only
							// when its value is present.
							extraParams.putString("playBillingLibraryVersion", clientVersion);
							
							int prorationModeInternal = params.prorationMode;
							if (prorationModeInternal != 0) {
								extraParams.putInt("prorationMode", prorationModeInternal);
							}

							if (!TextUtils.isEmpty(params.accountId)) {
								extraParams.putString("accountId", params.accountId);
							}

							if (!TextUtils.isEmpty(params.obfuscatedProfileId)) {
								extraParams.putString("obfuscatedProfileId", params.obfuscatedProfileId);
							}
							
							if (params.vrPurchaseFlow) {
								extraParams.putBoolean("vr", true);
							}

							if (!TextUtils.isEmpty(null)) {
								extraParams.putStringArrayList("skusToReplace", new ArrayList((List)Arrays.asList((Object)null)));
							}

							if (!TextUtils.isEmpty((CharSequence)params.oldSkuPurchaseToken)) {
								extraParams.putString("oldSkuPurchaseToken", params.oldSkuPurchaseToken);
							}

							if (!TextUtils.isEmpty(null)) {
								extraParams.putString("oldSkuPurchaseId", null);
							}

							if (!TextUtils.isEmpty(null)) {
								extraParams.putString("paymentsPurchaseParams", null);
							}
							
							// The pending-purchases flag is sent only when client.k and client.p
							// are both true.
							if (skuDetailsTokenRequired && enablePendingPurchases) {
								extraParams.putBoolean("enablePendingPurchases", true);
							}
							
							// These lists are parallel, with one slot per SKU in list order, so
							// index i in each list describes the same entry.
							ArrayList<String> skuDetailsTokens1 = new ArrayList<>();
							ArrayList<String> skuOfferIdList1 = new ArrayList<>();
							ArrayList<String> offerIdList1 = new ArrayList<>();
							ArrayList<Integer> offerTypeList1 = new ArrayList<>();
							ArrayList<String> serializedDocIdList1 = new ArrayList<>();
							int i3 = skuDetailsList.size();
							boolean skuOfferIdTokenExists1 = false;
							boolean offerIdExists1 = false;
							boolean offerTypeExists1 = false;
							boolean serializedDocIdExists1 = false;

							for (i2 = 0; i2 < i3; i2++) {
								SkuDetails skuDetails2 = skuDetailsList.get(i2);
								// The skuDetailsToken is added only when it is non-empty, so this
								// list can be shorter than the parallel lists.
								if (!skuDetails2.b.optString("skuDetailsToken").isEmpty()) {
									skuDetailsTokens1.add(skuDetails2.b.optString("skuDetailsToken"));
								}

								String skuOfferIdToken = "";

								// If the entry's JSON text cannot be parsed, the offer id token
								// stays "" and counts as absent.
								try {
									skuOfferIdToken = new JSONObject(skuDetails2.a).optString("offer_id_token");
								} catch (JSONException jsonException) {
									// No offer id token when the original JSON can't be parsed
								}

								String offerId = skuDetails2.b.optString("offer_id");
								int offerType = skuDetails2.b.optInt("offer_type");
								String serializedDocId = skuDetails2.b.optString("serializedDocid");
								skuOfferIdList1.add(skuOfferIdToken);
								// Each flag turns true once any entry has a value. The whole list,
								// empty slots included, is sent only when its flag is set.
								skuOfferIdTokenExists1 |= !TextUtils.isEmpty(skuOfferIdToken);
								offerIdList1.add(offerId);
								offerIdExists1 |= !TextUtils.isEmpty(offerId);
								offerTypeList1.add(offerType);
								offerTypeExists1 |= offerType != 0;
								serializedDocIdExists1 |= !TextUtils.isEmpty(serializedDocId);
								serializedDocIdList1.add(serializedDocId);
							}

							if (!skuDetailsTokens1.isEmpty()) {
								extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens1);
							}

							// An offer id token with client.m false yields
							// OFFER_ID_TOKEN_NOT_SUPPORTED. The labeled break skips the remaining
							// extras and the task and goes straight to client.d.
							if (skuOfferIdTokenExists1) {
								if (!client.m) {
									result = BillingResults.OFFER_ID_TOKEN_NOT_SUPPORTED;
									break launchFlow;
								}

								extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", skuOfferIdList1);
							}

							if (offerIdExists1) {
								extraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIdList1);
							}

							if (offerTypeExists1) {
								extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypeList1);
							}

							if (serializedDocIdExists1) {
								extraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIdList1);
							}

							// Set only when the first entry's c() string is non-empty; together
							// with client.n it selects task id 15 below.
							boolean isOfferPersonalizedIntern;
							if (!TextUtils.isEmpty(skuDetails1.c())) {
								extraParams.putString("skuPackageName", skuDetails1.c());
								isOfferPersonalizedIntern = true;
							} else {
								isOfferPersonalizedIntern = false;
							}

							if (!TextUtils.isEmpty(null)) {
								extraParams.putString("accountName", null);
							}
							
							// The first entry is passed to the task on its own, so only entries
							// from index 1 on are listed as additional SKUs and types.
							if (skuDetailsList.size() > 1) {
								ArrayList<String> skusList = new ArrayList(skuDetailsList.size() - 1);
								ArrayList<String> typesList = new ArrayList(skuDetailsList.size() - 1);

								for (int i4 = 1; i4 < skuDetailsList.size(); i4++) {
									skusList.add(((SkuDetails)skuDetailsList.get(i4)).getSku());
									typesList.add(((SkuDetails)skuDetailsList.get(i4)).getType());
								}

								extraParams.putStringArrayList("additionalSkus", skusList);
								extraParams.putStringArrayList("additionalSkuTypes", typesList);
							}
							
							// PROXY_PACKAGE is read from the intent of the activity that hosts the
							// fragment. A package that the package manager of client.e cannot find
							// is recorded as "package not found" rather than stopping the
							// purchase.
							if (!TextUtils.isEmpty((CharSequence) activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
								String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
								extraParams.putString("proxyPackage", proxyPackage);

								try {
									PackageManager packageManager = client.e.getPackageManager();
									PackageInfo packageInfo = packageManager.getPackageInfo(proxyPackage, 0);
									extraParams.putString("proxyPackageVersion", packageInfo.versionName);
								} catch (PackageManager.NameNotFoundException nameNotFoundException) {
									extraParams.putString("proxyPackageVersion", "package not found");
								}
							}

							// The id starts at 9, becomes 15 when client.n is set and a package
							// name exists, and otherwise becomes 6 or 7 when client.k is false.
							// For example, no package name, client.k false and no VR flow give 6.
							int buySubsFutureId = 9;

							if (client.n && isOfferPersonalizedIntern) {
								buySubsFutureId = 15;
							} else if (!client.k) {
								buySubsFutureId = params.vrPurchaseFlow ? 7 : 6;
							}

							buySubsFuture = new BuyIntentTask(client, buySubsFutureId, skuDetails1, type, params, extraParams);
							handler = client.c;
						} else {
							buySubsFuture = new SubsBuyIntentTask(client, skuDetails1, type);
							handler = client.c;
						}

						// The task is submitted through client.f with a 5000 ms value and the
						// handler; get then waits at most 5000 ms for the reply Bundle.
						Future futureResult = client.f(buySubsFuture, 5000L, null, handler);
						
						try {
							final Bundle bundle = (Bundle) futureResult.get(5000L, TimeUnit.MILLISECONDS);
							final int responseCode = BillingLog.getResponseCode(bundle, "BillingClient");
							final String debugMessage = BillingLog.getDebugMessage(bundle, "BillingClient");
							// A non-zero response code becomes a new BuyResult that carries that
							// code and the reply's debug message.
							if (responseCode != 0) {
								BillingLog.logWarn("BillingClient", new StringBuilder(52).append("Unable to buy item, Error response code: ").append(responseCode).toString());
								BuyResult buyResult = new BuyResult();
								buyResult.responseCode = responseCode;
								buyResult.debugMessage = debugMessage;
								result = buyResult;
							} else {
								// On code 0, the PendingIntent from the reply is passed to
								// ProxyBillingActivity, which is started from the fragment's
								// activity. The continue skips client.d, since the flow has
								// already begun.
								final Intent intent = new Intent(activity, ProxyBillingActivity.class);
								PendingIntent buyIntent = (PendingIntent) bundle.getParcelable("BUY_INTENT");
								intent.putExtra("BUY_INTENT", buyIntent);
								activity.startActivity(intent);
								// The billing flow has started, nothing to report
								continue;
							}
						} catch (TimeoutException | CancellationException e) {
							String tmp2 = String.valueOf(tmp);
							BillingLog.logWarn("BillingClient", new StringBuilder(68 + tmp2.length()).append("Time out while launching billing flow: ; for sku: ").append(tmp2).append("; try to reconnect").toString());
							result = BillingResults.SERVICE_TIMEOUT;
						} catch (Exception exception) {
							String tmp3 = String.valueOf(tmp);
							BillingLog.logWarn("BillingClient", new StringBuilder(69 + tmp3.length()).append("Exception while launching billing flow: ; for sku: ").append(tmp3).append("; try to reconnect").toString());
							result = BillingResults.SERVICE_DISCONNECTED;
						}
					}
				}
			}
			// Reached once for each matching entry whose billing screen was not started, with the
			// result chosen by whichever branch ran.
			client.d(result);
		}
	}
	
}
