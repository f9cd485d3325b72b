/*
 * Binds an email to the account identified by ticket, using the code sent to that address. All
 * three go out as form fields, and any null one is omitted.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

public class EmailBindingRequest extends ApiRequest {

    @SerializedName("ticket")
    private String ticket;
    @SerializedName("email")
    private String email;
    @SerializedName("code")
    private String code;

    public EmailBindingRequest(final Context cx, final String ticket, final String email,
            final String code, final ResponseCallback callback) {
        super(cx, "user/emailbinding.json", callback);
        this.ticket = ticket;
        this.email = email;
        this.code = code;
    }
}
