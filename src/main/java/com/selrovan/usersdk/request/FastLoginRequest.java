/*
 * Logs in with a phone number and the code sent to it, both passed unchanged as form fields.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

public class FastLoginRequest extends ApiRequest {

    @SerializedName("phone")
    private String phone;
    @SerializedName("code")
    private String code;

    public FastLoginRequest(final Context cx, final String phone, final String code,
            final ResponseCallback callback) {
        super(cx, "user/fast_login.json", callback);
        this.phone = phone;
        this.code = code;
    }
}
