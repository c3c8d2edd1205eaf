/*
 * Binds to the Play Store's billing service and wraps its API 3 calls for one-time items,
 * reporting each outcome as an IabResult. startSetup must run first: the service it stores in
 * mService backs every later call, and dispose clears it. Inventory and consumption are posted to
 * a Handler, and they are dropped without a callback if mService is null when they run. A purchase
 * spans two calls: launchPurchaseFlow starts the store's screen, and the host must pass the
 * activity result to handleActivityResult. Every purchase handed back first passes the signature
 * check.
 */
package com.pelrevex.android.trivialdrivesample.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Google Play in-app billing (API 3, "inapp" items): setup, inventory, purchase and consumption.
 * Inventory and consumption run later, on the caller's looper.
 */
public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	static final String TAG = "IabHelper";
	static final String INAPP = "inapp";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mPublicKey;
	/**
	 * Posts to the looper of the thread that constructs the helper, which must have one.
	 */
	private final Handler mHandler = new Handler();
	private boolean mDebugLog;
	private ServiceConnection mConnection;
	private IInAppBillingService mService;
	/**
	 * With mPurchaseListener, holds the one purchase flow in progress; a new flow overwrites both.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey)
	{
		mContext = context;
		mPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mConnection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// Ignores a connection that a later startSetup replaced or that dispose cleared,
				// so a stale service is never stored.
				if (mConnection != this) return;
				mService = IInAppBillingService.Stub.asInterface(service);
				// Stays BILLING_UNAVAILABLE (3) if the support check throws.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try
				{
					response = mService.isBillingSupported(3, mContext.getPackageName(), INAPP);
				}
				catch (Exception e)
				{
					Log.e(TAG, "No billing service: " + e);
				}
				logDebug("Setup response " + response);
				listener.onIabSetupFinished(new IabResult(response, "Setup"));
			}

			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// A failed bind calls the listener before startSetup returns, and it clears mConnection so
		// that dispose does not unbind it.
		if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE))
		{
			mConnection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service"));
		}
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		mHandler.post(() -> {
			if (mService == null) return;
			Inventory inventory = new Inventory();
			IabResult result;
			try
			{
				Bundle owned = mService.getPurchases(3, mContext.getPackageName(), INAPP, null);
				List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// Data and signatures pair by index. A purchase that fails verification is dropped
				// silently, and a later purchase of the same SKU replaces an earlier one.
				for (int i = 0; data != null && i < data.size(); i++)
				{
					Purchase purchase = verified(data.get(i), signatures.get(i));
					if (purchase != null) inventory.addPurchase(purchase);
				}
				// Any exception gives ERROR (6), but the purchases gathered so far are still
				// passed on.
				result = new IabResult(owned.getInt("RESPONSE_CODE"), "Inventory");
			}
			catch (Exception e)
			{
				result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Inventory: " + e);
			}
			logDebug(result.toString());
			listener.onQueryInventoryFinished(result, inventory);
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload)
	{
		IabResult result;
		try
		{
			// With no service yet this throws, and the catch reports ERROR (6) at once.
			Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, INAPP, payload);
			result = new IabResult(buy.getInt("RESPONSE_CODE"), "Buy intent for " + sku);
			logDebug(result.toString());
			if (result.isSuccess())
			{
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
				activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		}
		catch (Exception e)
		{
			result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase flow: " + e);
		}
		listener.onIabPurchaseFinished(result, null);
	}

	/** Reports the purchase screen's result; false for another request code. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// With no flow pending (the listener is null after a finished flow or dispose), this also
		// returns false, so a result is never reported twice.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		// A missing RESPONSE_CODE extra counts as OK (0); a missing intent counts as ERROR.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		IabResult result = new IabResult(response, "Purchase");
		Purchase purchase = null;
		// Cancellation wins over the code: RESULT_CANCELED with code 0 reports USER_CANCELED (1),
		// while RESULT_OK with code 0 goes on to the signature check.
		if (resultCode == Activity.RESULT_CANCELED)
		{
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User cancelled");
		}
		else if (result.isSuccess())
		{
			purchase = verified(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			if (purchase == null) result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Signature verification failed");
		}
		logDebug(result.toString());
		// The listener is cleared before the call, so a flow started from inside the callback
		// keeps its own listener.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		mHandler.post(() -> {
			// As with inventory, a null service drops the consumption without a callback.
			if (mService == null) return;
			int response = BILLING_RESPONSE_RESULT_ERROR;
			try
			{
				response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
			}
			catch (Exception e)
			{
				Log.e(TAG, "Consume: " + e);
			}
			IabResult result = new IabResult(response, "Consume " + purchase.getSku());
			logDebug(result.toString());
			listener.onConsumeFinished(purchase, result);
		});
	}

	/** Unbinds; work still pending does nothing after this. */
	public void dispose()
	{
		logDebug("Disposing.");
		// Unbinds only a bind that succeeded; clearing mService is what makes posted work return
		// quietly.
		if (mConnection != null) mContext.unbindService(mConnection);
		mConnection = null;
		mService = null;
		mPurchaseListener = null;
	}

	/** The purchase when its SHA1withRSA signature verifies against the base64 X.509 public key, else null. */
	private Purchase verified(String purchaseData, String signature)
	{
		try
		{
			// Any failure, from a bad key or bad base64 to JSON that Purchase cannot parse, is
			// logged and gives null, just as a mismatch does.
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			verifier.update(purchaseData.getBytes("UTF-8"));
			if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) return new Purchase(purchaseData, signature);
		}
		catch (Exception e)
		{
			Log.w(TAG, "Signature check: " + e);
		}
		return null;
	}

	private void logDebug(String message)
	{
		if (mDebugLog) Log.d(TAG, message);
	}
}
