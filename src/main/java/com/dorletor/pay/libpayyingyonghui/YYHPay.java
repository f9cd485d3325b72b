/*
 * Integrates the YYH payment SDK as a Pay channel. onInit builds a static CPInfo from manifest
 * metadata, initialises the SDK, sets the orientation, schedules the splash 3000 ms later and
 * registers YingYongHui as the mandatory pay string. pay() is a two-call protocol that shares _id
 * and _other. The first call opens PayActivity with a random value, and a later call whose payID
 * equals that value builds PayParams and starts the SDK payment, reporting to mOnPayListener.
 */
package com.dorletor.pay.libpayyingyonghui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.selrovan.usersdk.model.Account;
import com.yyh.sdk.AccountCallback;
import com.yyh.sdk.CPInfo;
import com.yyh.sdk.PayParams;
import com.yyh.sdk.PayResultCallback;
import com.yyh.sdk.YYHSDKAPI;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.ipk.agent.activity.PayActivity;
import rentebex.ipk.general.RUtils;
import rentebex.ipk.pay.OnPayListener;
import rentebex.ipk.pay.Pay;
import rentebex.ipk.pay.PayCodeManager;
import rentebex.ipk.pay.PayOrderIDManager;
import rentebex.ipk.pay.manager.PayManager;

public class YYHPay extends Pay {

	/**
	 * Static, so every instance shares the last CPInfo built by initSDK; the delayed splash reads
	 * its orientation field.
	 */
	private static CPInfo mCpInfo;
	private int _id=0;
	private int _other;
	
	public YYHPay(Context context, OnPayListener listener) {
		super(context, listener);
	}

	@Override
	protected void onInit() {
		Log.i("KengSDK", "初始化应用汇支付SDK开始");
		
		initSDK();

		// -404 marks no pending selection, so a first pay call takes step one unless its pay id is
		// itself -404.
		_other=-404;
		
		Log.i("KengSDK", "应用汇展示启动页和登录页，当前活动"+RUtils.getContext());
		// 应用汇方向值：0 横屏，1 竖屏
		if(RUtils.getIsLandScape()){
			mCpInfo.orientation=0;
		}else{
			mCpInfo.orientation=1;
		}
		
		
		
		// The runnable reads RUtils.getContext() when it runs, not when it is posted.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				YYHSDKAPI.startSplash((Activity)RUtils.getContext(), mCpInfo.orientation, 3000);
			}
		}, 3000);
		
		//设置应用汇支付方式
		PayManager.getInstance().setMandatoryPayString("YingYongHui");
		
	}

	@Override
	public int getPayChannel() {
		return 0;
	}

	/**
	 * Step one sets _other to (int)(payID + 9999*random). For example, payID 3 with random 0.5
	 * gives (int)5002.5 = 5002. A later call with 5002 then runs step two for id 3. _other is not
	 * reset afterwards, so repeating 5002 pays again.
	 */
	@Override
	public void pay(int payID) {
		//分两步，先弹出支付列表，选定后再调用正常支付
		if(_other!=payID){
			//第一步，保存支付点
			_id=payID;
			//生成订单号
			_other=(int)(payID+9999*Math.random());
			
			//启动支付列表接口，通过回调再调起正常支付接口
			PayActivity.start(mContext, _id, _other, "YingYongHui", "网银支付");
		}else{
			//第二步，调起正常支付接口
			
			
			//获取游戏支付点
			JSONObject jsonObject=PayCodeManager.getObjectPayCode("Oppo", _id);
			//获取第三方平台支付点
			int code= Integer.valueOf(PayCodeManager.getStringPayCode("YingYongHui", _id));
			
			//构造支付参数
			PayParams params = new PayParams();
			//生成订单号
			String ddID=_id+"B"+RUtils.getDeviceId(mContext)+new Date().getTime();
			PayCodeManager.getStringPayCode("YingYongHui", _id);
			//设置相关值
			try {
				// Name and amount come from the "Oppo" entry and the wares id from "YingYongHui".
				// Price uses integer division, so 1999 becomes 19. On a JSON error the payment
				// still starts with the fields built so far.
				params.buildWaresid(code)
				.buildWaresName(jsonObject.getString("productName"))
				.buildCporderid(ddID)
				.buildPrice(jsonObject.getInt("amount")/100)
				.buildCpprivateinfo(PayOrderIDManager.getOrderID());
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("KengSDK", "生成params失败，失败原因："+e.getMessage());
			}
			
			Log.i("KengSDK", "payid:"+code+",DDID:"+ddID);
			Log.i("KengSDK", "params:"+params.getPayString(RUtils.getContext()));
			// 进行支付
			YYHSDKAPI.startPay((Activity) RUtils.getContext(), params, new PayResultCallback() {

				@Override
				public void onPaySuccess(int resultCode, String resultInfo) {
					Log.i("KengSDK", "应用汇支付成功："+resultCode+resultInfo);
					// Both callbacks report the saved _id, not the random selection value.
					mOnPayListener.onPostPay(true, _id);
				}

				@Override
				public void onPayFaild(int resultCode, String resultInfo) {
					Log.i("KengSDK", "应用汇支付失败，错误代码："+resultCode+"错误原因："+resultInfo);
					mOnPayListener.onPostPay(false, _id);
				}
			});
		}
	}

	@Override
	public void query(int payID) {

	}

	@Override
	public void destroy() {
	}
	
	public void initSDK(){
		mCpInfo= new CPInfo();
		// 配置是否需要账号系统
        mCpInfo.needAccount = false;
        // 设置CP参数
        mCpInfo.appid = RUtils.getMetaDataKey(mContext, "YYH_APPID");
        mCpInfo.privateKey = RUtils.getMetaDataKey(mContext, "YYH_PRIVATEKEY");
        mCpInfo.publicKey = RUtils.getMetaDataKey(mContext, "YYH_PUBLICKEY");
        mCpInfo.loginId = Integer.parseInt(RUtils.getMetaDataKey(mContext, "YYH_LOGINID"));
        mCpInfo.loginKey = RUtils.getMetaDataKey(mContext, "YYH_LOGINKEY");

        Log.i("KengSDK", "YYH AppID:"+mCpInfo.appid);
        
        Log.i("KengSDK", "YYH YYH_PUBLICKEY:"+mCpInfo.publicKey);
        
        // 进行初始化
        Log.i("KengSDK", "应用汇支付SDK初始化");
        YYHSDKAPI.singleInit((Activity) RUtils.getContext(), mCpInfo,
                new AccountCallback() {

                    @Override
                    public void onSwitchAccount(Account oldAccount, Account newAccount) {

                    }

                    @Override
                    public void onLogout() {

                    }
                });
	}
}
