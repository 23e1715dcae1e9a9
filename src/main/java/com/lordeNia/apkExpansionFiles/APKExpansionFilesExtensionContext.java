/*
 * Offers the AIR runtime the extension's one native function, and clears the context that
 * APKExpansionFiles keeps in a static field whenever the runtime disposes of this context or the
 * context is destroyed.
 */
package com.lordeNia.apkExpansionFiles;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The extension's context: it offers the function "APKExpansionFiles" to ActionScript.
 */
public class APKExpansionFilesExtensionContext extends FREContext
{
    /** This context as the runtime created it. */
    public final APKExpansionFilesExtensionContext context = this;

    public Map<String, FREFunction> getFunctions()
    {
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        // This key is the name that ActionScript and AirRuntimeExample.call use to look the
        // function up.
        functions.put("APKExpansionFiles", new APKExpansionFiles());
        return functions;
    }

    /**
     * Releases the context that APKExpansionFiles keeps, so that a later call keeps the context it
     * is given.
     */
    public void dispose()
    {
        APKExpansionFiles.extensionContext = null;
    }

    public void onDestroy()
    {
        dispose();
    }
}
