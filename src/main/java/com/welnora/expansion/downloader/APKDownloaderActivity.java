/*
 * Ensures the expected expansion files are on the device, shows the downloader service's progress
 * UI while they are missing, and then either unpacks them into per-version folders or mounts them
 * as OBB images. When finished it reports to APKExpansionFiles.extensionContext with a "COMPLETE"
 * event whose payload is a query string of output paths and the package name. onCreate checks
 * xAPKS; if files are missing it starts the service and builds the download UI, and the service
 * callbacks then drive the views until STATE_COMPLETED calls unzipDir. Callers set the static
 * flags, versions and sizes, and must build xAPKS with changeXAPKFile or changeXAPKFile2 before
 * the activity is created, because onCreate iterates it.
 */
package com.welnora.expansion.downloader;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.os.SystemClock;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.android.vending.expansion.zipfile.ZipResourceFile.ZipEntryRO;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.lordeNia.apkExpansionFiles.APKExpansionFiles;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.zip.CRC32;

/**
 * Acts as the downloader client: the service reaches it through onServiceConnected,
 * onDownloadStateChanged and onDownloadProgress, while the unpack and mount steps run through
 * static methods.
 */
public class APKDownloaderActivity extends Activity implements IDownloaderClient {
	private static final String LOG_TAG = "LVLDownloader";

	/**
	 * Set in onCreate before anything else; the static unpack and mount code uses it for the
	 * package name, the layouts and finish().
	 */
	public static Activity activity;
	/**
	 * Selects the mode in unzipDir: true mounts the OBB files through StorageManager, false
	 * unpacks them into folders.
	 */
	public static boolean jobb = false;
	/**
	 * Version of the main file; it forms both the file name main.<version>.<package>.obb and the
	 * unpacked folder name.
	 */
	public static int versionCode = 1000022;
	public static int versionCode2 = 1000022;
	/**
	 * Expected length in bytes of the main file; Helpers.doesFileExist compares it when xAPKS is
	 * checked.
	 */
	public static long size = 12970581;
	public static long size2 = 512860;
	/**
	 * Whether a patch file is expected; completion waits for the patch pass only when this is
	 * true.
	 */
	public static Boolean patchFile = false;
	/**
	 * Whether the main file is unpacked or mounted; when false, its output path is reported as
	 * empty.
	 */
	public static boolean mainUnzip;
	public static boolean patchUnzip;
	private static StorageManager storage;
	private static String obbDirMain;
	private static String obbDirPatch;
	private static String outputDirMain;
	/**
	 * Ready flags for the mount mode; completion is dispatched once every needed file has its flag
	 * set.
	 */
	private static Boolean noerrMain = false;
	private static Boolean noerrPatch = false;
	private static TextView statusUnzip;
	/**
	 * Mount path plus "/" for each OBB; these stay empty until the matching listener sees MOUNTED.
	 */
	private static String gmobbMain = "";
	private static String gmobbPatch = "";
	/**
	 * Shows the main mount state in statusUnzip until the main OBB is mounted; on MOUNTED it
	 * records the path and completes unless a patch mount is still pending.
	 */
	static OnObbStateChangeListener mount_main_listener = new OnObbStateChangeListener() {
		public void onObbStateChange(String path, int state) {
			String status = "null";
			if (state == OnObbStateChangeListener.ERROR_ALREADY_MOUNTED) {
				status = "ERROR_ALREADY_MOUNTED!!!!";
			} else if (state == OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT) {
				status = "ERROR_COULD_NOT_MOUNT!!!!";
			} else if (state == OnObbStateChangeListener.ERROR_COULD_NOT_UNMOUNT) {
				status = "ERROR_COULD_NOT_UNMOUNT!!!!";
			} else if (state == OnObbStateChangeListener.ERROR_INTERNAL) {
				status = "ERROR_INTERNAL!!!!";
			} else if (state == OnObbStateChangeListener.ERROR_NOT_MOUNTED) {
				status = "ERROR_NOT_MOUNTED!!!!";
			} else if (state == OnObbStateChangeListener.ERROR_PERMISSION_DENIED) {
				status = "ERROR_PERMISSION_DENIED!!!!";
			} else if (state == OnObbStateChangeListener.MOUNTED) {
				noerrMain = true;
				String mountPath = storage.getMountedObbPath(obbDirMain);
				gmobbMain = mountPath + "/";
				// Example: patchFile true and the patch not yet mounted leaves noerrPatch false,
				// so this waits and the patch listener dispatches later.
				if ((patchFile && noerrMain && noerrPatch) || !patchFile) {
					APKExpansionFiles.extensionContext.dispatchStatusEventAsync("COMPLETE", "getExternalStorageDirectory=" + Environment.getExternalStorageDirectory().getAbsolutePath() + "&outputDirMain=" + gmobbMain + "&outputDirPatch="	+ gmobbPatch + "&packageName=" + activity.getPackageName());
					activity.finish();
				}
			} else if (state == OnObbStateChangeListener.UNMOUNTED) {
				status = "UNMOUNTED!!!!";
			}
			// Once the main OBB is mounted, later events no longer overwrite the status text,
			// including the "null" left by the MOUNTED branch.
			if (!noerrMain)
				statusUnzip.setText(status);
		}
	};

	/**
	 * Same as the main listener, but it completes only when both flags are true; unzipDir sets
	 * noerrMain ahead of time when no main mount is needed.
	 */
	static OnObbStateChangeListener mount_patch_listener = new OnObbStateChangeListener() {
		public void onObbStateChange(String path, int state) {
			String status = "null";
			if (state == OnObbStateChangeListener.ERROR_ALREADY_MOUNTED) {
				status = "ERROR_ALREADY_MOUNTED!!!!";
			} else if (state == OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT) {
				status = "ERROR_COULD_NOT_MOUNT!!!!";
			} else if (state == OnObbStateChangeListener.ERROR_COULD_NOT_UNMOUNT) {
				status = "ERROR_COULD_NOT_UNMOUNT!!!!";
			} else if (state == OnObbStateChangeListener.ERROR_INTERNAL) {
				status = "ERROR_INTERNAL!!!!";
			} else if (state == OnObbStateChangeListener.ERROR_NOT_MOUNTED) {
				status = "ERROR_NOT_MOUNTED!!!!";
			} else if (state == OnObbStateChangeListener.ERROR_PERMISSION_DENIED) {
				status = "ERROR_PERMISSION_DENIED!!!!";
			} else if (state == OnObbStateChangeListener.MOUNTED) {
				noerrPatch = true;
				String mountPath = storage.getMountedObbPath(obbDirPatch);
				gmobbPatch = mountPath + "/";
				if (noerrMain && noerrPatch) {
					APKExpansionFiles.extensionContext.dispatchStatusEventAsync("COMPLETE", "getExternalStorageDirectory=" + Environment.getExternalStorageDirectory().getAbsolutePath() + "&outputDirMain=" + gmobbMain + "&outputDirPatch="	+ gmobbPatch + "&packageName=" + activity.getPackageName());
					activity.finish();
				}
			} else if (state == OnObbStateChangeListener.UNMOUNTED) {
				status = "UNMOUNTED!!!!";
			}
			if (!noerrPatch)
				statusUnzip.setText(status);
		}
	};
	/**
	 * Path segment appended to the external storage root to form the unpack target
	 * <root>/Android/data/<package>/files/obb/....
	 */
	public static String outputFolder = "/Android/data/";
	/**
	 * Key passed to mountObb for the patch OBB; null is passed as is.
	 */
	public static String secretKeyPatch = null;
	public static int numUZ = 0;
	/** File entries in the zips being unpacked, added as each unpack starts. */
	public static int totalUZ = 0;
	/**
	 * Expected expansion files, rebuilt by changeXAPKFile or changeXAPKFile2 and read by
	 * expansionFilesDelivered and the validation task.
	 */
	private static XAPKFile[] xAPKS;
	/**
	 * Proxy set in onServiceConnected; the button handlers call it, so they depend on the service
	 * having connected.
	 */
	private IDownloaderService mRemoteService;

	/**
	 * Deletes depth first: children go before their directory, because the directory delete only
	 * succeeds once it is empty. For a plain file only the final delete runs. Failed child deletes
	 * are only logged, and the final result is ignored.
	 */
	public static void DeleteRecursive(java.io.File theFile) {
		Log.d("DeleteRecursive", "DELETEPREVIOUS TOP" + theFile.getPath());
		if (theFile.isDirectory()) {
			String[] allFiles = theFile.list();
			for (int x = 0; x < allFiles.length; x++) {
				File file2del = new File(theFile, allFiles[x]);
				if (file2del.isDirectory()) {
					Log.d("DeleteRecursive", "Recursive Call" + file2del.getPath());
					DeleteRecursive(file2del);
				} else {
					Log.d("DeleteRecursive", "Delete File" + file2del.getPath());
					boolean deleted = file2del.delete();
					if (!deleted)
						Log.d("DeleteRecursive", "DELETE FAIL");
				}
			}
		}
		theFile.delete();
	}

	/**
	 * Expects the main file only; it must run before the activity starts.
	 */
	public static void changeXAPKFile() {
		xAPKS = new XAPKFile[] {
				new XAPKFile(
						true, // true signifies a main file
						versionCode, // the version of the APK that the file was uploaded against
						size // the length of the file in bytes
				) };
	}

	/**
	 * Expects both the main file and the patch file, the patch with its own version and size.
	 */
	public static void changeXAPKFile2() {
		xAPKS = new XAPKFile[] {
				new XAPKFile(
						true, // true signifies a main file
						versionCode, // the version of the APK that the file was uploaded against
						size // the length of the file in bytes
				),
				new XAPKFile(
						false, // true signifies a main file
						versionCode2, // the version of the APK that the file was uploaded against
						size2 // the length of the file in bytes
				) };
	}

	/*************************************************************************************
	 * getResourceId gets the integer value of a resource, eg anim.splash_fade
	 *************************************************************************************/
	public static int getResourceId(String pVariableName) // ("id.myImageView")
	{
		// Returns 0 when the class or field is not found, so callers then pass 0 as the resource
		// id.
		int resId = 0;
		String classId = activity.getPackageName() + ".R$";
		// The name must hold a type and a field separated by a dot; "id.progressBar" becomes class
		// "<package>.R$id" and field progressBar, and any parts after the second are ignored.
		String[] values = pVariableName.split("\\.");
		try {
			Class cls = Class.forName(classId + values[0]);
			// R fields are static, so the object handed to getInt is ignored.
			Field field = cls.getField(values[1]);
			// Get the current value of the field.
			resId = field.getInt(new Integer(0));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return resId;
	}

	/**
	 * Go through each of the Expansion APK files and open each as a zip file.
	 * Calculate the CRC for each file and return false if any fail to match.
	 */
	void validateXAPKZipFiles() {
		// Runs the CRC check off the UI thread. The pause button becomes a cancel button for the
		// duration, and progress is shown through onDownloadProgress.
		AsyncTask<Object, DownloadProgressInfo, Boolean> task = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

			@Override
			protected void onPreExecute() {
				mDashboard.setVisibility(View.VISIBLE);
				mCellMessage.setVisibility(View.GONE);
				mStatusText.setText(getResourceId("string.text_verifying_download"));
				mPauseButton.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						// The loop checks this flag after each buffer and then returns true, so a
						// cancelled check shows the success screen.
						mCancelValidation = true;
					}
				});
				mPauseButton.setText(getResourceId("string.text_button_cancel_verify"));
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				for (XAPKFile xf : xAPKS) {
					String fileName = Helpers.getExpansionAPKFileName(APKDownloaderActivity.this, xf.mIsMain, xf.mFileVersion);
					// A missing file or a size mismatch fails at once, without opening the zip.
					if (!Helpers.doesFileExist(APKDownloaderActivity.this, fileName, xf.mFileSize, false))
						return false;
					fileName = Helpers.generateSaveFileName(APKDownloaderActivity.this, fileName);
					ZipResourceFile zrf;
					// A 262144-byte buffer, reused for every entry of this file.
					byte[] buf = new byte[1024 * 256];
					try {
						zrf = new ZipResourceFile(fileName);
						ZipEntryRO[] entries = zrf.getAllEntries();
						/**
						 * First calculate the total compressed length
						 */
						long totalCompressedLength = 0;
						for (ZipEntryRO entry : entries) {
							totalCompressedLength += entry.mCompressedLength;
						}
						float averageVerifySpeed = 0;
						long totalBytesRemaining = totalCompressedLength;
						long timeRemaining;
						/**
						 * Then calculate a CRC for every file in the Zip file, comparing it to what is stored in the Zip directory. Note that for compressed Zip files we must decompress
						 * to read each file, which is a slow process.
						 */
						for (ZipEntryRO entry : entries) {
							// Entries that store -1 as their CRC are skipped.
							if (-1 != entry.mCRC32) {
								long length = entry.mUncompressedLength;
								CRC32 crc = new CRC32();
								DataInputStream dis = null;
								try {
									dis = new DataInputStream(zrf.getInputStream(entry.mFileName));
									long entryStartTime = SystemClock.uptimeMillis();
									while (length > 0) {
										// Reads at most one buffer at a time; a 600000-byte entry
										// is read as 262144, 262144 and 75712.
										int seek = (int) (length > buf.length ? buf.length : length);
										dis.readFully(buf, 0, seek);
										crc.update(buf, 0, seek);
										length -= seek;
										long entryEndTime = SystemClock.uptimeMillis();
										long entryDeltaTime = entryEndTime - entryStartTime;
										// The speed is in bytes per millisecond; reads finished
										// within the same millisecond are skipped, which avoids
										// dividing by zero.
										if (entryDeltaTime > 0) {
											float entryVerifySpeed = (float) seek / (float) entryDeltaTime;
											// moving average so the time estimate doesn't jump around
											if (0 != averageVerifySpeed) {
												// With a factor of 0.005, an average of 100 and a
												// new reading of 200 give 0.005*200 + 0.995*100 =
												// 100.5, so single reads barely move it.
												averageVerifySpeed = SMOOTHING_FACTOR * entryVerifySpeed + (1 - SMOOTHING_FACTOR) * averageVerifySpeed;
											} else {
												averageVerifySpeed = entryVerifySpeed;
											}
											totalBytesRemaining -= seek;
											// Bytes divided by bytes per millisecond gives
											// milliseconds; 1000000 bytes at 100 gives 10000.
											timeRemaining = (long) (totalBytesRemaining / averageVerifySpeed);
											this.publishProgress(new DownloadProgressInfo(totalCompressedLength, totalCompressedLength - totalBytesRemaining, timeRemaining, averageVerifySpeed));
										}
										// Restarts the clock for each buffer, so each speed sample
										// covers one read.
										entryStartTime = entryEndTime;
										if (mCancelValidation)
											return true;
									}

									// A single mismatching entry fails the whole validation and
									// names the entry and file in the log.
									if (crc.getValue() != entry.mCRC32) {
										Log.e("LVLDL", "CRC does not match for entry: " + entry.mFileName);
										Log.e("LVLDL", "In file: " + entry.getZipFileName());
										return false;
									}
								} finally {
									// Closes the stream on every exit, including the early returns
									// for cancel and mismatch.
									if (null != dis) {
										dis.close();
									}
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Both outcomes make the button simply finish the activity; only the text and
				// label differ.
				if (result) {
					mDashboard.setVisibility(View.VISIBLE);
					mCellMessage.setVisibility(View.GONE);
					mStatusText.setText(getResourceId("string.text_validation_complete"));
					mPauseButton.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							finish();
						}
					});
					mPauseButton.setText(android.R.string.ok);
				} else {
					mDashboard.setVisibility(View.VISIBLE);
					mCellMessage.setVisibility(View.GONE);
					mStatusText.setText(getResourceId("string.text_validation_failed"));
					mPauseButton.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							finish();
						}
					});
					mPauseButton.setText(android.R.string.cancel);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(DownloadProgressInfo... values) {
				// Reuses the download progress display for the verification figures.
				onDownloadProgress(values[0]);
				super.onProgressUpdate(values);
			}

		};

		task.execute(new Object());
	}

	/**
	 * If the download isn't present, we initialize the download UI. This ties all of the controls into the remote service calls.
	 */
	private void initializeDownloadUI() {
		// The stub must exist before onStart, which connects it only when it is not null.
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, APKDownloaderService.class);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		// Each view is found through getResourceId, so the layout must define every id listed
		// here.
		setContentView(getResourceId("layout.aneapkexpansionfiles"));
		mPB = (ProgressBar) findViewById(getResourceId("id.progressBar"));
		mStatusText = (TextView) findViewById(getResourceId("id.statusText"));
		mProgressFraction = (TextView) findViewById(getResourceId("id.progressAsFraction"));
		mProgressPercent = (TextView) findViewById(getResourceId("id.progressAsPercentage"));
		mAverageSpeed = (TextView) findViewById(getResourceId("id.progressAverageSpeed"));
		mTimeRemaining = (TextView) findViewById(getResourceId("id.progressTimeRemaining"));
		mDashboard = findViewById(getResourceId("id.downloaderDashboard"));
		mCellMessage = findViewById(getResourceId("id.approveCellular"));
		mPauseButton = (Button) findViewById(getResourceId("id.pauseButton"));
		mWiFiSettingsButton = (Button) findViewById(getResourceId("id.wifiSettingsButton"));
		// Sends pause or continue according to the current flag and flips the label at once; the
		// next state callback sets it again from the service's real state.
		mPauseButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (mStatePaused) {
					mRemoteService.requestContinueDownload();
				} else {
					mRemoteService.requestPauseDownload();
				}
				setButtonPausedState(!mStatePaused);
			}
		});
		mWiFiSettingsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		Button resumeOnCell = (Button) findViewById(getResourceId("id.resumeOverCellular"));
		resumeOnCell.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Allows cellular data first, so the continue request that follows is not paused
				// again for lack of it.
				mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
				mRemoteService.requestContinueDownload();
				mCellMessage.setVisibility(View.GONE);
			}
		});
	}

	/*************************************************************************************
	 * setButtonPausedState changes the state of the pause button between paused and not paused
	 *************************************************************************************/
	private void setButtonPausedState(boolean paused) {
		// The pause handler reads this flag to choose between pausing and continuing.
		mStatePaused = paused;
		int stringResourceID = paused ? getResourceId("string.text_button_resume") : getResourceId("string.text_button_pause");
		mPauseButton.setText(stringResourceID);
	}

	/*************************************************************************************
	 * setState change the state of the state text
	 *************************************************************************************/
	private void setState(int newState) {
		// Updates the text only on a real change of state.
		if (mState != newState) {
			mState = newState;
			mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
		}
	}

	/**
	 * Unpacks the main (0) or patch (1) expansion file unless its versioned output folder already exists,
	 * then reports completion once nothing is left to unpack.
	 */
	public static void unzip(int numP) {
		// Pass 0 is the main file and pass 1 the patch; the pass number picks the version and the
		// name prefix.
		int vc = versionCode;
		if (numP == 1) {
			vc = versionCode2;
		}
		String mainPatch = "main";
		if (numP == 1) {
			mainPatch = "patch";
		}

		File tempFile;
		// OBB location and name, e.g. <root>/Android/obb/<package>/main.1000022.<package>.obb.
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + activity.getPackageName() + "/";
		String file = mainPatch + "." + vc + "." + activity.getPackageName() + ".obb";

		// Target folder, e.g. .../files/obb/main/; mobbV adds the version, as in
		// .../main/1000022/.
		String mobb = Environment.getExternalStorageDirectory().getAbsolutePath() + outputFolder + activity.getPackageName() + "/files/obb/" + mainPatch + "/";
		String mobbV = mobb + vc + "/";
		if (numP == 0) {
			// Only the main pass sets this; the value is kept so the patch pass can report it.
			outputDirMain = mobbV;
		}
		tempFile = new File(mobbV);
		// An existing versioned folder counts as already unpacked, so this pass does no work.
		if (tempFile.exists()) {
			// Reads as (!patchFile && numP == 0) || numP == 1: it completes when no patch is
			// expected or this is the patch pass, and otherwise moves on to pass 1.
			if (!patchFile && numP == 0 || numP == 1) {
				String outputDirPatchAux = "";
				if (numP == 1 && patchUnzip) {
					outputDirPatchAux = mobbV;
				}
				if (!mainUnzip) {
					// A main file that was not to be unpacked is reported with an empty path.
					outputDirMain = "";
				}
				APKExpansionFiles.extensionContext.dispatchStatusEventAsync("COMPLETE", "getExternalStorageDirectory=" + Environment.getExternalStorageDirectory().getAbsolutePath() + "&outputDirMain=" + outputDirMain + "&outputDirPatch=" + outputDirPatchAux + "&packageName=" + activity.getPackageName());
				activity.finish();
			} else
				unzip(1);
		} else {
			tempFile = new File(mobb);
			if (tempFile.exists()) {
				// The versioned folder is missing, so the whole main or patch folder is removed,
				// including any other version's output.
				DeleteRecursive(tempFile);
			}
            if ((numP == 0 && mainUnzip) || (numP == 1 && patchUnzip)) {
                // The unzip layout loads only once when the main and patch passes both unpack.
                if (!unzipLayoutShown) {
                    // The flag is static, so the patch pass keeps the layout and status view that
                    // the main pass created.
                    unzipLayoutShown = true;
                    activity.setContentView(getResourceId("layout.unzip"));
                    statusUnzip = (TextView) activity.findViewById(getResourceId("id.unzip_status"));
                    statusUnzip.setGravity(Gravity.CENTER);
                    statusUnzip.setText("Unzip in progress, please wait...");
                }
                // This branch dispatches nothing itself and does not start pass 1; it hands
                // everything on to ZipHelper.unpackZip.
                ZipHelper.unpackZip(dir, file, mobbV, activity, patchFile, numP, outputDirMain, statusUnzip, outputFolder);
            } else {
                // A file that is not to be unpacked follows the same finish-or-next-pass rule as
                // an already unpacked one.
                if ((!patchFile && numP == 0) || (numP == 1)) {
                    String outputDirPatchAux = "";
                    if (numP == 1 && patchUnzip) {
                        outputDirPatchAux = mobbV;
                    }
                    if (!mainUnzip) {
                        outputDirMain = "";
                    }
                    APKExpansionFiles.extensionContext.dispatchStatusEventAsync("COMPLETE", "getExternalStorageDirectory=" + Environment.getExternalStorageDirectory().getAbsolutePath() + "&outputDirMain=" + outputDirMain + "&outputDirPatch=" + outputDirPatchAux + "&packageName=" + activity.getPackageName());
                    activity.finish();
                } else
                    unzip(1);
            }
		}

	}

	/**
	 * Runs once the files are present, either straight from onCreate or after a completed
	 * download.
	 */
	public static void unzipDir() {
		if (jobb) {
			activity.setContentView(getResourceId("layout.unzip"));
			statusUnzip = (TextView) activity.findViewById(getResourceId("id.unzip_status"));
			statusUnzip.setGravity(Gravity.CENTER);
			statusUnzip.setText("Please wait...");
			String dirm = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + activity.getPackageName() + "/";
			obbDirMain = dirm + "main." + versionCode + "." + activity.getPackageName() + ".obb";
			// Files that will not be mounted are marked ready ahead of time, so the listeners do
			// not wait for them.
			if (!mainUnzip)
				noerrMain = true;
			if (!patchUnzip && patchFile)
				noerrPatch = true;

			// Mounting is asynchronous; mount_main_listener does the completing. Without a main
			// mount and without a patch, completion is dispatched here with empty paths.
			if (mainUnzip) {
				storage = (StorageManager) APKExpansionFiles.extensionContext.getActivity().getSystemService(Context.STORAGE_SERVICE);
				storage.mountObb(obbDirMain, outputFolder, mount_main_listener);
			} else if (!patchFile) {
				APKExpansionFiles.extensionContext.dispatchStatusEventAsync("COMPLETE", "getExternalStorageDirectory=" + Environment.getExternalStorageDirectory().getAbsolutePath() + "&outputDirMain=" + gmobbMain + "&outputDirPatch=" + gmobbPatch + "&packageName=" + activity.getPackageName());
				activity.finish();
			}

			// With a patch expected, only the patch mount is started when needed; if neither file
			// is to be mounted, completion is dispatched here.
			if (patchFile) {
				String dirp = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + activity.getPackageName() + "/";
				obbDirPatch = dirp + "patch." + versionCode2 + "." + activity.getPackageName() + ".obb";
				if (patchUnzip) {
					storage = (StorageManager) APKExpansionFiles.extensionContext.getActivity().getSystemService(Context.STORAGE_SERVICE);
					storage.mountObb(obbDirPatch, secretKeyPatch, mount_patch_listener);
				} else if (!mainUnzip && !patchUnzip) {
					APKExpansionFiles.extensionContext.dispatchStatusEventAsync("COMPLETE", "getExternalStorageDirectory=" + Environment.getExternalStorageDirectory().getAbsolutePath() + "&outputDirMain=" + gmobbMain + "&outputDirPatch=" + gmobbPatch + "&packageName=" + activity.getPackageName());
					activity.finish();
				}
			}
		} else {
			// An existing extract folder causes both the main and the patch output folders to be
			// cleared before unpacking starts at pass 0.
			File tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + outputFolder + activity.getPackageName() + "/files/obb/extract/");
			if (tempFile.exists()) {
				File tempFilemain = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + outputFolder + activity.getPackageName() + "/files/obb/main/");
				if (tempFilemain.exists()) {
					DeleteRecursive(tempFilemain);
				}
				File tempFilepatch = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + outputFolder + activity.getPackageName() + "/files/obb/patch/");
				if (tempFilepatch.exists()) {
					DeleteRecursive(tempFilepatch);
				}
			}
			unzip(0);
		}

	}

	/**
	 * Calculating a moving average for the validation speed so we don't get jumpy calculations for time etc.
	 */
	static private final float SMOOTHING_FACTOR = 0.005f;

	/**
	 * Used by the async task
	 */
	private boolean mCancelValidation;
	/**
	 * Null when the files were already present, so onStart and onStop then skip the connection.
	 */
	private IStub mDownloaderClientStub;
	private TextView mStatusText;
	private TextView mProgressFraction;
	private TextView mProgressPercent;
	private TextView mAverageSpeed;
	private TextView mTimeRemaining;
	private View mDashboard;
	private View mCellMessage;
	private Button mPauseButton;
	private Button mWiFiSettingsButton;
	private ProgressBar mPB;

	/**
	 * Last state shown, compared in setState.
	 */
	private int mState;
	private boolean mStatePaused;
	/**
	 * Static, so unzipDir runs once per process even if STATE_COMPLETED arrives again or the
	 * activity is recreated.
	 */
	private static boolean boolUnzip = false;
	private static boolean unzipLayoutShown = false;

	/**
	 * Checks the name and size of each expected file; an empty xAPKS counts as delivered.
	 */
	boolean expansionFilesDelivered() {
		for (XAPKFile xf : xAPKS) {
			String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
			if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
				return false;
		}
		return true;
	}
	@Override
	public void onBackPressed() {
		// Back sends the user to the home screen instead of closing this activity.
		Intent startMain = new Intent();
		startMain.setAction(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startActivity(startMain);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		if (!expansionFilesDelivered()) {
			try {
				Intent launchIntent = getIntent();
				// Copies the launch action and categories, so the notification reopens this
				// activity with the same intent.
				Intent intentToLaunchThisActivityFromNotification = new Intent(this, getClass());
				intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
				if (launchIntent.getCategories() != null) {
					for (String category : launchIntent.getCategories()) {
						intentToLaunchThisActivityFromNotification.addCategory(category);
					}
				}
				// Build PendingIntent used to open this activity from Notification UI
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
				// Request to start the download
				int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, APKDownloaderService.class);
				// A download UI is built only when the service reports that a download is needed.
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					// The DownloaderService has started downloading the files,
					// show progress
					initializeDownloadUI();
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
				e.printStackTrace();
			}
		} else {
			// The files are already present, so the download UI is skipped and the flow goes
			// straight to unpacking or mounting.
			unzipDir();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a running validation at its next buffer.
		mCancelValidation = true;
		super.onDestroy();
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		mAverageSpeed.setText(getString(getResourceId("string.kilobytes_per_second"), Helpers.getSpeedString(progress.mCurrentSpeed)));
		mTimeRemaining.setText(getString(getResourceId("string.time_remaining"), Helpers.getTimeRemaining(progress.mTimeRemaining)));
		// Shifting by 8 divides by 256 so the byte counts fit the int range of the progress bar;
		// 12970581 becomes 50666.
		mPB.setMax((int) (progress.mOverallTotal >> 8));
		mPB.setProgress((int) (progress.mOverallProgress >> 8));
		// Integer percent that rounds down: 6485290 of 12970581 shows 49%. A total of zero throws
		// ArithmeticException.
		mProgressPercent.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
		mProgressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		// Each state maps to the dashboard and cell-message visibility, the paused flag and
		// whether the bar is indeterminate.
		setState(newState);
		boolean showDashboard = true;
		boolean showCellMessage = false;
		boolean paused;
		boolean indeterminate;
		switch (newState) {
		case IDownloaderClient.STATE_IDLE:
			// STATE_IDLE means the service is listening, so it's
			// safe to start making calls via mRemoteService.
			paused = false;
			indeterminate = true;
			break;
		case IDownloaderClient.STATE_CONNECTING:
		case IDownloaderClient.STATE_FETCHING_URL:
			showDashboard = true;
			paused = false;
			indeterminate = true;
			break;
		case IDownloaderClient.STATE_DOWNLOADING:
			paused = false;
			showDashboard = true;
			indeterminate = false;
			break;
		case IDownloaderClient.STATE_FAILED_CANCELED:
		case IDownloaderClient.STATE_FAILED:
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
			paused = true;
			showDashboard = false;
			indeterminate = false;
			break;
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			showDashboard = false;
			paused = true;
			indeterminate = false;
			showCellMessage = true;
			break;
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			paused = true;
			indeterminate = false;
			break;
		case IDownloaderClient.STATE_PAUSED_ROAMING:
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
			paused = true;
			indeterminate = false;
			break;
		// Starts unpacking once and returns early, leaving the dashboard as it is.
		case IDownloaderClient.STATE_COMPLETED:
			if (!boolUnzip) {
				boolUnzip = true;
				unzipDir();
			}
			return;
		// Unknown states show an indeterminate bar with the button in its paused form.
		default:
			paused = true;
			indeterminate = true;
			showDashboard = true;
		}
		int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
		// Visibility is set only when it differs from the current value.
		if (mDashboard.getVisibility() != newDashboardVisibility) {
			mDashboard.setVisibility(newDashboardVisibility);
		}
		int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
		if (mCellMessage.getVisibility() != cellMessageVisibility) {
			mCellMessage.setVisibility(cellMessageVisibility);
		}
		mPB.setIndeterminate(indeterminate);
		setButtonPausedState(paused);
	}

	@Override
	public void onServiceConnected(Messenger m) {
		// Registers this client's messenger so the service can send its state and progress
		// callbacks here.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	protected void onStart() {
		// Connects on every start and disconnects in onStop, so callbacks only arrive while the
		// activity is visible.
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.connect(this);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.disconnect(this);
		}
		super.onStop();
	}

	/**
	 * Describes an expected expansion file: whether it is the main file, the APK version it was uploaded against and its length in bytes.
	 */
	private static class XAPKFile {
		/**
		 * Fields read by expansionFilesDelivered and the validation task to build each file name
		 * and check its size.
		 */
		public boolean mIsMain;
		public int mFileVersion;
		public long mFileSize;

		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

}
