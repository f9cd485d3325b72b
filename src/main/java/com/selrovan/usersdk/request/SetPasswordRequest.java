/*
 * Sets a password for the account behind a ticket. The password is sent through DesCipher.encrypt,
 * together with a signature over the ticket and client time.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

import com.selrovan.usersdk.account.SignatureBuilder;
import com.selrovan.usersdk.utils.DesCipher;

public class SetPasswordRequest extends ApiRequest {

    @SerializedName("clientTime")
    private String clientTime;
    @SerializedName("ticket")
    private String ticket;
    @SerializedName("password")
    private String password;
    @SerializedName("sig")
    private String sig;

    public SetPasswordRequest(final Context cx, final String ticket, final String passwd,
            final ResponseCallback callback) {
        super(cx, "user/setpassword.json", callback);
        this.ticket = ticket;
        this.password = DesCipher.encrypt(passwd);
        final long time = System.currentTimeMillis();
        // The same time goes into clientTime and into the signature, so the two match. The common
        // t parameter is taken separately at execute.
        clientTime = String.valueOf(time);

        final SignatureBuilder sigBuilder = new SignatureBuilder();
        sigBuilder.putTicket(ticket);
        sigBuilder.putClientTime(time);
        // Keys sort as clientTime then ticket, so the signed text is
        // clientTime=<time>ticket=<ticket> plus the fixed suffix.
        sig = sigBuilder.sign();
    }
}
