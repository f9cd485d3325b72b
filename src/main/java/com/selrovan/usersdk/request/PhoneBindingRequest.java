/*
 * Binds a phone number to the account identified by ticket, confirmed by the code sent to that
 * phone.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

public class PhoneBindingRequest extends ApiRequest {

    @SerializedName("ticket")
    private String ticket;
    @SerializedName("phone")
    private String phone;
    @SerializedName("code")
    private String code;

    public PhoneBindingRequest(final Context cx, final String ticket, final String phone,
            final String code, final ResponseCallback callback) {
        super(cx, "user/phonebinding.json", callback);
        this.ticket = ticket;
        this.phone = phone;
        this.code = code;
    }
}
