// Stand-in for the Facebook SDK: logs the app's activation and deactivation as app events.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import com.facebook.FacebookSdk;

public class AppEventsLogger
{
	private static final String TAG = "AppEventsLogger";
	private static boolean activated;

	public static void activateApp(Context context)
	{
		// Only writes logcat; the SDK sends the event to Facebook.
		log("fb_mobile_activate_app", context);
		activated = true;
	}

	public static void deactivateApp(Context context)
	{
		log("fb_mobile_deactivate_app", context);
		activated = false;
	}

	/** Whether app-event logging is on. */
	public static boolean isActivated()
	{
		return activated;
	}

	private static void log(String event, Context context)
	{
		Log.i(TAG, event + " app=" + FacebookSdk.getApplicationId() + " package=" + context.getPackageName());
	}
}
