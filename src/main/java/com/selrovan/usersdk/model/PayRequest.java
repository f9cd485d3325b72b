/*
 * Bundles the activity, payer account, payment parameters and result callback for one payment, so
 * they travel as a single object; the constructor only stores them.
 */
package com.selrovan.usersdk.model;

import android.app.Activity;

import com.iapppay.interfaces.authentactor.AccountBean;
import com.yyh.sdk.PayParams;
import com.yyh.sdk.PayResultCallback;

public class PayRequest {

    public Activity activity;
    public AccountBean accountBean;
    public PayParams payParams;
    public PayResultCallback callback;

    public PayRequest(Activity activity, PayParams payParams, AccountBean accountBean,
                      PayResultCallback callback) {
        this.activity = activity;
        this.payParams = payParams;
        this.accountBean = accountBean;
        this.callback = callback;
    }
}
