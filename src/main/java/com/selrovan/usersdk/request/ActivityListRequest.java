/*
 * Fetches a page of activities, sending ticket and package_name along with start and size as
 * decimal strings.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

public class ActivityListRequest extends ApiRequest {

    @SerializedName("ticket")
    private String ticket;
    @SerializedName("package_name")
    private String packageName;
    @SerializedName("start")
    private String start;
    @SerializedName("size")
    private String size;

    public ActivityListRequest(final Context cx, final String ticket,
            final String packageName, final int start, final int size, final ResponseCallback callback) {
        super(cx, "activity/list.json", callback);
        this.ticket = ticket;
        this.packageName = packageName;
        // Both numbers are converted here without checks, so zero or negative values pass through.
        this.start = String.valueOf(start);
        this.size = String.valueOf(size);
    }
}
