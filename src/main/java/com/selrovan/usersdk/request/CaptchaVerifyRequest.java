/*
 * Submits a received code, with its receiver and numeric type sent as a decimal string, for
 * verification.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

public class CaptchaVerifyRequest extends ApiRequest {


    @SerializedName("receiver")
    private String receiver;
    @SerializedName("type")
    private String type;
    @SerializedName("code")
    private String code;

    public CaptchaVerifyRequest(final Context cx, final String receiver, final int type,
            final String code, final ResponseCallback responseCallback) {
        super(cx, "captcha/verify.json", responseCallback);
        this.receiver = receiver;
        this.type = String.valueOf(type);
        this.code = code;
    }
}
