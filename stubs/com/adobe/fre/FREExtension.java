// Stand-in for the Adobe AIR runtime (it can't run here): what AIR calls on a native extension.
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
