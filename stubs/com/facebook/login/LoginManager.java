// Stand-in for the Facebook SDK: starts the login screen and turns its result into a login outcome.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class LoginManager
{
	private static final int LOGIN_REQUEST_CODE = 64206;
	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
	private static LoginManager instance;

	private List<String> permissions;

	public static LoginManager getInstance()
	{
		if (instance == null)
		{
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
	{
		callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
			if (resultCode == Activity.RESULT_CANCELED || data == null)
			{
				callback.onCancel();
			}
			else if (data.hasExtra("error"))
			{
				callback.onError(new FacebookException(data.getStringExtra("error")));
			}
			else
			{
				// Unlike the Facebook SDK, whose token carries the permissions the user actually
				// granted and an expiry set by the server, this stub grants every requested
				// permission and a fixed 60-day lifetime.
				AccessToken token = new AccessToken(data.getStringExtra("user_id"), permissions,
						new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
				AccessToken.setCurrentAccessToken(token);
				callback.onSuccess(new LoginResult(token));
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		this.permissions = new ArrayList<>(permissions);
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class), LOGIN_REQUEST_CODE);
	}

	public void logOut()
	{
		AccessToken.setCurrentAccessToken(null);
	}
}
