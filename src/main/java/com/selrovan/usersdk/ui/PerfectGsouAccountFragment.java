/*
 * Lets a player holding a gsou-type account attach either a phone number or an email address to
 * it, or skip the step. The radio group flips isPhoneMode through switchWay, which swaps the
 * visible input and retunes the captcha widget. submit validates the chosen contact and the
 * captcha, shows a loading overlay and sends a phone or email binding request carrying the current
 * account's ticket. Both request callbacks end in onNetworkError or onBindResult, and each of
 * those dismisses the overlay. A zero status converts the cached account with gsouToNormal and
 * reports to the host activity, which must implement PerfectGsouAccountCallback; onCreate enforces
 * this.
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
import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.AccountWrapper;
import com.selrovan.usersdk.request.EmailBindingRequest;
import com.selrovan.usersdk.request.PhoneBindingRequest;
import com.selrovan.usersdk.request.ResponseCallback;
import com.selrovan.usersdk.utils.AccountJsonParser;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.InputValidator;
import com.selrovan.usersdk.utils.Logger;
import com.selrovan.usersdk.utils.ResourceUtils;
import com.selrovan.usersdk.widget.CaptchaEditText;
import com.selrovan.usersdk.widget.YYHVoiceCaptchaView;

/**
 * 完善游戏账号Fragment
 *
 */
public class PerfectGsouAccountFragment extends LoadingFragment implements
        View.OnClickListener, CaptchaEditText.PhoneProvider {

    /**
     * Contract the hosting activity must implement. getCallback finds it by casting the activity,
     * so the fragment keeps no reference of its own and always reaches the activity it is attached
     * to at that moment.
     */
    interface PerfectGsouAccountCallback {
        /**
         * 响应跳过
         */
        void onSkip();

        /**
         * 响应绑定成功
         */
        void onBindSuccess();
    }

    /**
     * Bundle key under which newInstance stores the orientation value.
     */
    private static final String ARG_PARAM = "arg_param";

    /**
     * Factory that puts the orientation into the arguments bundle, so the value survives when the
     * system recreates the fragment with its default constructor.
     */
    public static PerfectGsouAccountFragment newInstance(int orientation) {
        PerfectGsouAccountFragment fragment = new PerfectGsouAccountFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_PARAM, orientation);
        fragment.setArguments(bundle);
        return fragment;
    }

    private EditText phoneInput;
    private EditText emailInput;
    private CaptchaEditText captchaInput;
    private YYHVoiceCaptchaView voiceCaptchaView;

    /**
     * Decides which contact field submit, getPhoneNumber and the result messages use. Only
     * switchWay assigns it. It starts true, so the switchWay call at the end of onViewCreated
     * shows the phone input first.
     */
    private boolean isPhoneMode = true;

    /**
     * Shared failure path for both binding requests. It must dismiss the overlay that submit
     * showed, or the screen would stay blocked, and it then shows a generic network error.
     */
    private void onNetworkError(Exception e) {
        dismissLoading();
        Logger.log("YYHRetrieveFragment", "NetWork Error -> " + e.getMessage());
        GlobalUtils.showToast(activity, "网络错误");
    }

    /**
     * Called from the radio listener and once at the end of onViewCreated. It needs the views
     * bound there, so an earlier call would hit null fields. Email mode hides the voice view with
     * INVISIBLE, which keeps its layout space, while the unused contact field is removed with
     * GONE.
     */
    private void switchWay(boolean fromPhone) {
        isPhoneMode = fromPhone;
        if (fromPhone) {
            phoneInput.setVisibility(View.VISIBLE);
            emailInput.setVisibility(View.GONE);
            // The send channel follows the mode, so the captcha widget sends its code through the
            // contact type that is currently shown.
            captchaInput.setSendChannel(1);
            // 开启语音验证码
            voiceCaptchaView.setVisibility(View.VISIBLE);
        } else {
            phoneInput.setVisibility(View.GONE);
            emailInput.setVisibility(View.VISIBLE);
            captchaInput.setSendChannel(2);
            // 关闭语音验证码
            voiceCaptchaView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Interprets the server reply shared by both binding requests. Only a parsed wrapper with
     * status 0 counts as success. A null parse result or any other status goes to the toast
     * branch.
     */
    private void onBindResult(String text) {
        dismissLoading();
        AccountWrapper wrapper = AccountJsonParser.parseUserInfo(text);
        if (wrapper != null
                && wrapper.status == 0) {
            Logger.log("YYHRetrieveFragment", "bind "
                    + (isPhoneMode ? "phone" : "email") + " success...");
            // The cached account is converted only after a successful bind. A null account is
            // skipped, so a missing session does not crash the callback.
            Account account = AccountManager.getAccount();
            if (account != null) {
                account.gsouToNormal();
            }
            // The host is looked up again at reply time. A detached fragment gets null here, and
            // the success notification is then dropped.
            PerfectGsouAccountCallback callback = getCallback();
            if (callback != null) {
                callback.onBindSuccess();
            }
        } else {
            // Prefers the server's message. If the reply could not be parsed or its message is
            // empty, a mode-specific text is used. For example, status 1 with an empty message in
            // email mode shows the email-binding failure text.
            GlobalUtils
                    .showToast(
                            activity,
                            (wrapper != null && !TextUtils.isEmpty(wrapper.message)) ? wrapper.message
                                    : (isPhoneMode ? "绑定手机号失败" : "绑定邮箱失败"));
        }
    }

    /**
     * 检查回调是否实现
     */
    private void checkCallback() {
        // Fails fast when the fragment is created, instead of silently ignoring skip and success
        // events later.
        if (getCallback() == null) {
            throw new RuntimeException("Activity must be implements RetrievePasswordCallback");
        }
    }

    /**
     * 提交表单信息
     */
    private void submit() {
        // A null from either validator ends submit with no request. The validators run before
        // showLoading, so an invalid field never leaves the overlay up.
        String phoneOrEmail = isPhoneMode ? InputValidator
                .getPhoneNumber(phoneInput) : InputValidator.getEmail(emailInput);
        if (phoneOrEmail == null) {
            return;
        }
        String captcha = InputValidator
                .getCaptcha(captchaInput);
        if (captcha == null) {
            return;
        }
        showLoading("绑定中...");
        // The binding request is authorised with the ticket of the account held by AccountManager,
        // so this step assumes an account is present.
        String ticket = AccountManager.getAccount().ticket;
        if (isPhoneMode) {
            // Both request types take the same arguments in the same order and share
            // onNetworkError and onBindResult. Only the request class differs between the modes.
            new PhoneBindingRequest(activity,
                    ticket, phoneOrEmail, captcha, new ResponseCallback() {
                @Override
                public void onError(Exception e) {
                    onNetworkError(e);
                }

                @Override
                public void onSuccess(String data) {
                    onBindResult(data);
                }
            }).execute();
        } else {
            new EmailBindingRequest(activity, ticket, phoneOrEmail,
                    captcha, new ResponseCallback() {
                @Override
                public void onError(Exception e) {
                    onNetworkError(e);
                }

                @Override
                public void onSuccess(String data) {
                    onBindResult(data);
                }
            }).execute();
        }
    }

    /**
     * Returns the host when it implements the callback, otherwise null. This includes a detached
     * fragment, because getActivity then yields null and instanceof is false for null.
     */
    private PerfectGsouAccountCallback getCallback() {
        FragmentActivity activity = getActivity();
        if (activity instanceof PerfectGsouAccountCallback) {
            return (PerfectGsouAccountCallback) activity;
        }
        return null;
    }

    /**
     * Tells the captcha widget where to send a code: the validated phone number or the validated
     * email, depending on the mode. It returns null when that input is invalid.
     */
    @Override
    public String getPhoneNumber() {
        return isPhoneMode ? InputValidator.getPhoneNumber(phoneInput)
                : InputValidator.getEmail(emailInput);
    }

    @Override
    public void onClick(View v) {
        // IDs are looked up by name at runtime through ResourceUtils, so they cannot be switch
        // labels and each click compares against fresh lookups. Tapping the title does the same as
        // tapping skip.
        if (v.getId() == ResourceUtils.getIdResId(getActivity(),
                "text_perfectGsouAccount_title")) {
            PerfectGsouAccountCallback callback = getCallback();
            if (callback != null) {
                callback.onSkip();
            }
        } else if (v.getId() == ResourceUtils.getIdResId(getActivity(),
                "button_perfectGsouAccount_confirm")) {
            submit();
        } else if (v.getId() == ResourceUtils.getIdResId(getActivity(),
                "text_perfectGsouAccount_skip")) {
            PerfectGsouAccountCallback callback = getCallback();
            if (callback != null) {
                callback.onSkip();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so a host without the callback fails immediately.
        checkCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is found by resource name at runtime rather than through generated constants.
        return inflater.inflate(ResourceUtils.getLayoutResId(getActivity(),
                "yyh_fragment_perfect_gsou_account"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each cast assumes the named view in the layout has that widget type.
        phoneInput = (EditText) view
                .findViewById(ResourceUtils.getIdResId(getActivity(),
                        "edit_perfectGsouAccount_phone"));
        emailInput = (EditText) view
                .findViewById(ResourceUtils.getIdResId(getActivity(),
                        "edit_perfectGsouAccount_email"));
        captchaInput = (CaptchaEditText) view
                .findViewById(ResourceUtils.getIdResId(getActivity(),
                        "edit_perfectGsouAccount_captcha"));
        voiceCaptchaView = (YYHVoiceCaptchaView) view
                .findViewById(ResourceUtils.getIdResId(getActivity(),
                        "yyh_edit_perfectGsouAccount_voiceCaptcha"));
        RadioGroup radioGroup = (RadioGroup) view
                .findViewById(ResourceUtils.getIdResId(getActivity(),
                        "radioGroup_perfectGsouAccount_way"));
        view.findViewById(
                ResourceUtils.getIdResId(getActivity(),
                        "text_perfectGsouAccount_title"))
                .setOnClickListener(this);
        view.findViewById(
                ResourceUtils.getIdResId(getActivity(),
                        "button_perfectGsouAccount_confirm"))
                .setOnClickListener(this);
        view.findViewById(
                ResourceUtils
                        .getIdResId(getActivity(), "text_perfectGsouAccount_skip"))
                .setOnClickListener(this);
        // The fragment becomes the captcha widget's PhoneProvider, and the widget is given the
        // voice captcha view so it can use it alongside the text field.
        captchaInput.setCallback(this);
        captchaInput.setUsage(4);
        captchaInput.setVoiceCaptchaView(voiceCaptchaView);
        // A checked id that matches neither radio button leaves the mode unchanged.
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == ResourceUtils.getIdResId(getActivity(),
                                "radio_perfectGsouAccount_phone")) {
                            switchWay(true);
                        } else if (checkedId == ResourceUtils.getIdResId(
                                getActivity(), "radio_perfectGsouAccount_mail")) {
                            switchWay(false);
                        }
                    }
                });
        // Applies the current mode to the freshly bound views. isPhoneMode is a fragment field, so
        // when only the view is recreated the previous mode is shown again. The radio selection
        // itself is not changed here.
        switchWay(isPhoneMode);
    }
}
