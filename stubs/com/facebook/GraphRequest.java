// Stand-in for the Facebook SDK and its Graph server: answers /me with the device account's profile.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest
{
	public interface GraphJSONObjectCallback
	{
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback)
	{
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback)
	{
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters)
	{
		this.parameters = parameters;
	}

	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me(), new GraphResponse()));
	}

	/** The token user's profile: "id" and the fields asked for; null for an expired token or another user. */
	private JSONObject me()
	{
		try
		{
			// Expired or foreign tokens give a null object with no error in the response, unlike
			// the SDK.
			if (accessToken.isExpired() || FacebookActivity.account == null)
			{
				return null;
			}
			JSONObject profile = new JSONObject(FacebookActivity.account);
			if (!profile.getString("id").equals(accessToken.getUserId()))
			{
				return null;
			}
			JSONObject me = new JSONObject().put("id", accessToken.getUserId());
			for (String field : parameters.getString("fields", "").split(","))
			{
				field = field.trim();
				if (profile.has(field))
				{
					me.put(field, profile.get(field));
				}
			}
			return me;
		}
		catch (JSONException e)
		{
			return null;
		}
	}
}
