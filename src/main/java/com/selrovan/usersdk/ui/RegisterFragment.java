/*
 * Registers a new account by email in two network steps. A click on the register button runs
 * validateAndVerify, which checks the email, captcha and password locally. verifyCaptcha then asks
 * the server to confirm the captcha for that email, and only a zero status there starts register.
 * register sends the email with the DES-encrypted password, and on success saves the returned
 * ticket, clears the form and notifies the host, which must implement RegisterCallback. The
 * orientation taken from the arguments is used only when the agreement page is opened.
 */
package com.selrovan.usersdk.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;
import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.model.AccountWrapper;
import com.selrovan.usersdk.request.CaptchaVerifyRequest;
import com.selrovan.usersdk.request.EmailRegisterRequest;
import com.selrovan.usersdk.request.ResponseCallback;
import com.selrovan.usersdk.utils.AccountJsonParser;
import com.selrovan.usersdk.utils.DesCipher;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.InputValidator;
import com.selrovan.usersdk.utils.Logger;
import com.selrovan.usersdk.utils.ResourceUtils;
import com.selrovan.usersdk.widget.CaptchaEditText;
import com.yyh.sdk.YYHSDKAPI;

/**
 * 注册fragment
 *
 */
public class RegisterFragment extends LoadingFragment implements
        View.OnClickListener, CaptchaEditText.PhoneProvider {

    /**
     * 注册界面回调
     */
    interface RegisterCallback {

        /**
         * 返回前一界面
         */
        void onRegisterBack();

        /**
         * 注册成功
         */
        void onRegisterSuccess();
    }

    /**
     * 页面屏幕方向参数变量
     */
    private static final String ARG_ORIENTATION = "arg_orientation";

    /**
     * Factory that stores the orientation under ARG_ORIENTATION; checkArguments reads it back
     * during onCreate.
     */
    public static RegisterFragment newInstance(int orientation) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ORIENTATION, orientation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 用于接收注册邮箱地址
     */
    private EditText emailInput;
    /**
     * 用于接受验证码
     */
    private CaptchaEditText captchaInput;
    /**
     * 用于接收注册密码
     */
    private EditText passwordInput;
    /**
     * 页面屏幕方向
     */
    private int orientation;

    /**
     * 校验验证码
     */
    private void verifyCaptcha(final String email, String captcha) {
        // This step has its own overlay. After a successful check it is dismissed, and register
        // immediately shows a second one, so the user sees two loading phases. The email passed in
        // is the validated value.
        showLoading("校验验证码...");
        new CaptchaVerifyRequest(activity, email,
                0, captcha,
                new ResponseCallback() {
                    @Override
                    public void onError(Exception e) {
                        dismissLoading();
                        Logger.log("YYHRegisterFragment",
                                "NetWork Error -> " + e.getMessage());
                        GlobalUtils.showToast(activity, "网络错误");
                    }

                    @Override
                    public void onSuccess(String data) {
                        // The overlay is dismissed before the reply is examined, so it never
                        // outlives the reply whichever branch follows.
                        dismissLoading();
                        AccountWrapper wrapper = AccountJsonParser
                                .parseUserInfo(data);
                        // Status 0 is the only accepted result. A parsed reply with a non-zero
                        // status and a message shows that message, and a null parse shows the
                        // default captcha error.
                        if (wrapper != null
                                && wrapper.status == 0) {
                            Logger.log("YYHRegisterFragment", "verify captcha success...");
                            register();
                        } else {
                            GlobalUtils
                                    .showToast(
                                            activity,
                                            (wrapper != null && !TextUtils.isEmpty(wrapper.message)) ? wrapper.message
                                                    : "验证码不正确");
                        }
                    }
                }).execute();
    }

    /**
     * 检查{@link RegisterCallback}是否实现
     */
    private void checkArguments() {
        // Runs in onCreate, so a missing callback throws before the view is built.
        if (getCallback() == null) {
            throw new RuntimeException("Activity must be implements "
                    + RegisterCallback.class.getSimpleName());
        }
        // If the bundle lacks the key, the SDK-wide orientation from YYHSDKAPI.cpInfo is used.
        // With no arguments bundle at all, orientation keeps its field default of 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            orientation = bundle.getInt(ARG_ORIENTATION,
                    YYHSDKAPI.cpInfo.orientation);
        }
    }

    /**
     * 获取当前Activity中所实现的回调函数{@link RegisterCallback}
     */
    private RegisterCallback getCallback() {
        // Returns null for a detached fragment or for an activity that does not implement the
        // callback.
        FragmentActivity activity = getActivity();
        if (activity instanceof RegisterCallback) {
            return (RegisterCallback) activity;
        }
        return null;
    }

    /**
     * 校验邮箱地址、验证码和密码的有效性
     */
    private void validateAndVerify() {
        // Fields are checked in the order email, captcha, password, and the first null stops the
        // chain, so a bad email keeps later fields unchecked. The password only gates the captcha
        // check here; verifyCaptcha does not receive it.
        String email = InputValidator.getEmail(emailInput);
        if (email == null) {
            return;
        }
        String captcha = InputValidator
                .getCaptcha(captchaInput);
        if (captcha == null) {
            return;
        }
        String password = InputValidator.getPassword(passwordInput);
        if (password == null) {
            return;
        }
        verifyCaptcha(email, captcha);
    }

    /**
     * 注册的网络请求
     */
    private void register() {
        // The fields are read again, trimmed, when the captcha is confirmed. Any edit made during
        // the verification round trip is therefore what gets registered.
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        showLoading("注册中...");
        // The password is sent only in DesCipher-encrypted form; the email is sent as typed.
        new EmailRegisterRequest(activity, email,
                DesCipher.encrypt(password), new ResponseCallback() {
            @Override
            public void onError(Exception e) {
                dismissLoading();
                Logger.log("YYHRegisterFragment",
                        "NetWork Error -> " + e.getMessage());
                GlobalUtils.showToast(activity, "网络错误");
            }

            @Override
            public void onSuccess(String data) {
                dismissLoading();
                AccountWrapper wrapper = AccountJsonParser
                        .parseUserInfo(data);
                if (wrapper != null
                        && wrapper.status == 0) {
                    Logger.log("YYHRegisterFragment", "register success...");
                    // The new ticket is saved before the host is notified, so it is already stored
                    // when onRegisterSuccess runs. The success branch assumes the wrapper carries
                    // an account.
                    AccountManager.saveTicket(activity, wrapper.account.ticket);
                    // 重置界面
                    emailInput.setText("");
                    // Clearing the form means a later return to this fragment does not show the
                    // previous credentials.
                    captchaInput.setText("");
                    passwordInput.setText("");
                    // 注册成功
                    RegisterCallback callback = getCallback();
                    if (callback != null) {
                        callback.onRegisterSuccess();
                    }
                } else {
                    GlobalUtils
                            .showToast(
                                    activity,
                                    (wrapper != null && !TextUtils
                                            .isEmpty(wrapper.message)) ? wrapper.message
                                            : "注册失败");
                }
            }
        }).execute();
    }

    /**
     * The captcha widget asks for a target address. This screen has no phone field, so it gets the
     * validated email, or null when the email is invalid.
     */
    @Override
    public String getPhoneNumber() {
        return InputValidator.getEmail(emailInput);
    }

    @Override
    public void onClick(View v) {
        // The header back view returns through onRegisterBack, the register button starts
        // validation, and the agreement text opens a web page.
        if (v.getId() == ResourceUtils.getIdResId(getActivity(),
                "tv_header_back")) {
            RegisterCallback callback = getCallback();
            if (callback != null) {
                callback.onRegisterBack();
            }
        } else if (v.getId() == ResourceUtils.getIdResId(getActivity(),
                "btn_regist")) {
            validateAndVerify();
        } else if(v.getId() == ResourceUtils.getIdResId(getActivity(),"tv_registration_agreement")){
            // The agreement page opens in YYHWebActivity with the orientation read in
            // checkArguments, so the page matches this screen's orientation.
            YYHWebActivity.start(activity, "http://www.vendor.example/static/protocol-cli.html","用户协议",orientation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback and argument check must run before onViewCreated, because the click
        // handlers depend on both.
        checkArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtils.getLayoutResId(getActivity(),
                "yyh_fragment_regist"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailInput = (EditText) view.findViewById(ResourceUtils.getIdResId(
                getActivity(), "edit_register_email"));
        captchaInput = (CaptchaEditText) view.findViewById(ResourceUtils
                .getIdResId(getActivity(), "edit_register_captcha"));
        passwordInput = (EditText) view.findViewById(ResourceUtils.getIdResId(
                getActivity(), "edit_register_password"));
        // The agreement text view is both a click target and the holder of the HTML-formatted
        // agreement label.
        TextView tv_regist_agreement = (TextView) view
                .findViewById(ResourceUtils.getIdResId(getActivity(),
                        "tv_registration_agreement"));
        view.findViewById(ResourceUtils.getIdResId(getActivity(), "tv_header_back"))
                .setOnClickListener(this);
        view.findViewById(ResourceUtils.getIdResId(getActivity(), "btn_regist"))
                .setOnClickListener(this);
        tv_regist_agreement.setOnClickListener(this);
        // The captcha widget settings are fixed for this screen, because it has only one contact
        // type and no mode switch.
        captchaInput.setSendChannel(2);
        captchaInput.setUsage(2);
        captchaInput.setCallback(this);

        // Builds the agreement label from a format string resource, with the agreement title as
        // its argument. Html.fromHtml then renders it, so markup in the resource takes effect.
        tv_regist_agreement
                .setText(Html.fromHtml(getResources().getString(
                        ResourceUtils.getStringResId(getActivity(),
                                "yyh_registration_agreement"),
                        "《示例商店用户注册协议》")));
    }
}
