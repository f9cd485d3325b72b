// Stand-in for the Mintegral (mintegral msdk) reward video callback interface.
package com.mintegral.msdk.out;

public interface RewardVideoListener {
	void onVideoLoadSuccess(String unitId);
	void onVideoLoadFail(String errorMsg);
	void onVideoAdClicked(String unitId);
	void onShowFail(String errorMsg);
	void onLoadSuccess(String unitId);
	void onAdShow();
	void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);
}
