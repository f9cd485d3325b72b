/*
 * Runs the app from StartupPageActivity to GameActivity as a user would. run grants any permission
 * request, builds each activity the app starts, and skips the start video after three seconds or
 * clicks through the guide pages. Afterwards it opens any further screens the game starts. screens
 * cuts the list of reached activities at the game, so the tests compare only the start sequence.
 * screen and texts print every visible text, and that of a showing dialog, to standard output. The
 * flags for the video and the guide pages are kept in SharedObject, so a second run in the same
 * test goes straight to the game.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorletor.keng5.GameActivity;
import com.selrovan.usersdk.ui.YYHLoginActivity;
import com.selrovan.usersdk.utils.ResourceUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import rentebex.activitys.IntroductoryPagesActivity;
import rentebex.activitys.StartupPageActivity;
import rentebex.activitys.VideoStartActivity;
import rentebex.baseframe.kengsdk.R;
import rentebex.utils.SharedObject;
import testsupport.StubServers;

/**
 * The start command (mvn -q test -Dtest=StartApp) and the test of the start flow: the app from its launcher
 * through the permission request, the start ad, the start video or guide pages to the game activity,
 * printing each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@BeforeClass
	public static void servers() {
		// The sign-in server is started on port 443, and only when its source file exists.
		StubServers.start("KengServer", 18090);
		if (new File("stubs/SignInServer.java").exists()) {
			StubServers.start("SignInServer", 443);
		}
	}

	@Test
	public void launcherToGame() throws Exception {
		assertEquals(Arrays.asList(StartupPageActivity.class, VideoStartActivity.class, GameActivity.class), screens(run()));
		// After the video has been shown, k_show_startvideo holds "showed", and the second run
		// below skips the video.
		assertEquals("showed", SharedObject.getString("k_show_startvideo"));
		// the next start plays no video
		assertEquals(Arrays.asList(StartupPageActivity.class, GameActivity.class), screens(run()));
	}

	@Test
	public void withoutStartVideoTheGuidePagesShowOnce() throws Exception {
		// Sets the KENG_ISSHOWVIDEO meta-data in the app's own package info to "close" before the
		// start, so the flow shows the guide pages instead of the video.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putString("KENG_ISSHOWVIDEO", "close");
		assertEquals(Arrays.asList(StartupPageActivity.class, IntroductoryPagesActivity.class, GameActivity.class), screens(run()));
		assertEquals("showed", SharedObject.getString("k_show_introductorypages"));
		assertEquals(Arrays.asList(StartupPageActivity.class, GameActivity.class), screens(run()));
	}

	/** The example game's buttons: login, then the account centre, which asks for a login first. */
	@Test
	public void gameOpensLoginAndAccountCentre() throws Exception {
		List<Activity> reached = run();
		// The game is the last of the screens up to GameActivity; screens the game opened
		// afterwards are not counted.
		Activity game = reached.get(screens(reached).size() - 1);
		// Both buttons must start the account SDK's login screen with its login view shown.
		for (int button : new int[] {R.id.keng5_login, R.id.keng5_account_center}) {
			game.findViewById(button).performClick();
			Intent login = nextStarted();
			assertEquals(YYHLoginActivity.class.getName(), login.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(YYHLoginActivity.class, login).setup().get();
			screen(screen);
			assertFalse(screen.isFinishing());
			assertTrue(screen.findViewById(ResourceUtils.getIdResId(screen, "login")).isShown());
		}
	}

	/** Starts the launcher and follows the app to the game activity; answers the screens reached. */
	static List<Activity> run() throws Exception {
		List<Activity> reached = new ArrayList<Activity>();
		Activity activity = Robolectric.buildActivity(StartupPageActivity.class).setup().get();
		reached.add(activity);
		screen(activity);
		// Only the last permission request is answered. All of its permissions are granted in the
		// shadow application and then passed to onRequestPermissionsResult as granted.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request != null) {
			System.out.println("  asks for " + Arrays.toString(request.requestedPermissions) + ": granted");
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			int[] results = new int[request.requestedPermissions.length];
			Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}
		// Each screen is built from the intent the previous one started, until the game is
		// reached; nextStarted fails after 30 s if no intent comes.
		while (!(activity instanceof GameActivity)) {
			Intent next = nextStarted();
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			reached.add(activity);
			screen(activity);
			if (activity instanceof VideoStartActivity) {
				// Runs three seconds of main-looper time so the video screen shows its skip view
				// before the click.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
				screen(activity);
				TextView skip = (TextView) activity.findViewById(R.id.keng_videoskip);
				System.out.println("  clicks " + skip.getText());
				skip.performClick();
			} else if (activity instanceof IntroductoryPagesActivity) {
				// Next is clicked until the guide activity finishes, and the screen is printed
				// after each click that leaves it open.
				while (!activity.isFinishing()) {
					TextView button = (TextView) activity.findViewById(R.id.rentebex_intro_next);
					System.out.println("  clicks " + button.getText());
					button.performClick();
					if (!activity.isFinishing()) {
						screen(activity);
					}
				}
			}
		}
		// screens the game opens at its start (e.g. the account SDK's splash), each given time to close
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent more;
		// Intents without a component are skipped. Each screen opened gets four seconds of looper
		// time and is then printed as closing or staying open.
		while ((more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (more.getComponent() == null) {
				continue;
			}
			Activity opened = Robolectric.buildActivity(Class.forName(more.getComponent().getClassName()).asSubclass(Activity.class), more).setup().get();
			reached.add(opened);
			screen(opened);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			System.out.println(opened.isFinishing() ? "  closes" : "  stays open");
		}
		return reached;
	}

	/** The classes of the screens reached, up to the game activity. */
	static List<Class<?>> screens(List<Activity> reached) {
		// Stops at the first GameActivity, so screens opened by the game are left out.
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Activity activity : reached) {
			classes.add(activity.getClass());
			if (activity instanceof GameActivity) {
				break;
			}
		}
		return classes;
	}

	/** The next activity the app starts, idling the main looper (and waiting for the backend) meanwhile. */
	static Intent nextStarted() throws Exception {
		// The paused main looper runs only when it is idled, so it is advanced 100 ms at a time,
		// with a short real sleep for answers from other threads. Intents without a component are
		// dropped.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) {
				return intent;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no next screen");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Prints the activity and the texts it shows, and those of a dialog over it. */
	static void screen(Activity activity) {
		// Texts are collected from the decor view, so those outside the content view are included
		// too.
		System.out.println("[screen] " + activity.getClass().getName() + " " + texts(activity.getWindow().getDecorView()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is printed, and only while it still shows.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  [dialog] " + texts(dialog.getWindow().getDecorView()));
		}
	}

	static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE is skipped together with all its children, and an empty
		// TextView adds nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
