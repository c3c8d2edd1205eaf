/*
 * Starts a Facebook login that asks only for the public_profile read permission; the outcome
 * arrives later through the callback FacebookInit registered, not as a return value.
 */
package com.pelrevex.facebook;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.List;

public class FacebookLogin implements FREFunction 
{
	private FREContext _context;
	private List<String> permissions;
	private String TAG = "Game_Login";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		_context = context;
		Activity mainActivity = _context.getActivity();
		
		// Null selects the public_profile default; any other string would become the only
		// requested permission.
		setFacebookReadPermission(null);

        LoginManager.getInstance().logInWithReadPermissions(mainActivity, permissions);
        Log.e(TAG,"start FacebookLogin");
        
		return null;
	}
	
	public boolean isLogin()
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// A token that exists but has expired counts as logged out.
		boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
		return isLoggedIn;
	}
	
	public void setFacebookReadPermission(String permission)
	{
		if (permission == null) 
		{
			permissions = Arrays.asList("public_profile");
		} 
		else 
		{
			permissions = Arrays.asList(permission);
		}
	}
}
