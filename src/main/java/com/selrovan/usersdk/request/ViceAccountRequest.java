/*
 * Requests vice account data for the ticket's user; the ticket is the only field beyond the common
 * parameters.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

public class ViceAccountRequest extends ApiRequest {

    @SerializedName("ticket")
    private String ticket;

    public ViceAccountRequest(final Context cx, final String ticket,
            final ResponseCallback callback) {
        super(cx, "user/vice_account_get.json", callback);
        this.ticket = ticket;
    }

}
