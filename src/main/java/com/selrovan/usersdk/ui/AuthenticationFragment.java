/*
 * Collects a phone number, an SMS or voice captcha, a real name and an ID card number, and submits
 * them as real-name authentication for the current account. onCreate loads the account from
 * AccountManager and sets hasPhone. onViewCreated then does one of two things: it reports an
 * already authenticated account to the host at once, or, when a phone is already bound, it shows
 * that phone masked and hides the captcha inputs. The submit button runs submitWithPhone. With a
 * bound phone it goes straight to submitRealName; otherwise verifyCaptcha checks the captcha
 * first, and its success calls submitAfterVerify, which reads the fields again and submits.
 * Results reach the host activity through AuthenticationCallback and other components through a
 * local broadcast.
 */
package com.selrovan.usersdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import android.support.v4.content.LocalBroadcastManager;
import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.AccountWrapper;
import com.selrovan.usersdk.request.CaptchaVerifyRequest;
import com.selrovan.usersdk.request.FillRealInfoRequest;
import com.selrovan.usersdk.request.ResponseCallback;
import com.selrovan.usersdk.utils.AccountJsonParser;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.InputValidator;
import com.selrovan.usersdk.utils.ResourceUtils;
import com.selrovan.usersdk.widget.CaptchaEditText;
import com.selrovan.usersdk.widget.YYHVoiceCaptchaView;

public class AuthenticationFragment extends LoadingFragment implements View.OnClickListener {
    private EditText phoneField;
    private CaptchaEditText captchaField;
    private EditText nameField;
    private EditText idCardField;

    /**
     * Account taken in onCreate; it is null when AccountManager has none, and then the request is
     * sent with a null ticket.
     */
    private Account account;
    /**
     * True only when the loaded account already has a phone; it selects the submit path and stays
     * false when account is null.
     */
    private boolean hasPhone;

    public static AuthenticationFragment newInstance(int orientation) {
        AuthenticationFragment fragment = new AuthenticationFragment();
        Bundle args = new Bundle();
        args.putInt("arg_param", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps replaceBegin leading and replaceEnd trailing characters and stars out the middle. For
     * example ("13812345678", 3, 4) keeps "138" and "5678" with 11 - 3 - 4 = 4 stars, giving
     * "138****5678". Empty text, text no longer than the two kept parts together, or a zero,
     * negative or out-of-range count returns the text unchanged.
     */
    private String maskText(String text, int replaceBegin, int replaceEnd) {
        if (!TextUtils.isEmpty(text)
                && replaceBegin > 0 && replaceBegin < text.length()
                && replaceEnd > 0 && replaceEnd < text.length()
                && text.length() > replaceBegin + replaceEnd) {
            StringBuilder builder = new StringBuilder();
            builder.append(text.substring(0, replaceBegin));
            for (int i = 0; i < text.length() - replaceEnd - replaceBegin; i++) {
                builder.append("*");
            }
            builder.append(text.substring(text.length() - replaceEnd));
            return builder.toString();
        } else {
            return text;
        }
    }

    /**
     * Called from onCreate, so a host that does not implement AuthenticationCallback fails when
     * the fragment is created rather than later on a click.
     */
    private void requireCallback() {
        if (getCallback() == null)
            throw new RuntimeException("Activity must be implements AuthenticationCallback");
    }

    /**
     * The caller shows loading, and both callbacks dismiss it. Success needs a parsed reply with
     * status 0. It then updates the local account, broadcasts ACTION_AUTHENTICATION_SUCCESS and
     * notifies the host. Any other reply toasts message, or a fallback when parsing failed.
     */
    private void submitRealName(String phone, final String name, final String idCard) {
        // The ticket comes from the account loaded in onCreate and is null when there was none.
        new FillRealInfoRequest(getContext(),
                account == null ? null : account.ticket, phone, name, idCard,
                new ResponseCallback() {

                    @Override
                    public void onError(Exception exception) {
                        dismissLoading();
                        GlobalUtils.showToast(getContext(), "网络错误");
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissLoading();
                        AccountWrapper accountInfo = AccountJsonParser
                                .parseUserInfo(response);

                        // The submitted values are written into the account object only after the
                        // server returns status 0, so the local copy matches what was accepted.
                        // The phone is written only when it was typed here rather than already
                        // bound.
                        if (accountInfo != null && accountInfo.status == 0) {
                            if (!hasPhone)
                                account.phone = InputValidator
                                        .getPhoneNumber(phoneField);
                            account.name = InputValidator.getRealName(nameField);
                            account.idcard = InputValidator
                                    .getIdCardNumber(idCardField);
                            GlobalUtils.showToast(getContext(), "实名认证成功");

                            // Other components can listen for ACTION_AUTHENTICATION_SUCCESS
                            // through LocalBroadcastManager; the host callback is then notified as
                            // well.
                            LocalBroadcastManager manager = LocalBroadcastManager
                                    .getInstance(getContext());
                            Intent intent = new Intent(
                                    "ACTION_AUTHENTICATION_SUCCESS");
                            manager.sendBroadcast(intent);

                            AuthenticationCallback callback = getCallback();
                            if (callback != null)
                                callback.onAuthenticated();
                        } else {
                            // A parsed reply with a non-zero status shows the server's message; an
                            // unparseable reply shows the generic failure text.
                            GlobalUtils
                                    .showToast(getContext(), accountInfo == null ? "实名认证失败"
                                            : accountInfo.message);
                        }
                    }
                }).execute();
    }

    /**
     * Returns the host activity when it implements AuthenticationCallback, else null;
     * getActivity() is null once the fragment is detached, which also yields null here, so callers
     * check before calling.
     */
    private AuthenticationCallback getCallback() {
        if (getActivity() instanceof AuthenticationCallback)
            return (AuthenticationCallback) getActivity();
        else
            return null;
    }

    /**
     * Entry point for the submit button. A bound phone is taken from the account instead of the
     * disabled field, whose text holds the masked form with stars. An empty phone, name or ID card
     * value ends the submit with no request; without a bound phone, the captcha is verified before
     * anything is submitted.
     */
    private void submitWithPhone() {
        String phone = hasPhone ? account.phone : InputValidator
                .getPhoneNumber(phoneField);
        if (TextUtils.isEmpty(phone))
            return;

        final String name = InputValidator.getRealName(nameField);
        if (TextUtils.isEmpty(name))
            return;

        final String idCard = InputValidator.getIdCardNumber(idCardField);
        if (TextUtils.isEmpty(idCard))
            return;

        if (!hasPhone) {
            verifyCaptcha();
        } else {
            showLoading("提交中...");
            submitRealName(phone, name, idCard);
        }
    }

    /**
     * Runs from the captcha check's success callback and repeats the field checks of
     * submitWithPhone, because the fields are read again after the network round trip.
     */
    private void submitAfterVerify() {
        String phone = hasPhone ? account.phone : InputValidator
                .getPhoneNumber(phoneField);
        if (TextUtils.isEmpty(phone))
            return;

        final String name = InputValidator.getRealName(nameField);
        if (TextUtils.isEmpty(name))
            return;

        final String idCard = InputValidator.getIdCardNumber(idCardField);
        if (TextUtils.isEmpty(idCard))
            return;

        submitRealName(phone, name, idCard);
    }

    /**
     * Used only when no phone is bound. A status 0 reply continues to submitAfterVerify; any other
     * reply shows the server message, or a wrong-captcha text when it cannot be parsed; a network
     * error shows a toast.
     */
    private void verifyCaptcha() {
        final String phone = InputValidator.getPhoneNumber(phoneField);
        if (TextUtils.isEmpty(phone))
            return;

        String captcha = InputValidator.getCaptcha(captchaField);
        if (TextUtils.isEmpty(captcha))
            return;

        showLoading("提交中...");
        new CaptchaVerifyRequest(getContext(), phone, 2, captcha,
                new ResponseCallback() {

                    @Override
                    public void onError(Exception exception) {
                        dismissLoading();
                        GlobalUtils.showToast(getContext(), "网络错误");
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissLoading();
                        AccountWrapper accountInfo = AccountJsonParser
                                .parseUserInfo(response);

                        if (accountInfo != null && accountInfo.status == 0) {
                            submitAfterVerify();
                        } else {
                            GlobalUtils
                                    .showToast(getContext(), accountInfo == null ? "验证码不正确"
                                            : accountInfo.message);
                        }
                    }
                }).execute();
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved by resource name at run time through ResourceUtils, so they are
        // compared with if/else rather than in a switch on constants.
        if (v.getId() == ResourceUtils.getIdResId(getActivity(), "text_authentication_title")) {
            AuthenticationCallback callback = getCallback();
            if (callback != null)
                callback.onTitleClick();
        } else if (v.getId() == ResourceUtils.getIdResId(getActivity(), "button_authentication_submit")) {
            submitWithPhone();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = AccountManager.getAccount();
        // hasPhone must be set here, before onViewCreated, which uses it to hide the captcha
        // inputs.
        if (account != null)
            hasPhone = !TextUtils.isEmpty(account.phone);
        requireCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtils.getLayoutResId(getActivity(), "yyh_fragment_authentication"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        phoneField = (EditText) view
                .findViewById(ResourceUtils.getIdResId(getActivity(), "edit_authentication_phone"));
        captchaField = (CaptchaEditText) view
                .findViewById(ResourceUtils.getIdResId(getActivity(), "edit_authentication_captcha"));
        nameField = (EditText) view
                .findViewById(ResourceUtils.getIdResId(getActivity(), "edit_authentication_name"));
        idCardField = (EditText) view
                .findViewById(ResourceUtils.getIdResId(getActivity(), "edit_authentication_idcard"));
        YYHVoiceCaptchaView captchaView = (YYHVoiceCaptchaView) view
                .findViewById(ResourceUtils.getIdResId(getActivity(), "edit_authentication_voiceCaptcha"));

        captchaField.setSendChannel(1);
        captchaField.setUsage(4);
        captchaField.bindVoiceCaptcha(captchaView, true);
        // The captcha widget asks this provider for the number when a code is requested, so it
        // uses whatever the phone field holds at that moment.
        captchaField.setCallback(new CaptchaEditText.PhoneProvider() {

            @Override
            public String getPhoneNumber() {
                return InputValidator.getPhoneNumber(phoneField);
            }
        });

        view.findViewById(ResourceUtils.getIdResId(getActivity(), "text_authentication_title"))
                .setOnClickListener(this);
        view.findViewById(ResourceUtils.getIdResId(getActivity(), "button_authentication_submit"))
                .setOnClickListener(this);

        // An account that is already real-name authenticated skips the form and is reported to the
        // host at once.
        if (account != null && account.isRealNameAuthentication()) {
            AuthenticationCallback callback = getCallback();
            if (callback != null) callback.onAuthenticated();
        } else {
            // hasPhone implies account is non-null here. The bound phone is shown masked, e.g.
            // "138****5678", and made uneditable. Both captcha inputs are hidden because
            // submitWithPhone skips the captcha in this case.
            if (hasPhone) {
                phoneField.setText(maskText(account.phone, 3, 4));
                phoneField.setEnabled(false);
                phoneField.setFocusable(false);

                captchaField.setVisibility(View.GONE);
                captchaView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by the host activity; requireCallback enforces this in onCreate.
     */
    static interface AuthenticationCallback {
        public void onTitleClick();

        public void onAuthenticated();
    }
}
