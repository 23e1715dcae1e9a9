/*
 * AIR extension entry point: createContext ignores contextType and returns a new context on each
 * call, and initialize and dispose do nothing.
 */
package com.lordeNia.apkExpansionFiles;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class APKExpansionFilesExtension
	implements FREExtension
{
    public void initialize()
    {
    }

    public FREContext createContext(String contextType)
    {
        Log.e("AIR_Deviceinfo", "Inside Create Context");
        return new APKExpansionFilesExtensionContext();
    }

    public void dispose()
    {
    }
}
