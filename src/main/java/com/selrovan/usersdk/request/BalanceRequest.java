/*
 * Queries a balance with a GET to a full URL of its own, which replaces the base URL built from
 * the empty path.
 */
package com.selrovan.usersdk.request;

import android.content.Context;
import android.net.Uri;

import com.selrovan.usersdk.utils.ChannelUtils;
import com.android.volley.Request;

public class BalanceRequest extends ApiRequest {

    public BalanceRequest(final Context cx, final String username,
            final ResponseCallback callback) {
        super(cx, "", callback);
        final long time = System.currentTimeMillis();
        // Only username is encoded, and t and sk share one timestamp. As a GET, the form
        // parameters built in execute are not sent as a body.
        final String url = "https://ipay.union.appshop.example/liangxiang/balance?username=" + Uri.encode(username)
                + "&channel=" + ChannelUtils.getChannel(cx) + "&sk=" + sign(time) + "&t=" + time;
        setUrl(url);
        setMethod(Request.Method.GET);
    }
}
