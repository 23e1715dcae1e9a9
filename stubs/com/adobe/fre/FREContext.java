// Stand-in for the AIR runtime's FREContext: the extension's context, which lists its functions,
// reaches the AIR app's activity and sends status events to ActionScript.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
	/** The runtime's side: receives each status event. */
	public interface StatusEventListener {
		void onStatusEvent(String code, String level);
	}

	private Activity activity;
	private StatusEventListener statusEventListener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/** The runtime's side: gives the context the AIR app's activity and a receiver for its status events. */
	public void attach(Activity activity, StatusEventListener statusEventListener) {
		this.activity = activity;
		this.statusEventListener = statusEventListener;
	}

	public Activity getActivity() {
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		// Delivers at once on the caller's thread, unlike AIR, which queues the event for
		// ActionScript.
		statusEventListener.onStatusEvent(code, level);
	}
}
