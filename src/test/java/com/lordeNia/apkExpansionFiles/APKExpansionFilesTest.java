/*
 * Runs the extension as the AIR runtime would and checks each path its screen can take: the call
 * itself, a refused licence, a progress report, unpacking into version folders, keeping a folder
 * already unpacked, a failed unpack, and mounting with jobb. Each test resets the shared statics
 * and calls the extension through start or AirRuntimeExample.call. It then drives the screen with
 * download states or clicks and polls the main looper until the screen finishes or shows the
 * awaited text. Results are read from the single COMPLETE status event, from the files under the
 * app's obb output folder, and from the screen's views.
 */
package com.lordeNia.apkExpansionFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.syobe.rage.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.welnora.expansion.downloader.APKDownloaderActivity;
import com.welnora.expansion.downloader.APKDownloaderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The extension as the AIR runtime loads and calls it, through AirRuntimeExample's steps. */
@RunWith(RobolectricTestRunner.class)
public class APKExpansionFilesTest {
	/**
	 * A plain activity that plays the AIR app: the extension's context is attached to it, and it
	 * is the activity that launches the download screen.
	 */
	private Activity airActivity;
	/**
	 * The context loaded from extension.xml, attached to airActivity and to the events list.
	 */
	private FREContext context;

	@Before
	public void setUp() throws Exception {
		// The extension keeps its state in statics, for the life of the app's process; each test is a new one.
		AirRuntimeExample.events.clear();
		APKExpansionFiles.extensionContext = null;
		APKDownloaderActivity.patchFile = false;
		APKDownloaderActivity.numUZ = 0;
		APKDownloaderActivity.totalUZ = 0;
		// These six are reached through reflection with setAccessible, unlike the three fields
		// above. The gmobb fields are strings reset to empty, and the others are flags reset to
		// false.
		for (String name : new String[] { "boolUnzip", "unzipLayoutShown", "noerrMain", "noerrPatch", "gmobbMain", "gmobbPatch" }) {
			Field field = APKDownloaderActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, name.startsWith("gmobb") ? "" : (Object) false);
		}
		// A new host activity and context for each test, so startScreen reads only the intent that
		// this test's call started.
		airActivity = Robolectric.setupActivity(Activity.class);
		context = AirRuntimeExample.load(airActivity);
	}

	/** Calls the extension for main version 1 and, when size2 is given, patch version 2, then starts its screen. */
	private APKDownloaderActivity start(String jobb, String size, String mainUnzip, String size2, String patchUnzip) {
		// The ten strings, in order: key, jobb flag, main version 1, main size, main unzip flag,
		// output path (empty with jobb), patch version (2, or empty with no patch), patch size,
		// patch unzip flag, and an empty last one. For example, start("false", "10", "true", "",
		// "false") leaves the patch version and size empty.
		AirRuntimeExample.call(context, "key", jobb, "1", size, mainUnzip, jobb.equals("true") ? "" : "/Android/data/", size2.isEmpty() ? "" : "2", size2, patchUnzip, "");
		return AirRuntimeExample.startScreen(airActivity);
	}

	/** Places an expansion file holding the given entries, and gives its size. */
	private static String obb(String mainOrPatch, String versionCode, String... entries) throws Exception {
		// Each entry is written with its own name as its contents. The size returned is that of
		// the placed copy, so tests that pass it to start find the file in place, while tests that
		// pass "10" get the download screen.
		File zip = File.createTempFile("obb", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				out.write(entry.getBytes("UTF-8"));
			}
		}
		return String.valueOf(AirRuntimeExample.place(mainOrPatch, versionCode, zip.getPath()).length());
	}

	private static File output(String path) {
		// The folder that the "/Android/data/" output path leads to for this package, where
		// unpacked versions are checked.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/air.com.syobe.rage/files/obb/" + path);
	}

	private static void assertComplete(String outputDirMain, String outputDirPatch) {
		// Comparing against a one-element list also proves that COMPLETE was sent exactly once. A
		// directory that isn't used is reported as an empty string.
		assertEquals(Arrays.asList("COMPLETE getExternalStorageDirectory=" + Environment.getExternalStorageDirectory().getAbsolutePath() + "&outputDirMain="
				+ outputDirMain + "&outputDirPatch=" + outputDirPatch + "&packageName=air.com.syobe.rage"), AirRuntimeExample.events);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theRuntimeLoadsTheExtensionAndTheCallStartsTheDownloaderActivity() throws Exception {
		assertTrue(context instanceof APKExpansionFilesExtensionContext);
		AirRuntimeExample.call(context, "key", "false", "1", "10", "true", "/Android/data/", "2", "", "true", "");
		// The call itself starts APKDownloaderActivity from the host activity. patchFile then
		// follows whether the patch size, the eighth string, is empty.
		assertEquals(APKDownloaderActivity.class.getName(), shadowOf(airActivity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(APKDownloaderActivity.patchFile);
		AirRuntimeExample.call(context, "key", "false", "1", "10", "true", "/Android/data/", "2", "20", "true", "");
		assertTrue(APKDownloaderActivity.patchFile);
	}

	@Test
	public void missingFilesShowTheDownloadScreenWithTheServiceState() throws Exception {
		// Size 10 with no file placed makes the main file count as missing, so the download screen
		// stays up and the service reports the licence as refused.
		APKDownloaderActivity screen = start("false", "10", "true", "", "false");
		String unlicensed = screen.getString(R.string.state_failed_unlicensed);
		AirRuntimeExample.runMainLooper(() -> text(screen, R.id.statusText).equals(unlicensed));
		assertEquals(unlicensed, text(screen, R.id.statusText));
		TextView pause = screen.findViewById(R.id.pauseButton);
		// While not downloading, the button offers resume. A click sends a continue request and
		// flips the label at once.
		assertEquals(screen.getString(R.string.text_button_resume), pause.getText().toString());
		pause.performClick();
		assertEquals(screen.getString(R.string.text_button_pause), pause.getText().toString());
		// The service checks the licence again, and refuses again.
		AirRuntimeExample.runMainLooper(() -> pause.getText().toString().equals(screen.getString(R.string.text_button_resume)));
		assertEquals(screen.getString(R.string.text_button_resume), pause.getText().toString());
		// With a download reported as running, the next click becomes a pause request, which the
		// service answers with paused by request.
		screen.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
		pause.performClick();
		String paused = screen.getString(R.string.state_paused_by_request);
		AirRuntimeExample.runMainLooper(() -> text(screen, R.id.statusText).equals(paused));
		assertEquals(paused, text(screen, R.id.statusText));

		// The Wi-Fi button opens the system Wi-Fi settings. The cellular-permission state shows
		// the approval panel, resume over cellular hides it, and back starts the home screen.
		screen.findViewById(R.id.wifiSettingsButton).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
		screen.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.approveCellular).getVisibility());
		screen.findViewById(R.id.resumeOverCellular).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.approveCellular).getVisibility());
		screen.onBackPressed();
		assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void aProgressReportFillsTheDashboard() {
		APKDownloaderActivity screen = start("false", "10", "true", "", "false");
		// As the service reports after a granted licence.
		screen.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
		// Worked numbers: 1023999 of 1024000 is 99.9999%, shown as 99% because it is cut, not
		// rounded. 1024000 / 1048576 is 0.977 MB. 2.048 bytes per ms times 1000 / 1024 gives 2.00
		// KB/s. 3723000 ms is 3723 s, which is 1:02:03.
		screen.onDownloadProgress(new DownloadProgressInfo(1024000, 1023999, 3723000, 2.048f));
		assertEquals("99%", text(screen, R.id.progressAsPercentage));
		assertEquals("0.98MB / 0.98MB", text(screen, R.id.progressAsFraction));
		assertEquals("2.00 KB/s", text(screen, R.id.progressAverageSpeed));
		assertEquals("Time remaining: 1:02:03", text(screen, R.id.progressTimeRemaining));
		ProgressBar bar = screen.findViewById(R.id.progressBar);
		// The bar counts in 256-byte steps: 1024000 / 256 = 4000, and 1023999 / 256 = 3999 once
		// the fraction is dropped.
		assertEquals(4000, bar.getMax());
		assertEquals(3999, bar.getProgress());
	}

	@Test
	public void aCompletedDownloadIsUnpackedOnce() throws Exception {
		APKDownloaderActivity screen = start("false", "10", "true", "", "false");
		// The file is placed only after the screen opened for a missing file, and completion is
		// then reported twice. The single COMPLETE event shows that the second report doesn't
		// unpack again.
		obb("main", "1", "a.txt");
		screen.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		screen.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		AirRuntimeExample.runMainLooper(screen::isFinishing);
		assertComplete(output("main/1/").getPath() + "/", "");
		assertTrue(output("main/1/a.txt").exists());
	}

	@Test
	public void filesInPlaceAreUnpackedIntoTheirVersionFolders() throws Exception {
		// The main zip holds a directory entry, a nested file, a top-level file and "../x", which
		// climbs out of the version folder. The patch zip holds one file.
		String size = obb("main", "1", "d/", "d/a.txt", "b.txt", "../x");
		String size2 = obb("patch", "2", "c.txt");
		APKDownloaderActivity screen = start("false", size, "true", size2, "true");
		AirRuntimeExample.runMainLooper(screen::isFinishing);
		assertTrue(screen.isFinishing());
		assertEquals("3/4", text(screen, R.id.unzip_status));
		assertComplete(output("main/1/").getPath() + "/", output("patch/2/").getPath() + "/");
		assertTrue(output("main/1/d/a.txt").exists() && output("main/1/b.txt").exists() && output("patch/2/c.txt").exists());
		// "../x" resolved from main/1/ would land at main/x, and nothing may be written there.
		assertFalse(output("main/x").exists());
	}

	@Test
	public void anUnpackedVersionIsKeptAndAFileNotToUnpackIsReportedEmpty() throws Exception {
		String size = obb("main", "1", "a.txt");
		String size2 = obb("patch", "2", "c.txt");
		// An existing main/1 folder, even an empty one, counts as already unpacked: it stays
		// empty, yet its path is still reported.
		output("main/1").mkdirs();
		APKDownloaderActivity screen = start("false", size, "true", size2, "false");
		AirRuntimeExample.runMainLooper(screen::isFinishing);
		assertComplete(output("main/1/").getPath() + "/", "");
		assertEquals(0, output("main/1").list().length);
		// The patch is passed with its unzip flag false, so nothing is written for it and its
		// directory is reported empty.
		assertFalse(output("patch/2").exists());
	}

	@Test
	public void anUnpackErrorShowsTheErrorScreen() throws Exception {
		APKDownloaderActivity screen = start("false", "10", "true", "", "false");
		// No main file exists, so the unpack after completion fails. The patch folder made here
		// shows that the failure also removes the output folders.
		output("patch/2").mkdirs();
		screen.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		AirRuntimeExample.runMainLooper(() -> screen.findViewById(R.id.unzipRetryButton) != null);
		assertTrue(text(screen, R.id.unzip_status).startsWith("An error occurred"));
		assertFalse(output("main").exists() || output("patch").exists());
		// Fetched now, because retry takes the unzip layout away, after which the button can no
		// longer be found.
		View close = screen.findViewById(R.id.unzipCloseButton);

		screen.findViewById(R.id.unzipRetryButton).performClick();
		// Retry starts the download service again and removes the unzip layout.
		assertEquals(APKDownloaderService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertNull(screen.findViewById(R.id.unzip_status));
		close.performClick();
		assertNull(APKExpansionFiles.extensionContext);
		assertTrue(screen.isFinishing());
	}

	/** Where the device mounted an expansion file, such as main.1. */
	private String mountedPath(String mainOrPatch) {
		StorageManager storage = (StorageManager) airActivity.getSystemService(Context.STORAGE_SERVICE);
		return storage.getMountedObbPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/air.com.syobe.rage/" + mainOrPatch + ".air.com.syobe.rage.obb") + "/";
	}

	@Test
	public void jobbMountsMainAndPatch() throws Exception {
		String size = obb("main", "1", "a.txt");
		String size2 = obb("patch", "2", "c.txt");
		APKDownloaderActivity screen = start("true", size, "true", size2, "true");
		// With jobb, the status reads "Please wait..." before the looper has run any mount work.
		assertEquals("Please wait...", text(screen, R.id.unzip_status));
		AirRuntimeExample.runMainLooper(screen::isFinishing);
		assertComplete(mountedPath("main.1"), mountedPath("patch.2"));
	}

	@Test
	public void aFileNotToMountCountsAsDone() throws Exception {
		String size = obb("main", "1", "a.txt");
		String size2 = obb("patch", "2", "c.txt");
		// Main is passed with its flag false, so it is skipped but counted as done and reported
		// empty, while patch is mounted.
		APKDownloaderActivity screen = start("true", size, "false", size2, "true");
		AirRuntimeExample.runMainLooper(screen::isFinishing);
		assertComplete("", mountedPath("patch.2"));
	}

	@Test
	public void aMountErrorShowsInTheStatusText() throws Exception {
		APKDownloaderActivity screen = start("true", "10", "true", "", "false");
		// Completion with no file placed leaves nothing to mount, so the error text shows and the
		// screen is still open afterwards.
		screen.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		AirRuntimeExample.runMainLooper(() -> text(screen, R.id.unzip_status).startsWith("ERROR"));
		assertEquals("ERROR_COULD_NOT_MOUNT!!!!", text(screen, R.id.unzip_status));
		assertFalse(screen.isFinishing());
	}
}
