/*
 * Groups the activity, account and recharge callback for one recharge call; unlike a payment
 * request it has no payment parameters, and the constructor just stores the three references.
 */
package com.selrovan.usersdk.model;

import android.app.Activity;

import com.iapppay.interfaces.authentactor.AccountBean;
import com.iapppay.interfaces.callback.IPayRechargeCallback;

public class RechargeRequest {

    public Activity activity;
    public AccountBean accountBean;
    public IPayRechargeCallback callback;

    public RechargeRequest(Activity activity, AccountBean accountBean,
                           IPayRechargeCallback callback) {
        this.activity = activity;
        this.accountBean = accountBean;
        this.callback = callback;
    }
}
