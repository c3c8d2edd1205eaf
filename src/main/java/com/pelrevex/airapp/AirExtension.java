/*
 * Creates a new AirContext for every request, whatever contextType is; initialize and dispose do
 * nothing.
 */
package com.pelrevex.airapp;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AirExtension implements FREExtension {

	@Override
	public FREContext createContext(String contextType) 
	{
		return new AirContext();
	}

	@Override
	public void dispose() 
	{	
	}

	@Override
	public void initialize() 
	{
	}
}
