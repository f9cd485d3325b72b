/*
 * Turns JSON response strings from the server into the SDK's model objects: accounts, a balance,
 * gift lists, grant results, notices and private messages, plus a plain success check. Each parser
 * is static and keeps no state. Six of the nine methods return null for input that is empty or too
 * short to hold an object. Most read an envelope of status, message and an optional data object,
 * then fill fields from data. JSON errors are caught and printed, so a caller may get an object
 * filled only up to the failing key. parseAccountList alone writes into a list the caller owns.
 */
package com.selrovan.usersdk.utils;

import android.text.TextUtils;

import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.AccountWrapper;
import com.selrovan.usersdk.model.ApiResult;
import com.selrovan.usersdk.model.CouponListResponse;
import com.selrovan.usersdk.model.CpNotice;
import com.selrovan.usersdk.model.GiftPack;
import com.selrovan.usersdk.model.KeyValueItem;
import com.selrovan.usersdk.model.NotificationRecord;
import com.selrovan.usersdk.model.PrivateMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountJsonParser {

    // 登录成功后返回用户信息
    public static AccountWrapper parseUserInfo(String json) {
        // Stays null unless the input is non-empty and longer than two characters, so "" or "{}"
        // yields null rather than an empty wrapper.
        AccountWrapper accountWrapper = null;

        if (!TextUtils.isEmpty(json) && json.length() > 2) {
            accountWrapper = new AccountWrapper();

            try {
                JSONObject jobject = new JSONObject(json);
                // status and message use the throwing getters: if either is missing, the catch
                // below runs and the wrapper comes back with account still unset.
                accountWrapper.status = jobject.getInt("status");
                accountWrapper.message = jobject.getString("message");

                // A missing or non-object data leaves account unset, so callers must check it as
                // well as status.
                JSONObject data = jobject.optJSONObject("data");
                if (data != null) {
                    Account account = new Account();

                    account.nickName = data.optString("nick_name");
                    account.userName = data.optString("user_name");
                    account.phone = data.optString("phone");
                    account.avatarUrl = data.optString("avatar_url");
                    account.email = data.optString("email");
                    account.qq = data.optString("qq");
                    account.ticket = data.optString("ticket");
                    account.age = data.optInt("age");
                    account.state = data.optString("state");
                    // Unlike the other numeric fields here, a missing user_id becomes -1 instead
                    // of 0.
                    account.userId = data.optInt("user_id", -1);
                    account.actived = data.optBoolean("actived");
                    account.password = data.optString("password");
                    account.accountType = data.optString("account_type");
                    account.accountProperty = data.optInt("account_property");
                    account.isForceAuthentication = data
                            .optBoolean("isForceAuthentication");
                    account.name = data.optString("name");
                    account.idcard = data.optString("idcard");
                    // Stamped with the local clock in milliseconds at parse time, not taken from
                    // the response.
                    account.lastTime = System.currentTimeMillis();
                    accountWrapper.account = account;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return accountWrapper;
    }

    // 成功后将账号列表加入subAccount
    public static AccountWrapper parseAccountList(List<Account> subAccount,
                                                  String json) {

        // Returns null for short input and for a null list; otherwise it returns a wrapper whose
        // status and message describe the call, while the accounts themselves go into subAccount.
        AccountWrapper result = null;

        if (!TextUtils.isEmpty(json) && json.length() > 2) {
            if (subAccount == null) {
                Logger.error("yyh_account_sub", "内部错误，subAccount不能为空啊！");
                return result;
            }
            // 响应中含有ticket，只记录长度
            Logger.debug("yyh_account", "json length is " + json.length());
            result = new AccountWrapper();

            try {
                JSONObject jobject = new JSONObject(json);
                result.status = jobject.getInt("status");
                result.message = jobject.getString("message");

                // data is required here: without it getJSONObject throws, the catch runs, and the
                // wrapper keeps status and message but no accounts are added.
                JSONObject data = jobject.getJSONObject("data");

                JSONArray accounts = data.optJSONArray("accounts");

                Account account;

                if (accounts != null) {
                    // Accounts are appended to whatever subAccount already holds; nothing is
                    // cleared here. If a later entry is not an object, getJSONObject throws and
                    // the entries added before it stay in the list.
                    for (int i = 0; i < accounts.length(); i++) {
                        JSONObject item = accounts.getJSONObject(i);

                        if (item != null) {
                            account = new Account();
                            account.userName = item.optString("user_name");
                            // A missing user_id gives 0 here, where parseUserInfo gives -1.
                            account.userId = item.optInt("user_id");
                            account.accountType = item
                                    .optString("account_type");
                            account.accountProperty = item
                                    .optInt("account_property");
                            account.avatarUrl = item.optString("avatar_url");
                            account.lastLoginTime = item
                                    .optString("last_login_time");
                            account.ticket = item.optString("ticket");
                            account.age = item.optInt("age");
                            account.email = item.optString("email");
                            account.phone = item.optString("phone");
                            account.nickName = item.optString("nick_name");
                            account.actived = item.optBoolean("actived");
                            account.qq = item.optString("qq");
                            account.isForceAuthentication = item
                                    .optBoolean("isForceAuthentication");
                            account.lastLoginTimeOrigin = item
                                    .optLong("last_login_time_origin");
                            account.name = item.optString("name");
                            account.idcard = item.optString("idcard");
                            subAccount.add(account);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.error("yyh_account", "json error");
        }
        return result;
    }

    // 解析包含status、data、message的响应
    public static KeyValueItem parseStatusResponse(String json) {
        // Never returns null. The envelope is stored as text under KeyValueItem's names: status in
        // value, data in key, message in label. Android's getString turns a numeric status such as
        // 0 into "0" and an object data into its JSON text.
        KeyValueItem result = new KeyValueItem();
        try {
            JSONObject object = new JSONObject(json);
            // Fields are read in order, so a missing data key leaves value set and key and label
            // unset.
            result.value = object.getString("status");
            result.key = object.getString("data");
            result.label = object.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析来自服务器的余额响应
     *
     * @param json 要解析的json
     * @return 解析完成后的结构
     */
    public static ApiResult parseBalance(String json) {
        // Reads the success and msg keys rather than the status and message keys used by the other
        // parsers.
        ApiResult balance = new ApiResult();
        if (TextUtils.isEmpty(json)) {
            // For empty input the result starts from ApiResult.empty(); the JSONObject constructor
            // below then throws, the broad catch absorbs it, and that object is returned.
            balance = ApiResult.empty();
        }

        try {
            JSONObject object = new JSONObject(json);
            balance.code = object.optInt("success");
            balance.message = object.optString("msg");
            JSONObject data = object.optJSONObject("data");
            if (data == null) {
                // No data object means a balance of 0, while a data object without a balance key
                // gives NaN from optDouble.
                balance.beans = 0;
            } else {
                balance.beans = data.optDouble("balance");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return balance;
    }

    /**
     * 解析礼包列表的Json字串
     *
     * @param json 礼包列表响应
     * @return {@link com.selrovan.usersdk.model.CouponListResponse}
     */
    public static CouponListResponse parseCouponList(String json) {
        // null only for short input. A response without data still returns status and message,
        // with the paging fields and gifts at their defaults.
        CouponListResponse result = null;

        if (!TextUtils.isEmpty(json) && json.length() > 2) {
            Logger.info("yyh_account", "json is " + json);
            result = new CouponListResponse();

            try {
                JSONObject jobject = new JSONObject(json);
                result.status = jobject.optInt("status");
                result.message = jobject.optString("message");
                //当解析出来的data为空时，不做处理
                if (!jobject.has("data") || jobject.isNull("data")) {
                    return result;
                }
                JSONObject data = jobject.getJSONObject("data");
                // The paging total comes from the size key.
                result.total = data.optInt("size");
                result.start = data.optInt("start");
                result.end = data.optInt("end");
                result.ongoingCount = data.optInt("ongoingCount");
                //当解析出来的list为空时，不做处理。
                if (data.has("list") && !data.isNull("list")) {
                    JSONArray couponJsons = data.getJSONArray("list");
                    if (couponJsons != null) {
                        GiftPack gift;
                        // The list is built in full and assigned to gifts only after the loop, so
                        // gifts is either untouched or holds every entry.
                        ArrayList<GiftPack> pack = new ArrayList<GiftPack>();
                        for (int i = 0; i < couponJsons.length(); i++) {
                            gift = new GiftPack();
                            JSONObject jsonObject = couponJsons.optJSONObject(i);
                            // Several GiftPack fields take keys with other names, e.g. type from
                            // status and sequence from leftCount; missing keys give 0 or an empty
                            // string.
                            gift.type = jsonObject.optInt("status");
                            gift.id = jsonObject.optLong("id");
                            gift.packageName = jsonObject.optString("packageName");
                            gift.icon = jsonObject.optString("icon");
                            gift.title = jsonObject.optString("title");
                            gift.content = jsonObject.optString("content");
                            gift.startTime = jsonObject.optLong("startTime");
                            gift.endTime = jsonObject.optLong("endTime");
                            gift.createTime = jsonObject.optLong("createTime");
                            gift.lastModifiedTime = jsonObject.optLong("lastModifiedTime");
                            gift.updatedTime = jsonObject.optLong("codeId");
                            gift.code = jsonObject.optString("code");
                            gift.amount = jsonObject.optLong("grantUserId");
                            gift.count = jsonObject.optLong("grantTime");
                            gift.url = jsonObject.optString("grantchannel");
                            gift.actType = jsonObject.optInt("actType");
                            gift.sequence = jsonObject.optInt("leftCount");
                            pack.add(gift);
                        }
                        result.gifts = pack;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.info("yyh_account", "json error");
        }
        return result;
    }

    /**
     * 解析礼包领取结果的Json字串
     *
     * @param json 领取结果响应
     * @return {@link NotificationRecord}
     */
    public static NotificationRecord parseCouponGrant(String json) {
        // Reuses NotificationRecord to hold a grant result: status goes to state, message goes to
        // name, and the data keys below land in fields named for other things.
        NotificationRecord result = null;

        if (!TextUtils.isEmpty(json) && json.length() > 2) {
            Logger.info("yyh_account", "json is " + json);
            result = new NotificationRecord();

            try {
                JSONObject jobject = new JSONObject(json);
                result.state = jobject.optInt("status");
                result.name = jobject.optString("message");

                // 当解析出来的data为空时，不做处理。
                if (!jobject.has("data") || jobject.isNull("data")) {
                    return result;
                }
                JSONObject item = jobject.getJSONObject("data");
                result.kind = item.optInt("resultid");
                result.description = item.optString("code");
                result.iconUrl = item.optString("message");
                result.startTime = item.optLong("activityId");
                result.endTime = item.optLong("codeId");
                result.createdAt = item.optLong("grantUserId");
                result.updatedAt = item.optLong("grantTime");
                result.imageUrl = item.optString("grantchannel");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.info("yyh_account", "json error");
        }
        return result;
    }

    public static CpNotice parseMessageInfo(String json) {
        // status 0:获取消息成功
        CpNotice result = null;
        try {
            if (TextUtils.isEmpty(json) || json.length() == 2) {
                Logger.error("yyh_account", "json error");
                return null;
            }
            JSONObject jObject = new JSONObject(json);
            result = new CpNotice();
            result.status = jObject.optInt("status");
            result.message = jObject.optString("message");
            JSONObject data = jObject.optJSONObject("data");
            // hasData is false both when data is absent and when it is an empty object; an empty
            // object still sets content and title to "" and nid to 0.
            result.hasData = !(data == null || data.length() == 0);
            if (data != null) {
                result.content = data.optString("content");
                result.title = data.optString("title");
                result.nid = data.optLong("nid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static PrivateMessage parseMessageDetail(String json) {
        // Same envelope handling as parseMessageInfo, but for a PrivateMessage keyed by mid, and
        // without logging bad input.
        PrivateMessage result = null;
        try {
            if (TextUtils.isEmpty(json) || json.length() == 2) {
                return null;
            }
            JSONObject jObject = new JSONObject(json);
            result = new PrivateMessage();
            result.status = jObject.optInt("status");
            result.message = jObject.optString("message");
            JSONObject data = jObject.optJSONObject("data");
            result.hasData = !(data == null || data.length() == 0);
            if (data != null) {
                result.content = data.optString("content");
                result.subtitle = data.optString("subtitle");
                result.sublink = data.optString("sublink");
                result.mid = data.optLong("mid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判定json返回的是否是成功的
     *
     * @return 判定标准是看status是否为0
     */
    public static boolean isSuccessResponse(String json) {
        // Only a status that reads as 0 counts as success. A missing or non-numeric status falls
        // back to -1, and Android's optInt also accepts a string such as "0".
        boolean success = false;

        // Empty input, any two-character input such as "{}", and parse failures all leave success
        // false.
        if (!TextUtils.isEmpty(json) && json.length() != 2) {
            try {
                JSONObject jObject = new JSONObject(json);
                if (jObject.optInt("status", -1) == 0) {
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return success;
    }

}
