/*
 * AIR native function that copies ten string arguments into static fields of the downloader
 * service and activity, then starts the downloader activity from the AIR app's activity. The
 * arguments must come in a fixed order: public key, jobb flag, main version code and size, main
 * unzip flag, output folder, patch version code and size, patch unzip flag, and patch secret. The
 * first context passed in is cached statically and used by every later call.
 */
package com.lordeNia.apkExpansionFiles;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.welnora.expansion.downloader.APKDownloaderActivity;
import com.welnora.expansion.downloader.APKDownloaderService;

public class APKExpansionFiles implements FREFunction
{

    public static APKExpansionFilesExtensionContext extensionContext;

    public FREObject call(FREContext context, FREObject args[])
    {
        // Only the first context is kept, so later calls with a different context still launch
        // from the first context's activity.
        if(extensionContext == null)
            extensionContext = (APKExpansionFilesExtensionContext)context;
        // Any FRE exception stops the remaining assignments, but the activity is still launched
        // below with whatever static values were already set.
        try
        {
            APKDownloaderService.BASE64_PUBLIC_KEY = args[0].getAsString();
            // Boolean.parseBoolean is true only for "true" in any letter case; anything else,
            // including "", gives false.
            APKDownloaderActivity.jobb = Boolean.parseBoolean(args[1].getAsString());
            APKDownloaderActivity.versionCode = Integer.parseInt(args[2].getAsString());
            APKDownloaderActivity.size = Long.parseLong(args[3].getAsString());
            APKDownloaderActivity.mainUnzip = Boolean.parseBoolean(args[4].getAsString());
            // An empty string resets the output folder to null, while the empty patch values below
            // leave their earlier static values unchanged.
            if(args[5].getAsString().length() != 0)
                APKDownloaderActivity.outputFolder = args[5].getAsString();
            else
                APKDownloaderActivity.outputFolder = null;
            if(args[6].getAsString().length() != 0)
                APKDownloaderActivity.versionCode2 = Integer.parseInt(args[6].getAsString());
            if(args[7].getAsString().length() != 0)
                APKDownloaderActivity.size2 = Long.parseLong(args[7].getAsString());
            APKDownloaderActivity.patchUnzip = Boolean.parseBoolean(args[8].getAsString());
            if(args[9].getAsString().length() != 0)
                APKDownloaderActivity.secretKeyPatch = args[9].getAsString();
            // A patch file is only used when both its version code and size are given
            if(args[6].getAsString().length() != 0 && args[7].getAsString().length() != 0)
            {
                APKDownloaderActivity.patchFile = true;
                APKDownloaderActivity.changeXAPKFile2();
            } else
            {
                APKDownloaderActivity.changeXAPKFile();
            }
        }
        catch(FRETypeMismatchException e)
        {
            e.printStackTrace();
        }
        catch(FREInvalidObjectException e)
        {
            e.printStackTrace();
        }
        catch(FREWrongThreadException e)
        {
            e.printStackTrace();
        }
        Log.e("AIR_APKExpansionFiles", "GetDeviceInformationFunction called");
        try
        {
            Activity mainActivity = extensionContext.getActivity();
            Intent launchIntent = new Intent(mainActivity, APKDownloaderActivity.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_FROM_BACKGROUND);
            mainActivity.startActivity(launchIntent);
        }
        catch(Exception e) { e.printStackTrace(); }
        // Always returns null, so ActionScript gets no result from this call.
        return null;
    }
}
