/*
 * Holds owned purchases keyed by sku; the package fills it through addPurchase, and callers query
 * it by sku.
 */
package com.ixreto.bazaar.iab.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by sku.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase purchase) {
		// A second purchase with the same sku replaces the first.
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
