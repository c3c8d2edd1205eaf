// Stand-in for the Facebook SDK: an error that it reports.
package com.facebook;

public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
