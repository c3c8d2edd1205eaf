/*
 * Parses the store's purchase JSON once at construction and keeps the raw text and signature with
 * the fields read from it. Malformed JSON throws JSONException, but a missing productId,
 * developerPayload or purchaseToken becomes an empty string, since optString is used.
 */
package com.pelrevex.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, read from the Play Store's purchase JSON.
 */
public class Purchase
{
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mSku = json.optString("productId");
		mDeveloperPayload = json.optString("developerPayload");
		mToken = json.optString("purchaseToken");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	public String getOriginalJson()
	{
		return mOriginalJson;
	}

	public String getToken()
	{
		return mToken;
	}
}
