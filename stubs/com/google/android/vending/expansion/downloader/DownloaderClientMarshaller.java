// Replaces the APK expansion downloader library's DownloaderClientMarshaller: it starts the
// download service, binds the screen to it and hands the service's messages to the screen.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	static final int MSG_ONDOWNLOADPROGRESS = 11;

	/**
	 * Starts the download service. The service checks the licence before any download, so a
	 * licence check is always needed.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent pendingIntent, Class<?> serviceClass) throws NameNotFoundException {
		// Starts the service on every call and ignores the pending intent. The library starts it
		// only when its download records call for a check or a download.
		context.startService(new Intent(context, serviceClass));
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		return new IStub() {
			private boolean bound;

			private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
						client.onDownloadStateChanged(msg.arg1);
					} else if (msg.what == MSG_ONDOWNLOADPROGRESS) {
						client.onDownloadProgress((DownloadProgressInfo) msg.obj);
					}
				}
			});

			private final ServiceConnection connection = new ServiceConnection() {
				public void onServiceConnected(ComponentName name, IBinder service) {
					client.onServiceConnected(new Messenger(service));
				}

				public void onServiceDisconnected(ComponentName name) {
				}
			};

			public Messenger getMessenger() {
				return messenger;
			}

			public void connect(Context c) {
				bound = c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
			}

			public void disconnect(Context c) {
				if (bound) {
					c.unbindService(connection);
					bound = false;
				}
			}
		};
	}
}
