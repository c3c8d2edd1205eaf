/*
 * Turns Facebook login outcomes into facebook_login status events. A cancel sends "onCancel" and
 * an error sends "error". A success fetches token_for_business, first_name and last_name through
 * an asynchronous Graph "me" request, then sends "token|userID", or "error" if the profile is null
 * or a field cannot be read. The FREContext given at construction is used for every dispatch.
 */
package com.pelrevex.facebook;

import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.pelrevex.airapp.AirContext;

import org.json.JSONObject;

public class FacebookLoginCallback implements FacebookCallback<LoginResult> 
{
    private static final String TAG = "Game_Login";
	private FREContext _context = null;
	/**
	 * Holds the token from the latest successful login, which authorises the Graph request.
	 */
	private AccessToken accessToken = null;

    protected FacebookLoginCallback(FREContext context) 
    {
        _context = context;
        Log.e(TAG,"register login callback!");
    }

    @Override
    public void onCancel() 
    {
        Log.e(TAG,"onCancel!");
        _context.dispatchStatusEventAsync(AirContext.CONST_SDK_LOGIN, "onCancel");
    }
 
    @Override
    public void onError(FacebookException error) 
    {
    	Log.e(TAG,"onError!");
    	_context.dispatchStatusEventAsync(AirContext.CONST_SDK_LOGIN, "error");
    }

    @Override
    public void onSuccess(LoginResult loginResult) 
    {
    	Log.e(TAG,"onSuccess --> userID:" + loginResult.getAccessToken().getUserId());
    	accessToken = loginResult.getAccessToken();

        GraphRequest request = GraphRequest.newMeRequest(
        		accessToken,
                new GraphRequest.GraphJSONObjectCallback() 
                {
                    @Override
                    public void onCompleted(JSONObject profile, GraphResponse response) 
                	{
                    	if(profile == null)
                    	{
                    		Log.e(TAG,"the profile is null");
                    		_context.dispatchStatusEventAsync(AirContext.CONST_SDK_LOGIN, "error");
                    	}
                    	else
                    	{
                    		try 
                    		{
                    			// getString throws if a field is absent, so a missing field drops
                    			// into the catch, which sends "error".
                    			String token_for_business = profile.getString("token_for_business");
                                String firstname = profile.getString("first_name");
                                String lastname = profile.getString("last_name");

                                // The user ID comes from the SDK's current token, not from the
                                // token saved in accessToken.
                                String facebookID = AccessToken.getCurrentAccessToken().getUserId();
                                Log.e(TAG,"token_for_business : " + token_for_business + " firstname : " + firstname + " lastname : " + lastname);
                                // The payload is the business token and user ID joined by a pipe;
                                // token "abc" and ID "123" give "abc|123", which the AIR side
                                // splits on "|".
                                _context.dispatchStatusEventAsync(AirContext.CONST_SDK_LOGIN,  token_for_business  + "|"  + facebookID);
                            } 
                            catch (Exception e) 
                            {
                                Log.e(TAG,"get member failure",e);
                                _context.dispatchStatusEventAsync(AirContext.CONST_SDK_LOGIN, "error");
                            }
                    	}
                    }
                });
        Bundle parameters = new Bundle();
        // These are the three fields the callback above reads; dropping one makes getString throw,
        // and every login then ends in "error".
        parameters.putString("fields", "token_for_business, first_name, last_name");
        request.setParameters(parameters);
        // Runs asynchronously, so onSuccess returns before any status event is sent.
        request.executeAsync();
    }
}
