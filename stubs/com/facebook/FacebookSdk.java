// Stand-in for the Facebook SDK (served only as .aar archives whose dependencies are not all served).
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
	public interface InitializeCallback
	{
		void onInitialized();
	}

	private static String applicationId;

	public static void setApplicationId(String id)
	{
		applicationId = id;
	}

	public static String getApplicationId()
	{
		return applicationId;
	}

	public static void sdkInitialize(Context context, InitializeCallback callback)
	{
		callback.onInitialized();
	}
}
