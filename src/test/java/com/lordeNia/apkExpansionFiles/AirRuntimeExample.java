/*
 * Plays the host's side of the extension, both for the tests and as a runnable example. load reads
 * the initializer class out of extension.xml, builds it, and attaches its context to a host
 * activity with a listener that records status events. call wraps strings as FREObjects and
 * invokes APKExpansionFiles, and startScreen then launches the activity that call asked for, bound
 * to a service instance it sets up. runMainLooper drives queued work until a condition holds, and
 * place puts expansion files where the extension looks. events is static and shared by every
 * caller, so tests clear it before each run.
 */
package com.lordeNia.apkExpansionFiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.welnora.expansion.downloader.APKDownloaderActivity;
import com.welnora.expansion.downloader.APKDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the AIR runtime's part, with Robolectric as the Android host: loads the extension that
 * extension.xml names, calls "APKExpansionFiles" with ten strings and runs the screen that it starts.
 * mvn -q test -Dtest=AirRuntimeExample -Dargs="key,false,1,<size>,true,/Android/data/,,,false," -Dmain=main.zip
 */
@RunWith(RobolectricTestRunner.class)
public class AirRuntimeExample {
	/** Each status event, as "code level". */
	static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	/** Creates the initializer that extension.xml names, as the runtime does, and a context of it. */
	static FREContext load(Activity airActivity) throws Exception {
		// Read relative to the working directory, so the folder holding extension.xml must be the
		// one the tests run from.
		String descriptor = new String(Files.readAllBytes(Paths.get("extension.xml")), "UTF-8");
		// (?s) lets .* span line breaks. The greedy .* before the tag makes the last initializer
		// win, and with no tag the whole text stays, so Class.forName throws.
		String initializer = descriptor.replaceAll("(?s).*<initializer>(.*)</initializer>.*", "$1");
		// The initializer needs a public no-argument constructor.
		FREExtension extension = (FREExtension) Class.forName(initializer).getConstructor().newInstance();
		extension.initialize();
		FREContext context = extension.createContext("");
		// Each event is recorded as "code level", the form that assertComplete compares against.
		context.attach(airActivity, (code, level) -> events.add(code + " " + level));
		return context;
	}

	static void call(FREContext context, String... args) {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = FREObject.newObject(args[i]);
		}
		// The function's result is dropped. A context without this name gives null here, and the
		// call then throws NullPointerException.
		context.getFunctions().get("APKExpansionFiles").call(context, objects);
	}

	/** Android's part: starts the activity that the call asked for, with the download service bound to it. */
	static APKDownloaderActivity startScreen(Activity airActivity) {
		Application app = RuntimeEnvironment.getApplication();
		// The service is created first and its binder registered, so the screen's bindService
		// during setup connects to this instance.
		APKDownloaderService service = Robolectric.setupService(APKDownloaderService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, APKDownloaderService.class), service.onBind(null));
		Intent intent = shadowOf(airActivity).getNextStartedActivity();
		// The screen gets the exact intent the call started, extras included, and is run through
		// create, start and resume.
		APKDownloaderActivity screen = Robolectric.buildActivity(APKDownloaderActivity.class, intent).setup().get();
		// Under Robolectric, startService only records the intent. Each recorded intent is
		// delivered here by hand, which runs the service's licence check.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			service.onStartCommand(started, 0, 1);
		}
		return screen;
	}

	/** Runs the main looper until done, or until a few seconds pass. */
	static void runMainLooper(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms for up to 5 s. A timeout doesn't fail here, so callers assert
		// afterwards.
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle after the condition holds runs tasks posted during the last pass.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Puts a file where Google Play delivers expansion files. */
	static File place(String mainOrPatch, String versionCode, String from) throws Exception {
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		// For example, main version 1 gives Android/obb/<package>/main.1.<package>.obb.
		File to = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName + "/" + mainOrPatch + "." + versionCode + "." + packageName + ".obb");
		to.getParentFile().mkdirs();
		// REPLACE_EXISTING lets a test place the same name twice.
		Files.copy(Paths.get(from), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return to;
	}

	@Test
	public void run() throws Exception {
		// The -1 limit keeps trailing empty fields, so the default gives ten strings, the last one
		// empty.
		String[] args = System.getProperty("args", "key,false,1,0,true,/Android/data/,,,false,").split(",", -1);
		if (System.getProperty("main") != null) {
			// args[2] is the main version and args[6] the patch version, in the call's order.
			place("main", args[2], System.getProperty("main"));
		}
		if (System.getProperty("patch") != null) {
			place("patch", args[6], System.getProperty("patch"));
		}
		Activity airActivity = Robolectric.setupActivity(Activity.class);
		call(load(airActivity), args);
		APKDownloaderActivity screen = startScreen(airActivity);
		runMainLooper(screen::isFinishing);
		events.forEach(System.out::println);
		printTexts(screen.getWindow().getDecorView());
		// args[5] is joined with no separator, so it must begin with a slash.
		File output = new File(Environment.getExternalStorageDirectory() + args[5]);
		if (output.exists()) {
			Files.walk(output.toPath()).forEach(System.out::println);
		}
	}

	private static void printTexts(View view) {
		// isShown also checks every ancestor, so text inside a hidden group is skipped. Buttons
		// are TextViews, so their labels print.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("screen: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
