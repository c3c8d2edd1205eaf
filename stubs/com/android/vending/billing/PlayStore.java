// Stand-in for the Google Play Store: its billing service and purchase screen. It signs purchases
// with its own RSA key pair, whose publicKey() a host passes to gpbilling_pay. The screen answers
// unpaid (cancelled by the user) unless a test's own call has set pays.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStore extends IInAppBillingService.Stub
{
	static final String TAG = "PlayStore";
	private static KeyPair keys;

	/** Purchase JSON of what is owned, by SKU. */
	public static final Map<String, String> owned = new LinkedHashMap<>();
	public static boolean pays = false;

	private final Context context;

	public PlayStore(Context context)
	{
		this.context = context;
	}

	public static synchronized String publicKey() throws Exception
	{
		if (keys == null) keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	static String sign(String data) throws Exception
	{
		publicKey();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
	}

	private static Bundle response(int code)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		// Only inapp counts as supported here; the Play Store also answers OK for subs.
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3; // OK, else BILLING_UNAVAILABLE
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if (sku == null || sku.isEmpty()) return response(4); // ITEM_UNAVAILABLE
		if (owned.containsKey(sku)) return response(7); // ITEM_ALREADY_OWNED
		Intent intent = new Intent(context, PurchaseScreen.class).putExtra("packageName", packageName)
				.putExtra("productId", sku).putExtra("developerPayload", developerPayload);
		Bundle bundle = response(0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		// Every owned item is listed whatever the type or continuation token, and no
		// INAPP_PURCHASE_ITEM_LIST of SKUs is sent, unlike the Play Store's reply.
		ArrayList<String> data = new ArrayList<>(owned.values());
		ArrayList<String> signatures = new ArrayList<>();
		try
		{
			for (String purchase : data) signatures.add(sign(purchase));
		}
		catch (Exception e)
		{
			return response(6); // ERROR
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException
	{
		try
		{
			for (Map.Entry<String, String> purchase : owned.entrySet())
			{
				if (purchaseToken.equals(new JSONObject(purchase.getValue()).getString("purchaseToken")))
				{
					owned.remove(purchase.getKey());
					return 0;
				}
			}
		}
		catch (JSONException e)
		{
			throw new RemoteException(e.toString());
		}
		return 8; // ITEM_NOT_OWNED
	}

	public static class PurchaseScreen extends Activity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			Intent buy = getIntent();
			Log.i(TAG, "Purchase screen for " + buy.getStringExtra("productId") + (pays ? ": paid" : ": unpaid, cancelled"));
			setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1)); // USER_CANCELED
			try
			{
				if (pays)
				{
					String data = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
							.put("packageName", buy.getStringExtra("packageName"))
							.put("productId", buy.getStringExtra("productId"))
							.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
							.put("developerPayload", buy.getStringExtra("developerPayload"))
							.put("purchaseToken", UUID.randomUUID().toString()).toString();
					setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
							.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(data)));
					owned.put(buy.getStringExtra("productId"), data);
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, "Purchase failed: " + e);
			}
			finish();
		}
	}
}
