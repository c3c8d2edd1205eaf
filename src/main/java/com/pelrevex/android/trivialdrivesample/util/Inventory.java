/*
 * Maps each SKU to its verified purchase. A second purchase of a SKU replaces the first, and an
 * unknown SKU gives null.
 */
package com.pelrevex.android.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases owned, by SKU.
 */
public class Inventory
{
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku)
	{
		return mPurchases.get(sku);
	}

	void addPurchase(Purchase purchase)
	{
		mPurchases.put(purchase.getSku(), purchase);
	}
}
