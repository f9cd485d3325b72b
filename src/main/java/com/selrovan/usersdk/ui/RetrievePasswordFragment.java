/*
 * Resets a forgotten password after the user proves control of a phone number or email address.
 * The radio group switches isPhoneMode through switchWay, which swaps the visible input, the
 * captcha send channel and the voice captcha view. The fragment is also the captcha widget's
 * PhoneProvider, so the code goes to whichever contact is active. resetPassword validates the
 * contact, captcha and new password, then sends one ResetPasswordRequest with the DES-encrypted
 * password and no separate captcha check. A zero status reports onPasswordReset to the host, which
 * must implement RetrievePasswordCallback.
 */
package com.selrovan.usersdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import android.support.v4.app.FragmentActivity;
import com.selrovan.usersdk.model.AccountWrapper;
import com.selrovan.usersdk.request.ResetPasswordRequest;
import com.selrovan.usersdk.request.ResponseCallback;
import com.selrovan.usersdk.utils.AccountJsonParser;
import com.selrovan.usersdk.utils.DesCipher;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.InputValidator;
import com.selrovan.usersdk.utils.Logger;
import com.selrovan.usersdk.utils.ResourceUtils;
import com.selrovan.usersdk.widget.CaptchaEditText;
import com.selrovan.usersdk.widget.YYHVoiceCaptchaView;

/**
 * 找回密码的Fragment
 *
 */
public class RetrievePasswordFragment extends LoadingFragment implements
        View.OnClickListener, CaptchaEditText.PhoneProvider {

    /**
     * 找回密码成功界面回调
     */
    interface RetrievePasswordCallback {
        /**
         * Sent only after a reply with status 0.
         */
        void onPasswordReset();

        /**
         * Sent when the header title is clicked.
         */
        void onBack();
    }

    /**
     * Bundle key under which newInstance stores the orientation value.
     */
    private static final String ARG_PARAM = "arg_param";

    /**
     * Factory that keeps the orientation in the arguments bundle, so it survives recreation by the
     * system.
     */
    public static RetrievePasswordFragment newInstance(int orientation) {
        RetrievePasswordFragment fragment = new RetrievePasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_PARAM, orientation);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 输入手机号的编辑框
     */
    private EditText phoneInput;
    private EditText emailInput;
    /**
     * 用户输入验证码的编辑框
     */
    private CaptchaEditText captchaInput;
    private EditText passwordInput;
    private YYHVoiceCaptchaView voiceCaptchaView;

    /**
     * Decides which contact field resetPassword and getPhoneNumber read. It starts true, so
     * onViewCreated first shows the phone input.
     */
    private boolean isPhoneMode = true;

    /**
     * Called from the radio listener and at the end of onViewCreated, after the views are bound.
     * Both branches end with the captcha field visible. The GONE then VISIBLE pair runs in one
     * pass, so the only lasting change is the field's visibility.
     */
    private void switchWay(boolean fromPhone) {
        isPhoneMode = fromPhone;
        if (fromPhone) {
            phoneInput.setVisibility(View.VISIBLE);
            emailInput.setVisibility(View.GONE);
            // The send channel follows the mode, so a code request goes through the contact type
            // that is shown.
            captchaInput.setSendChannel(1);
            // 开启语音验证码
            voiceCaptchaView.setVisibility(View.VISIBLE);
            // 先隐藏再显示验证码编辑框
            captchaInput.setVisibility(View.GONE);
            captchaInput.setVisibility(View.VISIBLE);
        } else {
            emailInput.setVisibility(View.VISIBLE);
            phoneInput.setVisibility(View.GONE);
            // Email mode uses INVISIBLE for the voice view, so its layout space is kept while the
            // phone field is removed with GONE.
            captchaInput.setSendChannel(2);
            // 关闭语音验证码
            voiceCaptchaView.setVisibility(View.INVISIBLE);
            // 先隐藏再显示验证码编辑框
            captchaInput.setVisibility(View.GONE);
            captchaInput.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检查回调是否实现
     */
    private void checkCallback() {
        // Throws during onCreate, before any view or request exists.
        if (getCallback() == null) {
            throw new RuntimeException("Activity must be implements "
                    + RetrievePasswordCallback.class.getSimpleName());
        }
    }

    /**
     * 提交密码重置请求
     */
    private void resetPassword() {
        // Fields are checked in the order contact, captcha, password. The first null result ends
        // the method, so the overlay is never shown for invalid input.
        String phoneOrEmail = isPhoneMode ? InputValidator
                .getPhoneNumber(phoneInput) : InputValidator
                .getEmail(emailInput);
        if (phoneOrEmail == null) {
            // 无效的手机号或邮箱
            return;
        }
        String captcha = InputValidator
                .getCaptcha(captchaInput);
        if (captcha == null) {
            // 无效的验证码
            return;
        }
        // 校验密码
        String password = InputValidator.getPassword(passwordInput);
        if (password == null) {
            // 无效的密码
            return;
        }

        showLoading("密码修改中...");
        // Contact, encrypted password and captcha go in a single request, so the server judges the
        // captcha as part of the reset itself.
        new ResetPasswordRequest(getActivity(), phoneOrEmail,
                DesCipher.encrypt(password), captcha, new ResponseCallback() {
            @Override
            public void onError(Exception e) {
                // The overlay is dismissed first on both paths, so the screen is never left
                // blocked.
                dismissLoading();
                Logger.log("YYHRetrieveFragment",
                        "NetWork Error -> " + e.getMessage());
                GlobalUtils.showToast(activity, "网络错误");
            }

            @Override
            public void onSuccess(String data) {
                dismissLoading();
                AccountWrapper wrapper = AccountJsonParser
                        .parseUserInfo(data);
                // Only status 0 counts as success. Otherwise the server message is shown, or the
                // default reset-failure text when the reply is unparsable or its message is empty.
                if (wrapper != null
                        && wrapper.status == 0) {
                    Logger.log("YYHRetrieveFragment",
                            "retrieve password success...");
                    // The host is looked up at reply time; for a detached fragment it is null and
                    // the notification is dropped.
                    RetrievePasswordCallback callback = getCallback();
                    if (callback != null) {
                        callback.onPasswordReset();
                    }
                } else {
                    GlobalUtils
                            .showToast(
                                    activity,
                                    (wrapper != null && !TextUtils
                                            .isEmpty(wrapper.message)) ? wrapper.message
                                            : "修改密码失败");
                }
            }
        }).execute();
    }

    /**
     * Returns null when the fragment is detached or the activity does not implement the callback,
     * because instanceof is false for null.
     */
    private RetrievePasswordCallback getCallback() {
        FragmentActivity activity = getActivity();
        if (activity instanceof RetrievePasswordCallback) {
            return (RetrievePasswordCallback) activity;
        }
        return null;
    }

    /**
     * Gives the captcha widget the validated phone number or email for the current mode, or null
     * when that input is invalid.
     */
    @Override
    public String getPhoneNumber() {
        return isPhoneMode ? InputValidator.getPhoneNumber(phoneInput)
                : InputValidator.getEmail(emailInput);
    }

    @Override
    public void onClick(View v) {
        // Only the header title and the confirm button are handled; other clicks are ignored.
        if (v.getId() == ResourceUtils.getIdResId(getActivity(),
                "text_retrievePassword_title")) {
            RetrievePasswordCallback callback = getCallback();
            if (callback != null) {
                callback.onBack();
            }
        } else if (v.getId() == ResourceUtils.getIdResId(getActivity(),
                "button_retrievePassword_confirm")) {
            resetPassword();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is found by resource name at runtime rather than through generated constants.
        return inflater.inflate(ResourceUtils.getLayoutResId(getActivity(),
                "yyh_fragment_retrieve"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each cast assumes the named view in the layout has that widget type.
        phoneInput = (EditText) view
                .findViewById(ResourceUtils.getIdResId(getActivity(),
                        "edit_retrievePassword_phone"));
        emailInput = (EditText) view
                .findViewById(ResourceUtils.getIdResId(getActivity(),
                        "edit_retrievePassword_email"));
        captchaInput = (CaptchaEditText) view
                .findViewById(ResourceUtils.getIdResId(getActivity(),
                        "edit_retrievePassword_captcha"));
        passwordInput = (EditText) view
                .findViewById(ResourceUtils.getIdResId(getActivity(),
                        "edit_retrievePassword_password"));
        voiceCaptchaView = (YYHVoiceCaptchaView) view
                .findViewById(ResourceUtils.getIdResId(getActivity(),
                        "yyh_edit_retrievePassword_voiceCaptcha"));
        RadioGroup radioGroup = (RadioGroup) view
                .findViewById(ResourceUtils.getIdResId(getActivity(),
                        "radioGroup_retrievePassword_way"));
        View headerTitle = view
                .findViewById(ResourceUtils.getIdResId(getActivity(),
                        "text_retrievePassword_title"));
        // The header title works as the back control and leads to onBack through onClick.
        headerTitle.setOnClickListener(this);
        view.findViewById(
                ResourceUtils.getIdResId(getActivity(),
                        "button_retrievePassword_confirm"))
                .setOnClickListener(this);
        // Usage 3 and the voice captcha view are given to the widget once. Only the send channel
        // changes later, in switchWay.
        captchaInput.setCallback(this);
        captchaInput.setUsage(3);
        captchaInput.setVoiceCaptchaView(voiceCaptchaView);
        // A checked id that matches neither radio button leaves the mode as it is.
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == ResourceUtils.getIdResId(getActivity(),
                                "radio_retrievePassword_phone")) {
                            switchWay(true);
                        } else if (checkedId == ResourceUtils.getIdResId(
                                getActivity(), "radio_retrievePassword_mail")) {
                            switchWay(false);
                        }
                    }
                });
        // Applies the current mode to the new views. Because isPhoneMode is a fragment field, a
        // recreated view shows the previously chosen mode again.
        switchWay(isPhoneMode);
    }
}
