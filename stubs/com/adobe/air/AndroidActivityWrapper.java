// Stand-in for the Adobe AIR runtime: the one wrapper of the AIR app's activity, which the host hands
// over; it passes that activity's results to the result listeners.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityWrapper
{
	public enum ActivityState { STARTED, RESUMED, PAUSED, STOPPED, DESTROYED }

	private static final AndroidActivityWrapper wrapper = new AndroidActivityWrapper();

	private Activity activity;
	private final List<ActivityResultCallback> resultListeners = new ArrayList<>();
	private final List<StateChangeCallback> stateListeners = new ArrayList<>();

	public static AndroidActivityWrapper GetAndroidActivityWrapper()
	{
		return wrapper;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	public void addActivityResultListener(ActivityResultCallback listener)
	{
		resultListeners.add(listener);
	}

	public void removeActivityResultListener(ActivityResultCallback listener)
	{
		resultListeners.remove(listener);
	}

	/**
	 * Nothing in this stub ever calls these listeners, whereas the AIR runtime reports the
	 * activity's lifecycle and configuration changes to them.
	 */
	public void addActivityStateChangeListner(StateChangeCallback listener)
	{
		stateListeners.add(listener);
	}

	public void removeActivityStateChangeListner(StateChangeCallback listener)
	{
		stateListeners.remove(listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for (ActivityResultCallback listener : new ArrayList<>(resultListeners))
		{
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
