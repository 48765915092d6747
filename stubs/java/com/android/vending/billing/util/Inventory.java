// Stand-in for Inventory of Google's in-app billing helper classes (com.android.vending.billing.util),
// which no registry serves here. The stand-in inventory owns nothing.
package com.android.vending.billing.util;

public class Inventory {

	Inventory() {
	}

	/** The purchase of the given product, or null: nothing is ever owned here. */
	public Purchase getPurchase(String sku) {
		return null;
	}
}
