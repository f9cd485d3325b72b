/*
 * Submits phone, name and ID card number for the account identified by ticket. Each value is sent
 * as given, and a null one is left out of the form.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

public class FillRealInfoRequest extends ApiRequest {

    @SerializedName("ticket")
    private String ticket;
    @SerializedName("phone")
    private String phone;
    @SerializedName("name")
    private String name;
    @SerializedName("idcard")
    private String idcard;

    public FillRealInfoRequest(final Context cx, final String ticket, final String phone,
            final String name, final String idcard, final ResponseCallback callback) {
        super(cx, "user/fill_realinfo.json", callback);
        this.ticket = ticket;
        this.phone = phone;
        this.name = name;
        this.idcard = idcard;
    }
}
