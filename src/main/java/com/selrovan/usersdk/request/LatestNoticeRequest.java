/*
 * Fetches the latest notice, sending the ticket as its only field beyond the common parameters.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

public class LatestNoticeRequest extends ApiRequest {

    @SerializedName("ticket")
    private String ticket;

    public LatestNoticeRequest(final Context cx, final String ticket,
            final ResponseCallback callback) {
        super(cx, "cpapp/notice/latest.json", callback);
        this.ticket = ticket;
    }


}
