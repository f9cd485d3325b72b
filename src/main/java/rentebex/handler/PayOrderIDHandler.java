/*
 * Tracks purchase orders on the backend through static state: the order registered for the
 * purchase in progress, and a list of paid but undelivered orders that init fetches. createOrder
 * clears and then sets the current order. claimPaid takes that order when payment succeeds for the
 * same payId, while claim delivers any order from the waiting list. Both claim paths remove the
 * order from the local waiting list so it is not offered again.
 */
package rentebex.handler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import rentebex.listeners.CommonCallListener;
import rentebex.listeners.PostListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 支付订单：每次支付向后台登记订单；后台已支付但道具未发放的订单为等待领取的订单
 * 后台接口：order/create、order/waiting、order/claim
 */
public class PayOrderIDHandler {

	//等待领取的订单 {"orderId":..,"payId":..}
	private static ArrayList<JSONObject> _waitings = new ArrayList<JSONObject>();

	//当前支付的订单
	private static String _orderId;
	/**
	 * -1 means there is no current order; it is always set and cleared together with _orderId.
	 */
	private static int _orderPayId = -1;

	/**
	 * 向后台查询等待领取的订单
	 */
	public static void init() {
		// The list is emptied before the request, so hasWaiting is false until a response arrives;
		// after a failure it stays empty.
		_waitings = new ArrayList<JSONObject>();
		Utils.request("order/waiting", baseQuery(), new PostListener() {
			@Override
			public void onSuccess(JSONObject data) {
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				JSONArray orders = data.optJSONArray("orders");
				// A missing orders array yields an empty list.
				for (int i = 0; orders != null && i < orders.length(); i++) {
					list.add(orders.optJSONObject(i));
				}
				_waitings = list;
				ZLog.log("等待领取的订单：" + list.size());
			}

			@Override
			public void onError(String msg) {
				ZLog.error("订单查询失败：" + msg);
			}
		});
	}

	/**
	 * 计费点的等待领取订单，没有时返回null
	 */
	public static JSONObject getOrderIDDataAt(int payId) {
		// Returns the first match. optInt gives 0 when payId is absent, so such entries match a
		// query for payId 0.
		for (JSONObject order : _waitings) {
			if (order.optInt("payId") == payId) {
				return order;
			}
		}
		return null;
	}

	public static boolean hasWaiting() {
		return _waitings.size() > 0;
	}

	public static ArrayList<JSONObject> getWaitingList() {
		return _waitings;
	}

	/**
	 * 当前支付的订单号
	 */
	public static String getOrderID() {
		return _orderId;
	}

	public static void createOrder(final int payId, final CommonCallListener listener) {
		// The previous order is dropped before the request, so claimPaid does nothing for this
		// purchase until the backend answers.
		_orderId = null;
		_orderPayId = -1;
		Utils.request("order/create", baseQuery() + "&payId=" + payId, new PostListener() {
			@Override
			public void onSuccess(JSONObject data) {
				_orderId = data.optString("orderId");
				_orderPayId = payId;
				ZLog.log("订单已登记：" + _orderId);
				listener.onSuccess();
			}

			@Override
			public void onError(String msg) {
				listener.onError(500, msg);
			}
		});
	}

	/**
	 * 领取订单的道具，成功后不再等待
	 */
	public static void claim(final JSONObject order, final PostListener listener) {
		Utils.request("order/claim", baseQuery() + "&orderId=" + order.optString("orderId"), new PostListener() {
			@Override
			public void onSuccess(JSONObject data) {
				removeWaiting(order.optString("orderId"));
				// If the claimed order is also the current one it is cleared, so claimPaid cannot
				// claim it a second time.
				if (order.optString("orderId").equals(_orderId)) {
					_orderId = null;
					_orderPayId = -1;
				}
				listener.onSuccess(data);
			}

			@Override
			public void onError(String msg) {
				listener.onError(msg);
			}
		});
	}

	/**
	 * 支付成功：当前订单向后台领取
	 */
	public static void claimPaid(int payId) {
		// Only the order created for this exact payId is claimed. For example, if the current
		// order is for payId 3, claimPaid(5) returns without a request.
		if (_orderId == null || _orderPayId != payId) {
			return;
		}
		final String orderId = _orderId;
		// State is cleared and the order removed before the request, so a second call for the same
		// payment sends nothing, even if this claim fails.
		_orderId = null;
		_orderPayId = -1;
		removeWaiting(orderId);
		Utils.request("order/claim", baseQuery() + "&orderId=" + orderId, new PostListener() {
			@Override
			public void onSuccess(JSONObject data) {
				ZLog.log("订单已领取：" + orderId);
			}

			@Override
			public void onError(String msg) {
				ZLog.warring("订单领取失败：" + orderId + " " + msg);
			}
		});
	}

	private static void removeWaiting(String orderId) {
		// Iterates backwards so that removing by index does not skip the next element; every entry
		// with this id is removed.
		for (int i = _waitings.size() - 1; i >= 0; i--) {
			if (orderId.equals(_waitings.get(i).optString("orderId"))) {
				_waitings.remove(i);
			}
		}
	}

	private static String baseQuery() {
		return "appid=" + Utils.getMetaDataKey("KENG_APPID") + "&deviceId=" + Utils.getDeviceId();
	}
}
