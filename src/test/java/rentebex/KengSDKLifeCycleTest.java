/*
 * Tests KengSDK's plug-in handling and its notch check under Robolectric. The first test gives
 * PluginHandler a config that names one Probe and one class that cannot be found. It then checks
 * that initCore creates the Probe, that calls and the game's lifecycle methods reach it in order,
 * and that the unknown name does not stop the rest. The second test sets a system feature in the
 * shadow package manager and checks isNotch after a new init.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rentebex.config.PluginConfig;
import rentebex.core.KengSDK;
import rentebex.handler.PluginHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.listeners.CommonCallListener;
import rentebex.modules.Plugin;
import testsupport.MainLooper;
import testsupport.StubServers;

/** Plug-ins from the plug-in config, lifecycle calls reaching them, the notch. */
@RunWith(RobolectricTestRunner.class)
public class KengSDKLifeCycleTest {

	/**
	 * Filled by Probe, in the order the SDK calls it.
	 */
	static final List<String> calls = new ArrayList<>();

	/**
	 * Only init, call, resume, pause and activity results are recorded; the other lifecycle
	 * methods do nothing.
	 */
	public static class Probe extends Plugin implements ActivityLifeCycle {
		@Override public void onInit(CommonCallListener l) { calls.add("init"); }
		@Override public void call(String name, String... params) { calls.add(name + Arrays.toString(params)); }
		@Override public void onResume() { calls.add("resume"); }
		@Override public void onPause() { calls.add("pause"); }
		@Override public void onDestroy() { }
		@Override public void onNewIntent(Intent intent) { }
		@Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode); }
		@Override public void onStart() { }
		@Override public void onStop() { }
		@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
		@Override public void onRestart() { }
	}

	@BeforeClass
	public static void server() {
		StubServers.start("KengServer", 18090);
	}

	@Test
	public void configuredPluginsAreCalledAndGetTheGamesLifecycle() throws Exception {
		calls.clear();
		KengTestSupport.waitForOnline();
		KengSDK sdk = KengSDK.init(Robolectric.buildActivity(Activity.class).setup().get());
		// The anonymous config replaces the handler's own before initCore, which reads the plug-in
		// names from it.
		PluginHandler.getInstance().config = new PluginConfig("rentebex_plugin.json") {
			@Override public String[] getPluginNames() { return new String[] {"probe", "missing"}; }
			@Override public String getPluginClassName(String name) {
				return "probe".equals(name) ? Probe.class.getName() : "rentebex.NoSuchPlugin";
			}
		};
		sdk.initCore();
		// The name and parameters reach the plug-in unchanged, as the recorded "test[...]" entry
		// shows.
		sdk.getPlugin().call("test", "测试", "参数2");
		sdk.onResume();
		sdk.onPause();
		sdk.onActivityResult(9, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("init", "test[测试, 参数2]", "resume", "pause", "result 9"), calls);
	}

	@Test
	public void notchIsToldFromTheDevice() {
		KengSDK sdk = KengSDK.init(Robolectric.buildActivity(Activity.class).setup().get());
		// No notch feature is declared yet, so isNotch is false.
		assertFalse(sdk.isNotch());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
		KengSDK.init(Robolectric.buildActivity(Activity.class).setup().get());
		// The result is read through the first sdk reference, so the value set by the second init
		// is visible through it.
		assertTrue(sdk.isNotch());
	}
}
