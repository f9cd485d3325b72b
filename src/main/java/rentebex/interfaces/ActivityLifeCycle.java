/*
 * Callbacks matching the Activity lifecycle that a host Activity can forward to a component,
 * including activity-result and permission-result callbacks.
 */
package rentebex.interfaces;

import android.content.Intent;

/**
 * Activity生命周期
 */
public interface ActivityLifeCycle {

	void onResume();

	void onPause();

	void onDestroy();

	void onNewIntent(Intent intent);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onStart();

	void onStop();

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	void onRestart();
}
