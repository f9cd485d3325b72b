// Stand-in for the Mintegral (mintegral msdk) reward video: a load succeeds on the main looper (no network);
// showing a ready video runs it through to the end on the main looper (show, then close as fully watched),
// unless a test's own call has the user close the next one before its end.
package com.mintegral.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MTGRewardVideoHandler {

	private final String unitId;
	private RewardVideoListener listener;
	private boolean ready;
	private static boolean closeNextBeforeEnd;

	public static void closeNextBeforeEndForTest() {
		closeNextBeforeEnd = true;
	}

	public MTGRewardVideoHandler(Activity activity, String unitId) {
		this.unitId = unitId;
	}

	public void setRewardVideoListener(RewardVideoListener listener) {
		this.listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (unitId == null) {
					listener.onVideoLoadFail("no unit id");
					return;
				}
				ready = true;
				listener.onLoadSuccess(unitId);
				listener.onVideoLoadSuccess(unitId);
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void show(final String rewardId) {
		if (!ready) {
			listener.onShowFail("not ready");
			return;
		}
		ready = false;
		final boolean complete = !closeNextBeforeEnd;
		closeNextBeforeEnd = false;
		// No video plays and the activity goes unused; show and close arrive together, with a
		// reward named after rewardId and amount 1.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdShow();
				listener.onAdClose(complete, "reward " + rewardId, 1);
			}
		});
	}
}
