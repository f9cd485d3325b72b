/*
 * Plays the game's side for the plug-in tests. startGame resets static state that a new process
 * would start without, builds a plain activity and registers listeners that append fixed words to
 * the shared events list. It calls initCore only after that. panel and edit drive the debug
 * dialogs by resource id, started drains the application's queue of started activities, and find
 * searches a view tree depth first.
 */
package lib.core;

import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLooper.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rentebex.activitys.DebugAlertDialog;
import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.factorys.PublicizesFactory;
import rentebex.handler.OnlineHandler;
import rentebex.listeners.AdListener;
import rentebex.listeners.VideoAdListener;
import testsupport.StubServers;

/** The game's part for the plug-in tests: KengSDK started on an activity, every event the game hears kept in order. */
public final class PluginTestSupport {

	/**
	 * Shared by all tests and cleared only in startGame; tests compare it with an ordered list, so
	 * order and duplicates matter.
	 */
	public static final List<String> events = new ArrayList<>();
	/**
	 * The activity from the latest startGame; panel and the tests that look for ad views in its
	 * window need startGame to have run.
	 */
	public static Activity game;

	/** As a new process would: the factories keep the plug-ins they made in statics, which outlive a Robolectric test. */
	public static KengSDK startGame() throws Exception {
		// Called each time, so the KengServer is up whichever test class runs first.
		StubServers.start("KengServer", 18090);
		((Map<?, ?>) field(PublicizesFactory.class, "_admap").get(null)).clear();
		events.clear();
		// KengSDK.init is called only once OnlineHandler holds the online document.
		waitFor(() -> OnlineHandler.getInstance().getDocument() != null);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		KengSDK sdk = KengSDK.init(game);
		KengSDKEvents.setAdListener(new AdListener() {
			@Override public void onShow() { events.add("show"); }
			@Override public void onError(int code, String msg) { events.add("error"); }
			@Override public void onClick() { events.add("click"); }
			@Override public void onClose() { events.add("close"); }
		});
		KengSDKEvents.setVideoAdListener(new VideoAdListener() {
			@Override public void onShow() { events.add("video show"); }
			@Override public void onReward() { events.add("reward"); }
			@Override public void onError(int code, String msg) { events.add("video error"); }
		});
		KengSDKEvents.setPayListener((success, payId) -> events.add("pay " + payId + " " + success));
		// initCore runs after the listeners are set, so events raised while the plug-ins
		// initialise are already recorded.
		sdk.initCore();
		// Idling runs posted main-thread work before the caller's first check.
		shadowOf(Looper.getMainLooper()).idle();
		return sdk;
	}

	/** The debug panel of a test device, opened as its floating ball opens it. */
	public static Dialog panel() {
		// The panel is built on game, so startGame must run first.
		new DebugAlertDialog(game).builder(R.layout.rentebex_debug_dialog).show();
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a panel button whose input dialog asks for text, types it and confirms. */
	public static void edit(Dialog panel, int button, String text) {
		panel.findViewById(button).performClick();
		// The latest dialog after the click is taken to be the input dialog that the button
		// opened.
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.rentebex_dialog_edit)).setText(text);
		input.findViewById(R.id.rentebex_dialog_sure).performClick();
	}

	static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		// setAccessible lets tests read and write private fields such as _admap and _document.
		f.setAccessible(true);
		return f;
	}

	/** The class names of the activities started since the last call. */
	public static List<String> started() {
		List<String> names = new ArrayList<>();
		Intent next;
		// getNextStartedActivity removes each intent it returns, so the loop empties the queue and
		// the next call lists only later starts.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			names.add(next.getComponent().getClassName());
		}
		return names;
	}

	/** The first view of the type under root whose text starts with text (any text if null). */
	public static <T extends View> T find(View root, Class<T> type, String text) {
		// A non-null text needs type to be TextView or a subclass, because the match casts root to
		// TextView; the root is checked before its children, so the outermost match wins.
		if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().startsWith(text))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			// Children are searched in order and depth first, and the first match ends the search.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
