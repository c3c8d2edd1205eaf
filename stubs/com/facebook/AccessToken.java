// Stand-in for the Facebook SDK: a signed-in user's access token.
package com.facebook;

import java.util.Collection;
import java.util.Date;

public class AccessToken
{
	private static AccessToken currentAccessToken;

	private final String userId;
	private final Collection<String> permissions;
	private final Date expires;

	public AccessToken(String userId, Collection<String> permissions, Date expires)
	{
		this.userId = userId;
		this.permissions = permissions;
		this.expires = expires;
	}

	public static AccessToken getCurrentAccessToken()
	{
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken token)
	{
		// Only held in memory here; the SDK also caches and broadcasts it.
		currentAccessToken = token;
	}

	public String getUserId()
	{
		return userId;
	}

	public boolean isExpired()
	{
		return new Date().after(expires);
	}
}
