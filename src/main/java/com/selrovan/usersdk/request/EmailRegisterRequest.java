/*
 * Registers an account from an email and a password.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

public class EmailRegisterRequest extends ApiRequest {

    @SerializedName("email")
    private String email;
    @SerializedName("nick_name")
    private String nickName;
    @SerializedName("password")
    private String password;

    public EmailRegisterRequest(final Context cx,
            final String email, final String pwd, final ResponseCallback callback) {
        super(cx, "user/emailregister.json", callback);
        this.email = email;
        // The email doubles as the nick name, so both fields carry the same value.
        this.nickName = email;
        this.password = pwd;
    }

}
