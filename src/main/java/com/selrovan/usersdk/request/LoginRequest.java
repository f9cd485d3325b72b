/*
 * Logs in with a login name and password, and also sends the device IMEI read when the request is
 * built.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

import com.selrovan.usersdk.utils.DeviceUtils;

public class LoginRequest extends ApiRequest {

    @SerializedName("login")
    private String login;
    @SerializedName("password")
    private String password;
    @SerializedName("imei")
    private String imei;

    public LoginRequest(final Context cx, final String login, final String password,
            final ResponseCallback callback) {
        super(cx, "user/login.json", callback);
        this.login = login;
        this.password = password;
        this.imei = DeviceUtils.getImei(cx);
    }
}
