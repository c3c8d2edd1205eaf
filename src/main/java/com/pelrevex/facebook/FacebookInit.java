/*
 * Starts the Facebook SDK with the app ID from the first argument and sends a facebook_init
 * "success" event once the SDK reports it is ready. It also creates the shared callback manager
 * that carries login results to FacebookLoginCallback, so it must run before login.
 */
package com.pelrevex.facebook;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.pelrevex.airapp.AirContext;

public class FacebookInit implements FREFunction 
{	
	private FREContext _context;
	private String TAG = "Game_Init";
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		_context = context;
		Activity mainActivity = _context.getActivity();
		
		String appID = null;
		try
		{
			appID = args[0].getAsString();
			Log.e(TAG,"appID ==== "  + appID);
		}
		catch(Exception ex)
		{
			// If the argument is missing or not a string, the error is only logged and appID stays
			// null for setApplicationId.
			Log.e(TAG,"ERROR - " + ex.getMessage());
		}
		
		FacebookSdk.setApplicationId(appID);
		FacebookSdk.sdkInitialize(mainActivity.getApplicationContext(), new FacebookSdk.InitializeCallback() 
		{
               @Override
              public void onInitialized()
		       {
		       
		    	   _context.dispatchStatusEventAsync(AirContext.CONST_SDK_INIT, "success");
		       }
	     });
		
		AirContext.callbackManager = CallbackManager.Factory.create();
	
		 LoginManager.getInstance().registerCallback(AirContext.callbackManager,
	                new FacebookLoginCallback(_context));
		
		return null;
	}
}
