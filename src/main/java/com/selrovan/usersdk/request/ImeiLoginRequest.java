/*
 * Logs in with a ticket and the device IMEI, on the same path as LoginRequest.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

import com.selrovan.usersdk.utils.DeviceUtils;

public class ImeiLoginRequest extends ApiRequest {

    @SerializedName("ticket")
    private String ticket;
    @SerializedName("imei")
    private String imei;

    public ImeiLoginRequest(final Context cx, final String ticket, final ResponseCallback callback) {
        super(cx, "user/login.json", callback);
        this.ticket = ticket;
        // If the IMEI is null it is simply omitted from the form.
        this.imei = DeviceUtils.getImei(cx);
    }
}
