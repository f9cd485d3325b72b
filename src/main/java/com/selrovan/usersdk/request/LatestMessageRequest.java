/*
 * Fetches the newest message for the ticket's user; the ticket is the only field beyond the common
 * parameters.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

public class LatestMessageRequest extends ApiRequest {

    @SerializedName("ticket")
    private String ticket;

    public LatestMessageRequest(final Context cx, final String ticket,
                                final ResponseCallback callback) {
        super(cx, "sdkuser/message/latest.json", callback);
        this.ticket = ticket;
    }
}
