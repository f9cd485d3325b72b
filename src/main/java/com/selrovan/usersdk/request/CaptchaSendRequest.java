/*
 * Asks the server to send a verification code of a numeric type to a receiver.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

public class CaptchaSendRequest extends ApiRequest {

    @SerializedName("type")
    private String type;
    @SerializedName("msg_type")
    private String msgType;
    @SerializedName("receiver")
    private String receiver;

    public CaptchaSendRequest(final Context cx, final int type, final String receiver,
            final boolean msgType, final ResponseCallback responseCallback) {
        super(cx, "captcha/send.json", responseCallback);
        this.type = String.valueOf(type);
        this.receiver = receiver;
        // The boolean is sent as 1 for true and 0 for false.
        this.msgType = String.valueOf(msgType ? 1 : 0);
    }
}
