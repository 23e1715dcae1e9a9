// Stand-in for the device's OBB mounting, the storage service behind StorageManager, which
// Robolectric doesn't do: a Robolectric shadow, registered in robolectric.properties. A file that
// exists mounts on a folder of its own; the listener hears the result on the main looper.
package shadows;

import android.os.Handler;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Android, this ignores the key, and the folder that getMountedObbPath returns under the
 * temp directory is never created.
 */
@Implements(StorageManager.class)
public class ShadowObbStorageManager extends ShadowStorageManager {
	private final Map<String, String> mountedObbPaths = new HashMap<String, String>();

	@Implementation
	protected boolean mountObb(final String rawPath, String key, final OnObbStateChangeListener listener) {
		final int state;
		if (!new File(rawPath).exists()) {
			state = OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT;
		} else if (mountedObbPaths.containsKey(rawPath)) {
			state = OnObbStateChangeListener.ERROR_ALREADY_MOUNTED;
		} else {
			mountedObbPaths.put(rawPath, new File(System.getProperty("java.io.tmpdir"), "obb/" + new File(rawPath).getName()).getPath());
			state = OnObbStateChangeListener.MOUNTED;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onObbStateChange(rawPath, state);
			}
		});
		return true;
	}

	@Implementation
	protected String getMountedObbPath(String rawPath) {
		return mountedObbPaths.get(rawPath);
	}
}
