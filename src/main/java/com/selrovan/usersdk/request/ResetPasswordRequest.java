/*
 * Resets the password for a login using a verification code. The password is sent as given,
 * without the DesCipher step SetPasswordRequest uses.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

public class ResetPasswordRequest extends ApiRequest {

    @SerializedName("login")
    private String login;
    @SerializedName("password")
    private String password;
    @SerializedName("code")
    private String code;

    public ResetPasswordRequest(final Context cx, final String login,
                                final String password, final String code,
                                final ResponseCallback callback) {
        super(cx, "user/resetpassword.json", callback);
        this.login = login;
        this.password = password;
        this.code = code;
    }
}
