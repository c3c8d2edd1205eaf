/*
 * Bridges the AIR runtime to the Facebook and Google Play billing functions. getFunctions maps
 * each ActionScript function name to an FREFunction, and the same strings serve as event codes
 * when results come back through dispatchStatusEventAsync. Activity results from the host activity
 * go to two static handlers that other classes set: FacebookInit fills callbackManager,
 * GooglePlayPay fills mHelper, and GooglePlayDestroy clears mHelper. The context registers for
 * activity callbacks when constructed and must be disposed to unregister.
 */
package com.pelrevex.airapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.facebook.CallbackManager;
import com.pelrevex.android.trivialdrivesample.util.IabHelper;
import com.pelrevex.facebook.FacebookActivateApp;
import com.pelrevex.facebook.FacebookDeactivateapp;
import com.pelrevex.facebook.FacebookInit;
import com.pelrevex.facebook.FacebookLogin;
import com.pelrevex.facebook.FacebookLogout;
import com.pelrevex.googleplay.billing.GooglePlayDestroy;
import com.pelrevex.googleplay.billing.GooglePlayPay;

import java.util.HashMap;
import java.util.Map;

public class AirContext extends FREContext implements ActivityResultCallback,
		StateChangeCallback 
{
	/**
	 * Each name is both a key in getFunctions and the code of the status events sent back, so
	 * renaming one changes what the AIR side must call and listen for.
	 */
	public static final String CONST_SDK_INIT            = "facebook_init";
	public static final String CONST_SDK_LOGIN           = "facebook_login";
	public static final String CONST_SDK_LOGOUT          = "facebook_logout";
	public static final String CONST_SDK_ACTIVATE        = "facebook_activate";
	public static final String CONST_SDK_DEACTIVATE      = "facebook_deactivate";
	public static final String CONST_SDK_GPBILLINGPAY    = "gpbilling_pay";
	public static final String CONST_SDK_GPDESTROY       = "gpbilling_destroy";
	
	private AndroidActivityWrapper wrapper;
	
	/**
	 * Static so that function objects created per call can publish a handler for onActivityResult
	 * to read; it is null until FacebookInit runs.
	 */
	public static CallbackManager callbackManager;
	/**
	 * Null until GooglePlayPay runs and again after GooglePlayDestroy; the billing listeners test
	 * it for null to learn that billing was torn down.
	 */
	public static IabHelper mHelper;
	
	public AirContext() {
		wrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
		wrapper.addActivityResultListener(this);
		wrapper.addActivityStateChangeListner(this);
	}

	@Override
	public void dispose() {
		if (wrapper != null) {
			wrapper.removeActivityResultListener(this);
			wrapper.removeActivityStateChangeListner(this);
		}
		// With wrapper null, a second dispose does nothing.
		wrapper = null;
	}
	
	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put(CONST_SDK_LOGIN, new FacebookLogin());
		functionMap.put(CONST_SDK_INIT, new FacebookInit());
		functionMap.put(CONST_SDK_LOGOUT, new FacebookLogout());
		functionMap.put(CONST_SDK_ACTIVATE, new FacebookActivateApp());
		functionMap.put(CONST_SDK_DEACTIVATE, new FacebookDeactivateapp());
		functionMap.put(CONST_SDK_GPBILLINGPAY, new GooglePlayPay());
		functionMap.put(CONST_SDK_GPDESTROY, new GooglePlayDestroy());
		
		return functionMap;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.e("Facebook Result", "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);

		// Both handlers are offered every result, so neither branch returns early.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		if (mHelper != null) {
			//Google billing callback
			// Pass on the activity result to the helper for handling
			if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
				Log.d("in-app billing", "onActivityResult handled by IABUtil.");
			}
		}
	}

	@Override
	public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state)
	{
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	}
}
