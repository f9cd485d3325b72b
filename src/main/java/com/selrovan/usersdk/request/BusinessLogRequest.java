/*
 * Posts one log string under the log key; a null log is omitted.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

public class BusinessLogRequest extends ApiRequest {

    @SerializedName("log")
    private String log;

    public BusinessLogRequest(final Context cx, final String log, final ResponseCallback callback) {
        super(cx, "bussiness.json", callback);
        this.log = log;
    }
}
