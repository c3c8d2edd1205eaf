// Stand-in for the Adobe AIR runtime: one ActionScript value; a getter of the other type throws.
package com.adobe.fre;

public class FREObject
{
	private final Object value;

	private FREObject(Object value)
	{
		this.value = value;
	}

	public static FREObject newObject(String value)
	{
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value)
	{
		return new FREObject(value);
	}

	/**
	 * A wrong type throws ClassCastException here, not AIR's FRETypeMismatchException.
	 */
	public String getAsString()
	{
		return (String) value;
	}

	public boolean getAsBool()
	{
		return (Boolean) value;
	}
}
