/*
 * Shows a fixed series of intro pages one at a time, with a single button. The button advances
 * mPage from 1 to PAGE_COUNT, and showPage redraws the text and the button label from it. On the
 * last page, the click saves a flag that the intro was seen, closes this page and starts the game
 * activity named in the manifest meta-data.
 */
package rentebex.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import rentebex.baseframe.kengsdk.R;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 首次启动的引导页，看完后记住并进入游戏
 */
public class IntroductoryPagesActivity extends KengBaseActivity {

	private static final int PAGE_COUNT = 3;

	private int mPage = 1;
	private TextView mText;
	private Button mNext;

	/**
	 * 打开游戏主Activity（KENG_ACTIVITY配置的类名）
	 */
	public static void runActivity(String className) {
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
		// flag is added only in that case; a missing class is logged and nothing starts.
		Context context = Utils.getContext();
		try {
			Intent intent = new Intent(context, Class.forName(className));
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (ClassNotFoundException e) {
			ZLog.error("游戏主Activity不存在：" + className);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rentebex_introductory);
		hideBottomUIMenu();
		mText = (TextView) findViewById(R.id.rentebex_intro_text);
		mNext = (Button) findViewById(R.id.rentebex_intro_next);
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With PAGE_COUNT 3, clicks on pages 1 and 2 advance the page; the click on page 3
				// saves the flag, closes this page and opens the game.
				if (mPage < PAGE_COUNT) {
					mPage++;
					showPage();
				} else {
					SharedObject.updateKey("k_show_introductorypages", "showed");
					finish();
					runActivity(Utils.getMetaDataKey("KENG_ACTIVITY"));
				}
			}
		});
		showPage();
	}

	private void showPage() {
		mText.setText(getString(R.string.rentebex_intro_page, mPage, PAGE_COUNT));
		// Only the last page shows the start label instead of the next label.
		mNext.setText(mPage < PAGE_COUNT ? R.string.rentebex_intro_next : R.string.rentebex_intro_start);
	}
}
