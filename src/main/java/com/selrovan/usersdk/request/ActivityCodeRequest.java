/*
 * Requests a code for one activity, sending ticket, package_name and activity_id as form fields
 * through the shared ApiRequest path.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

public class ActivityCodeRequest extends ApiRequest {

    @SerializedName("ticket")
    private String ticket;
    @SerializedName("package_name")
    private String packageName;
    @SerializedName("activity_id")
    private String activityId;

    public ActivityCodeRequest(final Context context, final String ticket,
            final String packageName, final long activityId,
            final ResponseCallback callback) {
        super(context, "activity/getcode.json", callback);
        this.ticket = ticket;
        this.packageName = packageName;
        // Stored as text; addAnnotatedParams would call toString anyway, so the long travels as
        // its decimal digits.
        this.activityId = String.valueOf(activityId);
    }
}
