/*
 * Collects and submits real-name details (phone, name, ID number) for the signed-in account, then
 * resumes a pending payment or recharge if one was attached. The account is read once at
 * construction; without one no view is built and show only displays a toast. Submit runs
 * onSubmitClick, which calls verifyRealName directly when the account already has a phone, or
 * otherwise checks the typed captcha in verifyCaptcha and then calls submitAuthentication. Success
 * writes the details onto the Account object, sends a local broadcast, resumes the pending request
 * and dismisses.
 */
package com.selrovan.usersdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.content.LocalBroadcastManager;
import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.AccountWrapper;
import com.selrovan.usersdk.model.PayRequest;
import com.selrovan.usersdk.model.RechargeRequest;
import com.selrovan.usersdk.request.CaptchaVerifyRequest;
import com.selrovan.usersdk.request.FillRealInfoRequest;
import com.selrovan.usersdk.request.ResponseCallback;
import com.selrovan.usersdk.utils.AccountJsonParser;
import com.selrovan.usersdk.utils.DisplayUtils;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.InputValidator;
import com.selrovan.usersdk.utils.PayHelper;
import com.selrovan.usersdk.utils.ResourceUtils;
import com.selrovan.usersdk.widget.CaptchaEditText;
import com.selrovan.usersdk.widget.YYHVoiceCaptchaView;
import com.yyh.sdk.YYHSDKAPI;

public class AuthenticationDialog extends Dialog {
    private ProgressDialog progressDialog;

    /**
     * Read once when the dialog is created; a later change of signed-in account is not seen by
     * this dialog.
     */
    private Account account = AccountManager.getAccount();
    /**
     * True when the account already has a non-empty phone. It sets the layout (locked phone, no
     * captcha) and lets submit skip captcha verification.
     */
    private boolean hasPhone;

    private EditText phoneInput;
    private CaptchaEditText captchaInput;
    private EditText nameInput;
    private EditText idcardInput;

    private RechargeRequest rechargeRequest;
    private PayRequest payRequest;

    public AuthenticationDialog(Activity activity) {
        this(activity, YYHSDKAPI.cpInfo.orientation);
    }

    public AuthenticationDialog(Activity activity, int orientation) {
        super(activity, ResourceUtils.getStyleResId(activity, "YYHAlertDialog"));

        // With no account the constructor adds no content; show checks the same condition so the
        // empty dialog is never displayed.
        if (this.account != null) {
            this.hasPhone = !TextUtils.isEmpty(this.account.phone);

            if (orientation == 0) {
                addContentView(createView(), DisplayUtils.createPopupLayoutParams(activity));
            } else {
                addContentView(createView(), DisplayUtils.createDialogLayoutParams(activity));
            }

            // Back presses and outside taps are ignored, so the user leaves through the close
            // icon, which runs the resume logic.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    /**
     * If both requests are set, only the pay request is resumed, because pay is checked first on
     * close and on success.
     */
    public AuthenticationDialog setPayRequest(PayRequest request) {
        payRequest = request;
        return this;
    }

    public AuthenticationDialog setRechargeRequest(RechargeRequest request) {
        rechargeRequest = request;
        return this;
    }

    @Override
    public void show() {
        if (account != null) {
            super.show();
        } else {
            GlobalUtils.showToast(getContext(), "");
        }
    }

    private View createView() {
        View view = LayoutInflater.from(getContext()).inflate(
                ResourceUtils.getLayoutResId(getContext(), "yyh_widget_dialog_authentication"), null
        );
        final ImageView close = (ImageView) view.findViewById(
                ResourceUtils.getIdResId(getContext(), "yyh_image_authenticationDialog_close")
        );
        final Button submit = (Button) view.findViewById(
                ResourceUtils.getIdResId(getContext(), "yyh_button_authenticationDialog_submit")
        );
        phoneInput = (EditText)view.findViewById(
                ResourceUtils.getIdResId(getContext(), "yyh_edit_authenticationDialog_phone")
        );
        captchaInput = (CaptchaEditText) view.findViewById(
                ResourceUtils.getIdResId(getContext(), "yyh_edit_authenticationDialog_captcha")
        );
        nameInput = (EditText) view.findViewById(
                ResourceUtils.getIdResId(getContext(), "yyh_edit_authenticationDialog_name")
        );
        idcardInput = (EditText) view.findViewById(
                ResourceUtils.getIdResId(getContext(), "yyh_edit_authenticationDialog_idcard")
        );
        final YYHVoiceCaptchaView voiceCaptcha = (YYHVoiceCaptchaView) view.findViewById(
                ResourceUtils.getIdResId(getContext(), "yyh_edit_authenticationDialog_voiceCaptcha")
        );
        final TextView tips = (TextView) view.findViewById(
                ResourceUtils.getIdResId(getContext(), "yyh_text_authenticationDialog_tips")
        );

        this.captchaInput.setSendChannel(1);
        this.captchaInput.setUsage(4);
        this.captchaInput.bindVoiceCaptcha(voiceCaptcha, true);
        // The captcha widget asks this provider for the number when it sends a code, so the code
        // goes to whatever is typed in the phone field at that moment.
        this.captchaInput.setCallback(new CaptchaEditText.PhoneProvider() {
            @Override
            public String getPhoneNumber() {
                return InputValidator.getPhoneNumber(AuthenticationDialog.this.phoneInput);
            }
        });

        // Already verified accounts get a read-only view: phone and ID number masked, name shown,
        // and captcha, submit and tips hidden so nothing can be resubmitted. INVISIBLE keeps their
        // layout space.
        if (account.isRealNameAuthentication()) {
            phoneInput.setText(maskString(account.phone, 3, 4));
            phoneInput.setEnabled(false);
            phoneInput.setFocusable(false);
            captchaInput.setVisibility(View.GONE);
            voiceCaptcha.setVisibility(View.GONE);

            nameInput.setText(account.name);
            nameInput.setEnabled(false);
            nameInput.setFocusable(false);
            idcardInput.setText(maskString(account.idcard, 3, 4));
            idcardInput.setEnabled(false);
            idcardInput.setFocusable(false);

            // hide submit
            submit.setVisibility(View.INVISIBLE);
            tips.setVisibility(View.INVISIBLE);
        } else {
            // The phone field now holds masked text, which is why the submit and success paths
            // take the phone from the account instead of the field when hasPhone is true.
            if (hasPhone) {
                phoneInput.setText(maskString(account.phone, 3, 4));
                phoneInput.setEnabled(false);
                phoneInput.setFocusable(false);
                captchaInput.setVisibility(View.GONE);
                voiceCaptcha.setVisibility(View.GONE);
            }

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSubmitClick();
                }
            });
        }

        // Resumes the pending pay or recharge even when no authentication took place, then closes.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payRequest != null) {
                    PayHelper.resumePay(payRequest);
                } else if (rechargeRequest != null) {
                    PayHelper.resumeRecharge(rechargeRequest);
                }

                dismiss();
            }
        });

        return view;
    }

    /**
     * Keeps the first start and last end characters and puts one asterisk for each character
     * between them. E.g. "12345678901" with 3 and 4 gives "123", four asterisks, then "8901". The
     * string is returned unchanged when it is empty, when start or end lies outside 1 to length
     * minus 1, or when nothing would be hidden, as with a 7-character string and 3 and 4.
     */
    private String maskString(String s, int start, int end) {
        if (TextUtils.isEmpty(s) ||
                (start <= 0 || start >= s.length()) ||
                (end <= 0 || end >= s.length()) ||
                (s.length() <= start + end)
        ) {
            return s;
        }

        StringBuilder sb = new StringBuilder(s.substring(0, start));

        for (int i = 0; i < s.length() - end - start; i++) {
            sb.append("*");
        }

        sb.append(s.substring(s.length() - end));

        return sb.toString();
    }

    /**
     * Any earlier progress dialog is closed first, so the single progressDialog field always
     * refers to the one on screen.
     */
    private void showProgress(String message) {
        dismissProgress();

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Sends the account's ticket with the three details. A parsed status of 0 counts as success;
     * any other reply toasts the server message and leaves the dialog open for another try. Both
     * callbacks clear the progress dialog first.
     */
    private void verifyRealName(final String phone, final String realName, final String idcard) {
        // 提交认证
        FillRealInfoRequest request = new FillRealInfoRequest(
                getContext(),
                account.ticket,
                phone,
                realName,
                idcard,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        dismissProgress();

                        AccountWrapper result = AccountJsonParser.parseUserInfo(data);

                        if (result != null && result.status == 0) {
                            // When hasPhone is true the field only holds the masked number, so the
                            // stored phone is kept.
                            if (!hasPhone) {
                                // 更新手机号码/真实姓名/身份证号
                                account.phone = InputValidator.getPhoneNumber(phoneInput);
                            }

                            account.name = InputValidator.getRealName(nameInput);
                            account.idcard = InputValidator.getIdCardNumber(idcardInput);

                            GlobalUtils.showToast(getContext(), "实名认证成功");

                            // Sent through LocalBroadcastManager, so only receivers registered
                            // inside this app get the success intent.
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                                    new Intent("ACTION_AUTHENTICATION_SUCCESS")
                            );

                            if (payRequest != null) {
                                PayHelper.resumePay(payRequest);
                            } else if (rechargeRequest != null) {
                                PayHelper.resumeRecharge(rechargeRequest);
                            }

                            dismiss();
                        } else {
                            GlobalUtils.showToast(getContext(), result == null ? "" : result.message);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        dismissProgress();
                        GlobalUtils.showToast(getContext(), "");
                    }
                }
        );

        request.execute();
    }

    /**
     * Phone, name and ID number must each be non-empty after InputValidator reads them; the first
     * empty one ends the click here. Only an account without a phone goes through captcha
     * verification first.
     */
    private void onSubmitClick() {
        final String phone = hasPhone ? account.phone : InputValidator.getPhoneNumber(phoneInput);

        if (TextUtils.isEmpty(phone)) {
            return;
        }

        final String realName = InputValidator.getRealName(nameInput);

        if (TextUtils.isEmpty(realName)) {
            return;
        }

        final String idcard = InputValidator.getIdCardNumber(idcardInput);

        if (TextUtils.isEmpty(idcard)) {
            return;
        }

        if (!hasPhone) {
            // 需要校验验证码
            verifyCaptcha();
        } else {
            // 手机已验证，可直接提交认证
            showProgress("");
            verifyRealName(phone, realName, idcard);
        }
    }

    /**
     * Reads the phone from the field again and submits nothing until the captcha check returns
     * status 0. A reply that cannot be parsed shows the captcha-incorrect message.
     */
    private void verifyCaptcha() {
        // 校验验证码是否正确
        final String phone = InputValidator.getPhoneNumber(phoneInput);

        if (TextUtils.isEmpty(phone)) {
            return;
        }

        final String captcha = InputValidator.getCaptcha(captchaInput);

        if (TextUtils.isEmpty(captcha)) {
            return;
        }

        showProgress("");

        CaptchaVerifyRequest request = new CaptchaVerifyRequest(
                getContext(),
                phone,
                2,
                captcha,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        dismissProgress();

                        AccountWrapper result = AccountJsonParser.parseUserInfo(data);

                        if (result != null && result.status == 0) {
                            submitAuthentication();
                        } else {
                            GlobalUtils.showToast(getContext(), result == null ? "验证码不正确" : result.message);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        dismissProgress();
                        GlobalUtils.showToast(getContext(), "");
                    }
                }
        );

        request.execute();
    }

    /**
     * Re-reads all three fields after the captcha passes, so the typed phone is submitted rather
     * than the account's.
     */
    private void submitAuthentication() {
        verifyRealName(
                InputValidator.getPhoneNumber(phoneInput),
                InputValidator.getRealName(nameInput),
                InputValidator.getIdCardNumber(idcardInput)
        );
    }

    /**
     * Does nothing when no progress dialog exists or it is already hidden, so every callback can
     * call it unconditionally.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
