/*
 * Sends app id, package name and pay id for validation by GET, with every parameter in the query
 * string.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

import com.selrovan.usersdk.utils.ChannelUtils;

public class ValidateCpAppRequest extends ApiRequest {

    public ValidateCpAppRequest(final Context cx, final String appId, final String pkgName,
            final String payId, final ResponseCallback callback) {
        super(cx, "cpapp/valid.json", callback);
        final long time = System.currentTimeMillis();
        final String append = "?sig=SIG_SECRET_PLACEHOLDER&app_id=" + appId + "&package_name=" + pkgName
                + "&pay_id=" + payId + "&channel=" + ChannelUtils.getChannel(cx) + "&sk=" + sign(time)
                + "&t=" + time;
        // The query is added to the base URL for the path, discarding nothing but the plain URL
        // built earlier.
        appendUrl(append);
        // 0 is Volley's GET, so the form parameters built in execute are not sent as a body.
        setMethod(0);
    }
}
