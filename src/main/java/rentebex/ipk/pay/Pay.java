/*
 * Base for older pay modules. The constructor stores the context and listener, registers with
 * PayManager, then calls the subclass's onInit. Because of that order, onInit runs before the
 * subclass's own field initialisers.
 */
package rentebex.ipk.pay;

import android.content.Context;

import rentebex.ipk.pay.manager.PayManager;
import rentebex.modules.BasePay;

/**
 * 旧版支付插件基类：构造时初始化，由支付工厂按 (Context, OnPayListener) 创建
 */
public abstract class Pay extends BasePay {

	protected Context mContext;
	protected OnPayListener mOnPayListener;

	public Pay(Context context, OnPayListener listener) {
		mContext = context;
		mOnPayListener = listener;
		// 初始化期间设置的强制支付方式归属当前支付
		PayManager.getInstance().onPayInit(this);
		onInit();
	}

	@Override
	public void onInit(OnPayListener listener) {
		// Replaces the listener given at construction.
		mOnPayListener = listener;
	}

	protected abstract void onInit();

	public abstract int getPayChannel();

	public abstract void query(int payID);

	public abstract void destroy();
}
