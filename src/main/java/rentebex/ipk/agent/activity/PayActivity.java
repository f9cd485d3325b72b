/*
 * Shows a single pay-method button. Tapping it closes the screen and pays otherId through the pay
 * module registered for payType; backing out instead reports the original payId as unpaid.
 */
package rentebex.ipk.agent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDKEvents;
import rentebex.ipk.pay.Pay;
import rentebex.ipk.pay.manager.PayManager;

/**
 * 支付方式列表：选定后由同一支付接口以 otherId 调起正常支付
 */
public class PayActivity extends Activity {

	public static void start(Context context, int payId, int otherId, String payType, String payName) {
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("payId", payId);
		intent.putExtra("otherId", otherId);
		intent.putExtra("payType", payType);
		intent.putExtra("payName", payName);
		// Launching from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or the platform
		// refuses to start the Activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rentebex_ipk_payway);
		// otherId falls back to 0 when the extra is missing.
		final int otherId = getIntent().getIntExtra("otherId", 0);
		final String payType = getIntent().getStringExtra("payType");
		Button way = new Button(this);
		way.setText(getIntent().getStringExtra("payName"));
		way.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// If no module is registered for payType, the screen closes and the game is told
				// nothing.
				Pay pay = PayManager.getInstance().getPay(payType);
				if (pay != null) {
					pay.pay(otherId);
				}
			}
		});
		((LinearLayout) findViewById(R.id.ipk_pay_ways)).addView(way);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 未选支付方式即关闭：告诉游戏该计费点未支付
		KengSDKEvents._getPayListener().onPostPay(false, getIntent().getIntExtra("payId", 0));
	}
}
