// Stand-in for IabHelper of Google's in-app billing helper classes (com.android.vending.billing.util),
// which no registry serves here. There is no Play billing service: setup succeeds, the inventory
// owns nothing, and a purchase flow ends unpaid with a failure result. Results reach the
// listeners on the main thread, posted after the call returns, like the real asynchronous calls.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static Purchase sNextPurchase;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private boolean mDisposed = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The key is ignored; the real helper verifies purchase signatures with it.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/**
	 * For tests only: the next purchase flow finishes paid with this purchase instead of unpaid.
	 * Used once, then the flow is unpaid again.
	 */
	public static void setNextPurchaseForTesting(Purchase purchase) {
		sNextPurchase = purchase;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/**
	 * Unlike the real helper, nothing here checks that setup finished, the helper is undisposed or
	 * no other operation runs, so no call throws.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		logDebug("Querying inventory.");
		post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
						new Inventory());
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Launching purchase flow for " + sku);
		final Purchase purchase = sNextPurchase;
		sNextPurchase = null;
		post(new Runnable() {
			public void run() {
				if (purchase != null) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
				} else {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."), null);
				}
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		logDebug("Consuming " + purchase);
		post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume"));
			}
		});
	}

	/** No purchase activity is ever started here, so no result is ever this helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		logDebug("Disposing.");
		mDisposed = true;
	}

	// A result posted before dispose is dropped, as the real helper drops it once disposed.
	private void post(final Runnable result) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!mDisposed) {
					result.run();
				}
			}
		});
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d("IabHelper", msg);
		}
	}
}
