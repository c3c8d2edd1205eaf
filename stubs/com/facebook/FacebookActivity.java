// Stand-in for the Facebook SDK: its login screen, which signs in the device's Facebook account.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookActivity extends Activity
{
	/** The device's Facebook account, a Graph profile as JSON with "id"; null when there is none. */
	public static String account;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			if (FacebookSdk.getApplicationId() == null)
			{
				setResult(RESULT_OK, new Intent().putExtra("error", "No Facebook app ID is set"));
			}
			else if (account != null)
			{
				setResult(RESULT_OK, new Intent().putExtra("user_id", new JSONObject(account).getString("id")));
			}
		}
		catch (JSONException e)
		{
			setResult(RESULT_OK, new Intent().putExtra("error", e.getMessage()));
		}
		// No screen is shown; with no account the default RESULT_CANCELED stands.
		finish();
	}
}
