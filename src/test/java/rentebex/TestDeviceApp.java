/*
 * Creates android.rentebex.debug.test in external storage before ZAppliction.onCreate runs; if the
 * file cannot be created, the start fails with IllegalStateException.
 */
package rentebex;

import android.os.Environment;

import java.io.File;

import rentebex.activitys.ZAppliction;

/** The app on a test device: the file android.rentebex.debug.test exists before the app starts. */
public class TestDeviceApp extends ZAppliction {

	@Override
	public void onCreate() {
		try {
			new File(Environment.getExternalStorageDirectory(), "android.rentebex.debug.test").createNewFile();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
