/*
 * Logs the current user out of Facebook through the SDK login manager; it reads no arguments,
 * sends no status event and returns null.
 */
package com.pelrevex.facebook;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.login.LoginManager;

public class FacebookLogout implements FREFunction
{

	private String TAG = "Game_Logout";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		Log.i(TAG,"Logout");
		LoginManager.getInstance().logOut();
 
		return null;
	}

}
