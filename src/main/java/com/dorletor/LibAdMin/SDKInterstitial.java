/*
 * Wraps an MTG interstitial video handler as an Ad. onInit reads the unit id from the MIN_INTERID
 * metadata, builds the handler on the context cast to Activity, registers a listener that forwards
 * SDK callbacks to mAdListener, and starts the first load. The isInterLoad flag is set only by the
 * video-load callbacks and gates show(). Each show attempt clears the flag, so every ad needs a
 * fresh onVideoLoadSuccess before it can be shown again.
 */
package com.dorletor.LibAdMin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

import rentebex.ipk.ad.Ad;
import rentebex.ipk.ad.AdListener;
import rentebex.ipk.general.RUtils;

public class SDKInterstitial extends Ad {

	public SDKInterstitial(Context context) {
		super(context);
	}

	public SDKInterstitial(Context context, AdListener adListener) {
		super(context, adListener);
	}

	//插屏
	private MTGInterstitialVideoHandler mMtgInterstitalVideoHandler;
	//当前插屏广告是否加载好
	private boolean isInterLoad;
	
	@Override
	protected void onInit() {

		// Reset before the handler exists so show() refuses to display until a load callback
		// reports success.
		isInterLoad=false;
		
		Log.i("KengSDK", "Min插屏广告开始初始化，当前插屏广告位："+RUtils.getMetaDataKey(mContext, "MIN_INTERID"));
		//初始化插屏处理对象
		mMtgInterstitalVideoHandler = new MTGInterstitialVideoHandler((Activity)mContext, RUtils.getMetaDataKey(mContext, "MIN_INTERID"));
	
		//设置监听，处理插屏回调
		mMtgInterstitalVideoHandler.setRewardVideoListener(new InterstitialVideoListener() {
			
			@Override
			public void onVideoLoadSuccess(String unitId) {
				Log.i("KengSDK", "Min插屏广告加载成功，准备展示");
				mAdListener.onDataResuest();
				
				// Only this callback marks the ad showable; onLoadSuccess below notifies the
				// listener but leaves isInterLoad unchanged.
				isInterLoad=true;
			}
			
			@Override
			public void onVideoLoadFail(String errorMsg) {
				Log.i("KengSDK", "Min插屏广告加载失败，失败原因："+errorMsg);
				mAdListener.onError(errorMsg);
				
				isInterLoad=false;
			}
			
			@Override
			public void onVideoAdClicked(String unitId) {
				Log.i("KengSDK", "Min插屏广告点击");
				mAdListener.onClick();
			}
			
			@Override
			public void onShowFail(String errorMsg) {
				Log.i("KengSDK", "Min插屏广告展示失败，失败原因："+errorMsg);
				mAdListener.onError(errorMsg);
			}
			
			@Override
			public void onLoadSuccess(String unitId) {
				Log.i("KengSDK", "Min插屏广告加载成功");
				mAdListener.onDataResuest();
			}
			
			@Override
			public void onAdShow() {
				Log.i("KengSDK", "Min插屏广告展示成功");
				mAdListener.onShow();
			}
			
			@Override
			public void onAdClose(boolean isCompleteView) {
				Log.i("KengSDK", "Min插屏广告关闭");
				mAdListener.onDismissed();
			}
		});
		
		mMtgInterstitalVideoHandler.load();
	}

	@Override
	public boolean show() {
		Log.i("KengSDK", "Min插屏广告调起展示接口");
		
		boolean isShow=false;
		// Consumes the loaded ad: the flag is cleared after show, so a second call before the next
		// onVideoLoadSuccess takes the reload branch and returns false.
		if(isInterLoad){
			Log.i("KengSDK", "Min插屏广告接口调起，展示成功");
			mMtgInterstitalVideoHandler.show();
			isShow=true;
			isInterLoad=false;
		}else{
			Log.i("KengSDK", "Min插屏广告接口调起，展示失败");
			//没有准备好则重新加载
			mMtgInterstitalVideoHandler.load();
			// Stays false until the reload's onVideoLoadSuccess fires, because the method returns
			// false without waiting for the load.
			isInterLoad=false;
		}
		
		return isShow;
	}

	@Override
	public void destroy() {
		//针对广告，不做销毁
	}

}
