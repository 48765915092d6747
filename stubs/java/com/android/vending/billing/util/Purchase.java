// Stand-in for Purchase of Google's in-app billing helper classes (com.android.vending.billing.util),
// which no registry serves here: a completed purchase, with the fields the app reads.
package com.android.vending.billing.util;

public class Purchase {

	private final String mSku;
	private final String mOrderId;

	public Purchase(String sku, String orderId) {
		mSku = sku;
		mOrderId = orderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	@Override
	public String toString() {
		return "Purchase: sku " + mSku + ", order " + mOrderId;
	}
}
