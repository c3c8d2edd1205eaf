/*
 * Reports app activation to Facebook app event logging, using the application context of the AIR
 * activity; it reads no arguments and returns null.
 */
package com.pelrevex.facebook;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.appevents.AppEventsLogger;

public class FacebookActivateApp implements FREFunction 
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		Activity mainActivity = context.getActivity();
		AppEventsLogger.activateApp(mainActivity.getApplicationContext());
		
		return null;
	}
}
