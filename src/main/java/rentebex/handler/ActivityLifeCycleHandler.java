/*
 * A single shared dispatcher that forwards activity lifecycle callbacks, in registration order, to
 * every module added through addActivityLifeCycle. PublicizesFactory registers lifecycle-aware ads
 * here. Nothing is ever removed, so a module added twice is called twice.
 */
package rentebex.handler;

import android.content.Intent;

import java.util.ArrayList;

import rentebex.interfaces.ActivityLifeCycle;

/**
 * 把游戏Activity的生命周期转给注册的模块
 */
public class ActivityLifeCycleHandler implements ActivityLifeCycle {

	private static ActivityLifeCycleHandler mInstance;

	private ArrayList<ActivityLifeCycle> _list = new ArrayList<ActivityLifeCycle>();

	/**
	 * Created lazily on the first call.
	 */
	public static ActivityLifeCycleHandler getInstance() {
		if (mInstance == null) {
			mInstance = new ActivityLifeCycleHandler();
		}
		return mInstance;
	}

	public void addActivityLifeCycle(ActivityLifeCycle lifeCycle) {
		_list.add(lifeCycle);
	}

	@Override
	public void onResume() {
		// Each callback loops over the list in order; an exception thrown by one module stops the
		// remaining modules from getting that event.
		for (ActivityLifeCycle item : _list) item.onResume();
	}

	@Override
	public void onPause() {
		for (ActivityLifeCycle item : _list) item.onPause();
	}

	@Override
	public void onDestroy() {
		for (ActivityLifeCycle item : _list) item.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		for (ActivityLifeCycle item : _list) item.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ActivityLifeCycle item : _list) item.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() {
		for (ActivityLifeCycle item : _list) item.onStart();
	}

	@Override
	public void onStop() {
		for (ActivityLifeCycle item : _list) item.onStop();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (ActivityLifeCycle item : _list) item.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onRestart() {
		for (ActivityLifeCycle item : _list) item.onRestart();
	}
}
