// Replaces the APK expansion downloader library's DownloaderService, the service that an app's
// download service extends. It answers the screen's requests and tells the screen its state.
// Before any download it checks the licence with the app's public key; the licence server can't
// be had here, so its stand-in, licenseServerAllows, refuses every key and no download starts.
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public abstract class DownloaderService extends Service {
	private int mState = IDownloaderClient.STATE_IDLE;
	private int mFlags;
	private Messenger mClient;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
				setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
				checkLicense();
				break;
			case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
				// Stored and never read here. The library's service uses them to decide whether it
				// may download over a cellular network.
				mFlags = msg.arg1;
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				mClient = msg.replyTo;
				setState(mState);
				break;
			}
		}
	});

	/** The app's public key, which the licence check is made with. */
	public abstract String getPublicKey();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		checkLicense();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	private void checkLicense() {
		if (!licenseServerAllows(getPublicKey())) {
			setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
		}
	}

	/** Stand-in for the licence server, which can't be reached from here: it refuses every key. */
	private static boolean licenseServerAllows(String publicKey) {
		return false;
	}

	private void setState(int state) {
		mState = state;
		if (mClient != null) {
			try {
				mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
