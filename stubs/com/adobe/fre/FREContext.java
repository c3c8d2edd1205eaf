// Stand-in for the Adobe AIR runtime: an extension context. Its status events, ActionScript's
// StatusEvents, are kept in order as "code: level" for the host to read.
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class FREContext
{
	private final List<String> statusEvents = new Vector<>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity()
	{
		return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
	}

	public void dispatchStatusEventAsync(String code, String level)
	{
		// Recorded at once here; AIR delivers the event to ActionScript later.
		statusEvents.add(code + ": " + level);
	}

	public List<String> getStatusEvents()
	{
		return statusEvents;
	}
}
