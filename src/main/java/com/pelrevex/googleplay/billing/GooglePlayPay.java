package com.pelrevex.googleplay.billing;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelrevex.airapp.AirContext;
import com.pelrevex.android.trivialdrivesample.util.IabHelper;
import com.pelrevex.android.trivialdrivesample.util.IabResult;
import com.pelrevex.android.trivialdrivesample.util.Inventory;
import com.pelrevex.android.trivialdrivesample.util.Purchase;

/**
 * One call runs the whole purchase: set up billing, query the inventory, consume an owned SKU or
 * start a new purchase.
 */
public class GooglePlayPay implements FREFunction 
{
	// Debug tag, for logging
	static final String TAG = "GooglePlayPay";
	/**
	 * Request code for the purchase flow; the helper uses it in handleActivityResult to recognise
	 * its own results.
	 */
	static final int RC_REQUEST = 10001;

	private FREContext _context;
	
    /**
     * Kept in fields because the async listeners read them later; a second call before the first
     * ends overwrites them.
     */
    private String sku = null;
    private String payload = null;
	
	IabHelper mHelper;
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		_context = context;
		Activity mainActivity = _context.getActivity();
		
		String publicKey = null;
		// Stays true if the arguments fail to read.
		Boolean isDebug  = true;
		
		try
		{
			// Expects args: public key, debug flag, SKU, developer payload. A read failure is only
			// logged and setup continues with what was read.
			publicKey = args[0].getAsString();
			isDebug   = args[1].getAsBool();
			
			sku       = args[2].getAsString();
			payload   = args[3].getAsString();
			Log.e(TAG,"publicKey ==== "  + publicKey);
		}
		catch(Exception ex)
		{
			Log.e(TAG,"ERROR - " + ex.getMessage());
		}
	
		
        // Create the helper, passing it our context and the public key to verify signatures with
        Log.e(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(mainActivity.getApplicationContext(), publicKey);
        
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(isDebug);
        // Published statically so AirContext can pass activity results on and GooglePlayDestroy
        // can dispose it.
        AirContext.mHelper = mHelper;
        
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.e(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
        {
            public void onIabSetupFinished(IabResult result) 
            {
            	Log.e(TAG, "Setup finished.");
                
                if (!result.isSuccess()) 
                {
                    // Oh noes, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }
                
                // Have we been disposed of in the meantime? If so, quit.
                if (AirContext.mHelper == null) return;
                
                // Query the inventory after a short delay
                Handler handler = new Handler();
            	// Inventory is queried 500 ms after setup finishes, through a Handler on the
            	// thread running this callback.
            	handler.postDelayed(new Runnable() 
            	{
            	    public void run() 
            	    {
            	    	mHelper.queryInventoryAsync(mGotInventoryListener);
            	    }
            	}, 500);        
            }
        });
			
		return null;
	}
		
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
        	Log.e(TAG, "Query inventory finished.");
        	            
            // Have we been disposed of in the meantime? If so, quit.
            if (AirContext.mHelper == null) return;
        
            // Is it a failure?
            if (result.isFailure()) 
            {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }
            
            // An owned but unconsumed item with a matching payload is consumed first instead of
            // bought again.
            Purchase purchase = inventory.getPurchase(sku);
            if (purchase != null && verifyDeveloperPayload(purchase)) 
            {
            	Log.e(TAG, "We have gas. Consuming it.");	
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);    	
            }          
            else
            {
            	// A purchase flow is started here only when the SKU is not owned or its payload
            	// does not match.
            	mHelper.launchPurchaseFlow(_context.getActivity(), sku, RC_REQUEST,
                        mPurchaseFinishedListener, payload);	
            }
        }
    };
 
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
        	Log.e(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
        	
            // if we were disposed of in the meantime, quit.
            if (AirContext.mHelper == null) return;
            
            if (result.isFailure()) 
            {
                Log.e(TAG,"Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) 
            {
            	Log.e(TAG,"\u6d63\u72b1\u7b09\u9359\ue21d\u5158\u942a\u5b2a\u57cc\u6769\u6b0f\u5f5e\u7487\ufffd!");
                return;
            }
            
            //To complete the dismantled line put consumption assets are given in response to a logical return success.
            if (purchase.getSku().equals(sku)) 
            {
                // Consumption starts only for the requested SKU; the order JSON below is sent
                // either way.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);

            }
            Log.e(TAG,"\u93c0\ue219\u7caf\u7039\u5c7e\u579a");
            
            //鍙栧緱鍟嗗簵绔尮瀵规垚鍔熻鍗曡鎯呯殑澶勭悊
            String orderJson = purchase.getOriginalJson();
            Log.e(TAG, "Success to Consume Finished !!  result:  " + orderJson);
            // Sends the full order JSON now; a separate "ConsumeFinish" event comes later if
            // consumption succeeds.
            _context.dispatchStatusEventAsync(AirContext.CONST_SDK_GPBILLINGPAY, orderJson);
        }
    };

	/** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) 
    {
        String purchasePayload = p.getDeveloperPayload();
        Log.e(TAG,"verifyDeveloperPayload." + purchasePayload);
        
        // Null and empty count as equal, so an empty payload matches a purchase with none.
        String expected = (payload == null) ? "" : payload;
        String actual = (purchasePayload == null) ? "" : purchasePayload;
        return expected.equals(actual);
    }

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    {
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
        	if (AirContext.mHelper == null)
        	{
        		return;
        	}
        		
            if (result.isSuccess()) 
            {
            	//取得商店端匹对成功订单详情的处理
            	String orderJson = purchase.getOriginalJson();
                Log.e(TAG, "Success to Consume Finished !!  result:  " + orderJson);
                // Only the fixed text "ConsumeFinish" is sent; a failed consume is just logged and
                // sends no event.
                _context.dispatchStatusEventAsync(AirContext.CONST_SDK_GPBILLINGPAY, "ConsumeFinish");
            }
            else 
            {
                Log.e(TAG,"Failed to Consume Finished: " + result);
            }
        }
    };
}
