/*
 * Fluent builder for an order. Each build call stores one field and returns this. getPayString
 * writes the fields as a JSON object together with the app id and, when an account is logged in,
 * its user name.
 */
package com.yyh.sdk;

import android.content.Context;

import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.utils.GlobalUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付参数。getPayString 给出交给支付SDK的订单（JSON）：appid、waresid、waresname、cporderid、price、
 * cpprivateinfo，登录后还有 appuserid（用户名）。
 */
public class PayParams {
	private int waresid;
	private String waresName;
	private String cporderid;
	private int price;
	private String cpprivateinfo;

	public PayParams buildWaresid(int waresid) {
		this.waresid = waresid;
		return this;
	}

	public PayParams buildWaresName(String waresName) {
		this.waresName = waresName;
		return this;
	}

	public PayParams buildCporderid(String cporderid) {
		this.cporderid = cporderid;
		return this;
	}

	public PayParams buildPrice(int price) {
		this.price = price;
		return this;
	}

	public PayParams buildCpprivateinfo(String cpprivateinfo) {
		this.cpprivateinfo = cpprivateinfo;
		return this;
	}

	/**
	 * A JSONException is caught and printed, and the string returned then holds only the keys
	 * added before it. org.json's put with a null value removes the key, so unset string fields
	 * are left out, while unset ints appear as 0.
	 */
	public String getPayString(Context context) {
		JSONObject order = new JSONObject();
		try {
			order.put("appid", GlobalUtils.getAppid());
			order.put("waresid", waresid);
			order.put("waresname", waresName);
			order.put("cporderid", cporderid);
			order.put("price", price);
			order.put("cpprivateinfo", cpprivateinfo);
			if (AccountManager.isLoggedIn()) {
				order.put("appuserid", AccountManager.getAccount().userName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return order.toString();
	}
}
