/*
 * Lists the orders that PayOrderIDHandler reports as waiting and lets the player claim one by
 * tapping it. A successful claim goes to the SDK pay listener as a paid result. The list is then
 * rebuilt from the handler, and the page closes once no waiting orders remain. mOrders and the
 * adapter are filled in the same order, so a row position selects its order.
 */
package rentebex.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.ArrayList;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDKEvents;
import rentebex.handler.PayOrderIDHandler;
import rentebex.listeners.PostListener;
import rentebex.utils.Utils;

/**
 * 未发放道具的订单列表：点击订单向后台领取，成功后把支付成功交给游戏
 */
public class PayOrderIDExchangeActivity extends Activity {

	private ArrayAdapter<String> mAdapter;
	private ArrayList<JSONObject> mOrders = new ArrayList<JSONObject>();

	public static void show() {
		Context context = Utils.getContext();
		Intent intent = new Intent(context, PayOrderIDExchangeActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed only when the shared context is not an Activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rentebex_payorder);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView list = (ListView) findViewById(R.id.rentebex_payorder_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				claim(mOrders.get(position));
			}
		});
		findViewById(R.id.rentebex_payorder_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refresh();
	}

	private void refresh() {
		// Copies the handler's waiting list so that positions stay fixed until the next refresh.
		mOrders = new ArrayList<JSONObject>(PayOrderIDHandler.getWaitingList());
		mAdapter.clear();
		for (JSONObject order : mOrders) {
			// Each row shows the order id and the pay id through a string resource.
			mAdapter.add(getString(R.string.rentebex_payorder_item, order.optString("orderId"), order.optInt("payId")));
		}
		mAdapter.notifyDataSetChanged();
	}

	private void claim(final JSONObject order) {
		PayOrderIDHandler.claim(order, new PostListener() {
			@Override
			public void onSuccess(JSONObject data) {
				Toast.makeText(PayOrderIDExchangeActivity.this, R.string.rentebex_payorder_claimed, Toast.LENGTH_LONG).show();
				// The internal pay listener is null until KengSDKEvents.init has run; it claims
				// the pay id as paid and then tells the game.
				KengSDKEvents._getPayListener().onPostPay(true, order.optInt("payId"));
				refresh();
				// The list is read again after the pay listener has run; when it comes back empty,
				// the page closes.
				if (mOrders.isEmpty()) {
					finish();
				}
			}

			@Override
			public void onError(String msg) {
				// On failure the order stays in the list, so it can be tapped again.
				Toast.makeText(PayOrderIDExchangeActivity.this, getString(R.string.rentebex_payorder_failed, msg), Toast.LENGTH_LONG).show();
			}
		});
	}
}
