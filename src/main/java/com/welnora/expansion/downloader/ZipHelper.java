/*
 * Extracts an expansion zip on a worker thread. It first counts the file entries so the UI can
 * show progress as numUZ/totalUZ, two static counters on APKDownloaderActivity that keep their
 * values across calls. Each entry is written under outputDir, and any entry whose resolved path
 * lands outside that folder is skipped. When the last file is done, it reports COMPLETE through
 * APKExpansionFiles.extensionContext and finishes the activity; after a main file with a patch
 * pending, it hands over to APKDownloaderActivity.unzip(1) instead. On an IOException it deletes
 * the obb main and patch folders and shows an error layout whose buttons either restart
 * APKDownloaderService or close the extension.
 */
package com.welnora.expansion.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordeNia.apkExpansionFiles.APKExpansionFiles;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Unzip helper for the expansion files.
 */
public class ZipHelper {
	
	/**
	 * Unpacks a zip on a background thread. When done, either dispatches a COMPLETE status event
	 * carrying the paths and finishes the activity, or starts unpacking the patch file.
	 * @param path file directory of zip
	 * @param zipname name of zip file
	 * @param outputDir Target directory
	 * @param activity current activity
	 * @param patchFile whether a patch file is present
	 * @param numP index of the file being unpacked (0 main, 1 patch)
	 * @param outputDirMain Target directory for main file
	 * @param statusProgress shows unzip progress
	 * @param outputFolder folder between external storage root and package name
	 */
	static public void unpackZip(final String path, final String zipname, final String outputDir, final Activity activity, final Boolean patchFile,
			final int numP, final String outputDirMain, final TextView statusProgress, final String outputFolder)
    {
        // Disk work runs on this thread, and every view change below is posted back with
        // runOnUiThread.
        new Thread() {
                public void run() {

                    InputStream is;
                    ZipInputStream zis = null;
                    
                    try {
                        // The path joins the storage root, outputFolder and the package name with
                        // no separators added, so outputFolder must supply its own slashes; if it
                        // were "/Android/data/", the result would be
                        // <root>/Android/data/<package>/files/obb/extract/.
                        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + outputFolder + activity.getPackageName() + "/files/obb/extract/");
                    	if (!dir.exists())  dir.mkdirs();
                        // This first pass reads the central directory and adds only non-directory
                        // entries to totalUZ, matching the per-file increments of numUZ below. The
                        // ZipFile is closed before the streaming pass begins.
                        try (ZipFile zf = new ZipFile(path + zipname)) {
                            for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements();)
                                if (!e.nextElement().isDirectory()) APKDownloaderActivity.totalUZ++;
                        }
                        
                        String filename;
                        is = new FileInputStream(path + zipname);
                        // Entries are then read in order from a buffered stream, and closing zis
                        // also closes is.
                        zis = new ZipInputStream(new BufferedInputStream(is));          
                        ZipEntry ze;
                        // Each read copies at most 1024 bytes, so a 3000-byte entry takes reads of
                        // 1024, 1024 and 952 bytes before returning -1.
                        byte[] buffer = new byte[1024];
                        int count;

                        while ((ze = zis.getNextEntry()) != null) 
                        {
                            // zapis do souboru
                            filename = ze.getName();
                            // outputDir is joined straight to the entry name, so it must end with
                            // a separator. Entries whose canonical path falls outside it, such as
                            // names containing ../ segments, are neither written nor counted.
                            if (!isWithin(outputDir, new File(outputDir + filename)))
                            {
                               zis.closeEntry();
                               continue;
                            }
                            
                            // Need to create directories if not exists, or
                            // it will generate an Exception...
                            if (ze.isDirectory()) 
                            {
                               // Directory entries only create folders and do not advance the
                               // progress counter.
                               new File(outputDir + filename).mkdirs();
                               continue;
                            }
                            else
                            {
                            	APKDownloaderActivity.numUZ++;
                            	activity.runOnUiThread(new Runnable() {
                            	    public void run() {
                                    	// numUZ is read when the posted Runnable runs, so the
                                    	// label may already show a later count than this entry's.
                                    	statusProgress.setText(APKDownloaderActivity.numUZ + "/" + APKDownloaderActivity.totalUZ);
                            	    }
                            	});
                            }
                            
                            File file = new File(outputDir + filename);
                            // Parent folders are created here as well, because a zip need not list
                            // a directory entry before the files inside it.
                            if (!file.getParentFile().exists()) file.getParentFile().mkdirs();  
                            
                            try (FileOutputStream fout = new FileOutputStream(outputDir + filename)) {
                                // cteni zipu a zapis
                                while ((count = zis.read(buffer)) != -1) 
                                {
                                    // read returns -1 at the end of the current entry, not at the
                                    // end of the whole archive.
                                    fout.write(buffer, 0, count);             
                                }
                            }
                            // closeEntry moves the stream past any unread data so that
                            // getNextEntry starts cleanly.
                            zis.closeEntry();
                        }
                        
                        zis.close();
            
                        // Main file without patch, or patch file: unpacking is complete
                        if ((!patchFile && numP == 0) || numP == 1)
                        {
                        	// File.delete removes the extract folder only when it is empty.
                        	if (dir.exists()) dir.delete();
                        	// outputDirPatch stays empty when only the main file was extracted,
                        	// and equals outputDir when this pass extracted the patch.
                        	String outputDirPatch = (numP == 0) ? "" : outputDir;
                            // The payload is a set of key=value pairs joined by &, with the values
                            // inserted unencoded.
                            APKExpansionFiles.extensionContext.dispatchStatusEventAsync("COMPLETE", "getExternalStorageDirectory=" + Environment.getExternalStorageDirectory().getAbsolutePath()
                            		+ "&outputDirMain=" + outputDirMain + "&outputDirPatch=" + outputDirPatch + "&packageName=" + activity.getPackageName());
							activity.finish();
                        } else {
                            // This branch means the main file was just extracted while a patch is
                            // still pending.
                            APKDownloaderActivity.unzip(1);                     
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Partly extracted main and patch folders are removed recursively, so a
                        // retry starts from empty folders.
                        File dirmain = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + outputFolder + activity.getPackageName() + "/files/obb/main/");
                    	if (dirmain.exists()) APKDownloaderActivity.DeleteRecursive(dirmain);
                        File dirpatch = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + outputFolder + activity.getPackageName() + "/files/obb/patch/");
                    	if (dirpatch.exists()) APKDownloaderActivity.DeleteRecursive(dirpatch);                       
                        // The error screen is shown on the UI thread, as Android allows no other.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                        // Layouts and views are looked up by name through getResourceId rather
                        // than through R constants.
                        APKDownloaderActivity.activity.setContentView(APKDownloaderActivity.getResourceId("layout.unziperror"));
                        
                    	final TextView unzipStatus = (TextView)APKDownloaderActivity.activity.findViewById(APKDownloaderActivity.getResourceId("id.unzip_status"));
                    	unzipStatus.setGravity(Gravity.CENTER);
                    	unzipStatus.setText("An error occurred : insufficient disk space, folder permissions...\nPlease fix problems and retry");
                    	
                        final Button retryButton = (Button)APKDownloaderActivity.activity.findViewById(APKDownloaderActivity.getResourceId("id.unzipRetryButton"));
                        retryButton.setOnClickListener(
                    		new Button.OnClickListener() {
                    			public void onClick(View v) {
                            		// Retry restarts the download service and returns to the main
                            		// layout; it does not call unpackZip directly.
                            		APKDownloaderActivity.activity.startService(new Intent(APKDownloaderActivity.activity, APKDownloaderService.class));
                                    APKDownloaderActivity.activity.setContentView(APKDownloaderActivity.getResourceId("layout.main"));
                    			}
                    		}
                        );
                        
                        final Button closeButton = (Button)APKDownloaderActivity.activity.findViewById(APKDownloaderActivity.getResourceId("id.unzipCloseButton"));
                        closeButton.setOnClickListener(
                    		new Button.OnClickListener() {
                    			public void onClick(View v) {
                    				// Close shuts down the extension's context before finishing
                    				// the activity.
                    				APKExpansionFiles.extensionContext.context.onDestroy();
                                    APKDownloaderActivity.activity.finish();
                    			}
                    		}
                        );
                            }
                        });
                    } finally {
                        // On an error the zip stream, and the file stream under it, are closed here.
                        if (zis != null) try { zis.close(); } catch (IOException e) { }
                    }
                }
        }.start();	
    }

	/**
	 * Both paths are made canonical, which resolves "." and ".." segments before they are
	 * compared.
	 */
	private static boolean isWithin(String baseDir, File target) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String path = target.getCanonicalPath();
		// The trailing separator stops sibling folders from matching: with base /data/out, the
		// path /data/out/a.txt is accepted, while /data/outside/a.txt is rejected even though it
		// starts with "/data/out".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	
}
