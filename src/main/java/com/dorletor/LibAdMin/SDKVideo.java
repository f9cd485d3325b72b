/*
 * Adapts an MTG reward video handler to VideoAd. onInit reads the MIN_VIDEOID metadata and creates
 * the handler on the context cast to Activity. It then registers a listener that forwards load,
 * click, show and error events to mAdListener, starts loading and calls VideoAdService.start().
 * Readiness is asked of the handler itself through isReady() rather than kept in a local flag. A
 * reward is granted only when the close callback reports a completed view, and
 * VideoAdService.reward() then runs on the UI thread of the activity returned by
 * RUtils.getContext().
 */
package com.dorletor.LibAdMin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import rentebex.ipk.ad.AdListener;
import rentebex.ipk.ad.VideoAd;
import rentebex.ipk.general.RUtils;
import rentebex.ipk.service.VideoAdService;

public class SDKVideo extends VideoAd {

	public SDKVideo(Context context) {
		super(context);
	}

	public SDKVideo(Context context, AdListener adListener) {
		super(context, adListener);
	}

	//视频
	private MTGRewardVideoHandler mMTGRewardVideoHandler;
	
	@Override
	protected void onInit() {
		
		Log.i("KengSDK", "Min视频广告开始初始化，当前视频广告位："+RUtils.getMetaDataKey(mContext, "MIN_VIDEOID"));
		//初始化视频处理对象
		mMTGRewardVideoHandler = new MTGRewardVideoHandler((Activity)mContext, RUtils.getMetaDataKey(mContext, "MIN_VIDEOID"));
	
		//设置监听，处理视频回调
		mMTGRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
			
			@Override
			public void onVideoLoadSuccess(String unitId) {
				Log.i("KengSDK", "Min视频广告加载成功，准备展示：参数："+unitId);
				mAdListener.onDataResuest();
			}
			
			@Override
			public void onVideoLoadFail(String errorMsg) {
				Log.i("KengSDK", "Min视频广告加载失败，失败原因："+errorMsg);
				mAdListener.onError(errorMsg);
			}
			
			@Override
			public void onVideoAdClicked(String unitId) {
				Log.i("KengSDK", "Min视频广告点击，参数："+unitId);
				mAdListener.onClick();
			}
			
			@Override
			public void onShowFail(String errorMsg) {
				Log.i("KengSDK", "Min视频广告展示失败，失败原因："+errorMsg);
				mAdListener.onError(errorMsg);
			}
			
			@Override
			public void onLoadSuccess(String unitId) {
				Log.i("KengSDK", "Min视频广告加载成功，参数："+unitId);
				mAdListener.onDataResuest();
			}
			
			@Override
			public void onAdShow() {
				Log.i("KengSDK", "Min视频广告展示");
				mAdListener.onShow();
			}
			
			@Override
			public void onAdClose(boolean isCompleteView, String RewardName,
					float RewardAmout) {
				Log.i("KengSDK", isCompleteView ? "Min视频广告播放完成，发放奖励" : "Min视频广告未播放完成即关闭，不发放奖励");
				Log.i("KengSDK", "isCompleteView"+isCompleteView+"RewardName"+RewardName+"RewardAmout"+RewardAmout);
				// Closing never calls mAdListener.onDismissed here; an incomplete view simply
				// returns without a reward.
				if (!isCompleteView) {
					return;
				}
				
				((Activity)RUtils.getContext()).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// 增加奖励
						VideoAdService.reward();
					}
				});
			}
		});
		
		//加载视频
		mMTGRewardVideoHandler.load();
		//调用视频服务
		VideoAdService.start();
	}

	@Override
	public boolean show() {
		Log.i("KengSDK", "Min视频广告调起展示接口");
		
		boolean isShow=false;
		//判断是否准备好
		if(mMTGRewardVideoHandler.isReady()){
			Log.i("KengSDK", "Min视频广告接口调起，展示成功");
			mMTGRewardVideoHandler.show("1");
			isShow=true;
		}else{
			Log.i("KengSDK", "Min视频广告接口调起，展示失败");
			//没有准备好则重新加载
			mMTGRewardVideoHandler.load();
			// A false return means nothing is shown now; the load started above reports back later
			// through onVideoLoadSuccess or onVideoLoadFail.
			isShow=false;
		}
		
		return isShow;
	}

	@Override
	public void destroy() {
		//针对广告，不做销毁
	}

	@Override
	public boolean isCanPlay() {
		// Uses the same handler check as show(), so callers can test playability without
		// triggering the reload that a failed show() starts.
		return mMTGRewardVideoHandler.isReady();
	}

}
