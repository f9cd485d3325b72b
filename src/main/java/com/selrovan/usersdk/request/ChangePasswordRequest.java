/*
 * Changes a password, given the login, the current password and the new one.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

public class ChangePasswordRequest extends ApiRequest {

    @SerializedName("login")
    private String login;
    @SerializedName("password")
    private String password;    //原密码
    @SerializedName("new_password")
    private String newPassword;    //新密码

    public ChangePasswordRequest(final Context cx, final String login, final String password, final String newPwd,
                                final ResponseCallback callback) {
        super(cx, "user/changepassword.json", callback);
        this.login = login;
        this.password = password;
        // Both passwords go out as passed in, without the DesCipher step that SetPasswordRequest
        // applies.
        this.newPassword = newPwd;
    }
}
