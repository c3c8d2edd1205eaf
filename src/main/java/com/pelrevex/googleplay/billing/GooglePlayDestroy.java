/*
 * Disposes the shared billing helper and clears AirContext.mHelper, so pending billing listeners
 * stop and onActivityResult skips billing.
 */
package com.pelrevex.googleplay.billing;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelrevex.airapp.AirContext;

public class GooglePlayDestroy implements FREFunction 
{	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		if (AirContext.mHelper != null) 
		{
			AirContext.mHelper.dispose();
			AirContext.mHelper = null;
		}
			
		return null;
	}
}
