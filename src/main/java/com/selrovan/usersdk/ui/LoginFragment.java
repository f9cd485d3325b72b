/*
 * Login screen with two modes toggled in place: phone plus captcha, the default, and username plus
 * password. It also offers a stored quick-account login and third-party buttons that only show a
 * download prompt. onClick dispatches to the login methods, and each one sends a request and
 * passes the parsed reply to handleLoginResult. That method hands the account to the host activity
 * through LoginFormCallback. Successful password and quick logins are saved locally, and those
 * saved accounts fill the dropdown under the username field.
 */
package com.selrovan.usersdk.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;
import com.selrovan.usersdk.account.PreferenceStore;
import com.selrovan.usersdk.account.SavedAccount;
import com.selrovan.usersdk.adapter.RecordedAccountAdapter;
import com.selrovan.usersdk.dialog.ThirdLoginDialog;
import com.selrovan.usersdk.model.AccountWrapper;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.KeyValueItem;
import com.selrovan.usersdk.request.FastLoginRequest;
import com.selrovan.usersdk.request.LoginRequest;
import com.selrovan.usersdk.request.ResponseCallback;
import com.selrovan.usersdk.request.ValidateCpAppRequest;
import com.selrovan.usersdk.utils.AccountJsonParser;
import com.selrovan.usersdk.utils.DesCipher;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.InputValidator;
import com.selrovan.usersdk.utils.Logger;
import com.selrovan.usersdk.utils.ResourceUtils;
import com.selrovan.usersdk.widget.CaptchaEditText;
import com.selrovan.usersdk.widget.YYHVoiceCaptchaView;
import com.yyh.sdk.YYHSDKAPI;

import java.util.List;

public class LoginFragment extends LoadingFragment implements View.OnClickListener, CaptchaEditText.PhoneProvider {

    /**
     * Bundle key for the orientation passed to newInstance.
     */
    private static final String ARG_PARAM = "arg_param";

    /**
     * 0 selects the landscape layout in onCreateView. Any other value selects the default layout.
     * It stays 1 when no argument was given.
     */
    private int orientation;

    private EditText usernameEdit;
    private EditText passwordEdit;
    private ImageView recordedUsernameArrow;
    private View passwordLayout;
    private View captchaLayout;
    private View usernameContainer;
    private EditText phoneEdit;
    private CaptchaEditText captchaEdit;
    private TextView fastLoginTips;
    private TextView switchFastLoginText;
    private YYHVoiceCaptchaView voiceCaptchaView;
    /**
     * Decides which request the login button sends. onViewCreated reapplies it to new views, so a
     * retained instance keeps its mode.
     */
    private boolean fastLoginMode = true;

    /**
     * Loaded in refreshRecordedAccounts. It drives both the arrow's visibility and the popup's
     * contents.
     */
    private List<SavedAccount> recordedAccounts;

    public static LoginFragment newInstance(int orientation) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM, orientation);
        fragment.setArguments(args);
        return fragment;
    }

    public LoginFragment() {
        orientation = 1;
    }


    @Override
    public void onClick(View v) {
        // Resource ids are looked up by name on every click. They are not compile-time constants,
        // so an if-chain is used instead of a switch.
        int closeId = ResourceUtils.getIdResId(getActivity(), "iv_close");
        int usernameId = ResourceUtils.getIdResId(getActivity(), "recoreded_username");
        int loginId = ResourceUtils.getIdResId(getActivity(), "login");
        int gsouLoginId = ResourceUtils.getIdResId(getActivity(), "gsou_login");
        int registId = ResourceUtils.getIdResId(getActivity(), "regist");
        int retrieveId = ResourceUtils.getIdResId(getActivity(), "retrieve_password");
        int switchFastLoginId = ResourceUtils.getIdResId(getActivity(), "switchFastLogin");
        int weChatLoginId = ResourceUtils.getIdResId(getActivity(),"weChatLogin");
        int qqLoginId = ResourceUtils.getIdResId(getActivity(),"qqLogin");
        int weiBoId = ResourceUtils.getIdResId(getActivity(),"weiBoLogin");
        int facebookId = ResourceUtils.getIdResId(getActivity(),"facebookLogin");
        final int id = v.getId();
        if (id == closeId) {
            LoginFormCallback loginCallback = getLoginCallback();
            if (loginCallback != null) {
                loginCallback.onClose();
            }
        } else if (id == usernameId) {
            showAccountPopup();
        } else if (id == loginId) {
            if (fastLoginMode) {
                loginWithPhone();
            } else {
                loginWithPassword();
            }
        } else if (id == gsouLoginId) {
            loginWithQuickAccount();
        } else if (id == registId) {
            LoginFormCallback loginCallback = getLoginCallback();
            if (loginCallback != null) {
                loginCallback.onRegister();
            }
        } else if (id == retrieveId) {
            LoginFormCallback loginCallback = getLoginCallback();
            if (loginCallback != null) {
                loginCallback.onRetrievePassword();
            }
        } else if (id == switchFastLoginId) {
            switchLoginMode(!fastLoginMode);
        } else if (id == weChatLoginId) {
            showThirdPartyLoginTip();
        } else if (id == qqLoginId) {
            showThirdPartyLoginTip();
        } else if (id == weiBoId) {
            showThirdPartyLoginTip();
        } else if (id == facebookId) {
            showThirdPartyLoginTip();
        }
    }

    private void showThirdPartyLoginTip() {
        ThirdLoginDialog thirdLoginDialog = new ThirdLoginDialog(getActivity(),orientation);
        thirdLoginDialog.setMessage("由于登录体系调整，若要使用第三方账号登录游戏，可下载商店客户端后选择第三方账号登录，然后再回到游戏");
        thirdLoginDialog.setButtonText("下载客户端并登录");
        thirdLoginDialog.show();
    }

    /** Tells the host of a successful login, or toasts the failure; true when the login succeeded. */
    private boolean handleLoginResult(AccountWrapper wrapper, String loginWay) {
        // A login fails on a null reply, a non-zero status or a missing account. The toast uses
        // the server message when there is one and a default text otherwise.
        if (wrapper == null || wrapper.status != 0 || wrapper.account == null) {
            Logger.error("YYHLoginFragment", "Login Error -> " + (wrapper == null ? "Login Response is null" : wrapper.account == null ? "Login Response Account is null" : "Login Response Message is " + wrapper.message));
            GlobalUtils.showToast(activity, wrapper == null || wrapper.message == null ? "登录失败" : wrapper.message);
            return false;
        } else {
            Logger.info("YYHLoginFragment", "Login Success ...");
            Account account = wrapper.account;
            // The loginWay tag tells the host which path succeeded: way_login, way_quicklogin or
            // way_fast.
            account.loginWay = loginWay;
            LoginFormCallback loginCallback = getLoginCallback();
            if (loginCallback != null) {
                loginCallback.onLoginSuccess(account);
            }
            return true;
        }
    }

    /**
     * Keeps the password exactly as typed, not the encrypted form sent to the server.
     * onAccountSelected later puts it straight back into the password field.
     */
    private void saveLoginRecord(String accountName, String password) {
        SavedAccount account = new SavedAccount();
        account.accountName = accountName;
        account.password = password;
        account.lastLoginTime = System.currentTimeMillis();
        SavedAccount.saveAccount(getActivity(), account);
    }

    @Override
    public String getPhoneNumber() {
        return InputValidator.getPhoneNumber(phoneEdit);
    }

    /**
     * Needs the views bound in onViewCreated. The voice captcha and the tips become INVISIBLE
     * rather than GONE, so they keep their space in password mode.
     */
    private void switchLoginMode(boolean fastLoginMode) {
        this.fastLoginMode = fastLoginMode;
        if (fastLoginMode) {
            phoneEdit.setVisibility(View.VISIBLE);
            captchaLayout.setVisibility(View.VISIBLE);
            voiceCaptchaView.setVisibility(View.VISIBLE);
            fastLoginTips.setVisibility(View.VISIBLE);
            usernameContainer.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            switchFastLoginText.setText("账号登录");
        } else {
            phoneEdit.setVisibility(View.GONE);
            captchaLayout.setVisibility(View.GONE);
            voiceCaptchaView.setVisibility(View.INVISIBLE);
            fastLoginTips.setVisibility(View.INVISIBLE);
            usernameContainer.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
            switchFastLoginText.setText("手机号登录");
        }
    }

    /**
     * Fails fast in onCreate if the host does not implement LoginFormCallback. Later callback
     * lookups still check for null, because getActivity returns null once the fragment is
     * detached.
     */
    private void readArguments() {
        LoginFormCallback callback = getLoginCallback();
        if (callback == null) {
            throw new RuntimeException("Activity must be implements LoginCallback");
        }
        Bundle args = getArguments();
        if (args != null) {
            orientation = args.getInt(ARG_PARAM, 1);
        }
    }

    private void refreshRecordedAccounts() {
        recordedAccounts = SavedAccount.loadSavedAccounts(getActivity());
        // The arrow shows only when saved accounts exist. showAccountPopup also returns early on
        // an empty list.
        if (recordedAccounts != null && recordedAccounts.size() > 0) {
            recordedUsernameArrow.setVisibility(View.VISIBLE);
        } else {
            recordedUsernameArrow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps orientation, fastLoginMode and the saved-account list across
        // configuration changes. Only the views are rebuilt.
        setRetainInstance(true);
        readArguments();
    }

    private LoginFormCallback getLoginCallback() {
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginFormCallback) {
            return (LoginFormCallback) activity;
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // A layout that lacks any of the ids looked up in onViewCreated makes the matching
        // findViewById return null. The calls made on those views then fail.
        if (orientation == 0) {
            rootView = inflater.inflate(ResourceUtils.getLayoutResId(getActivity(), "yyh_fragment_login_l"), container, false);
        } else {
            rootView = inflater.inflate(ResourceUtils.getLayoutResId(getActivity(), "yyh_fragment_login"), container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        usernameEdit = (EditText) view.findViewById(ResourceUtils.getIdResId(getActivity(), "username"));
        passwordEdit = (EditText) view.findViewById(ResourceUtils.getIdResId(getActivity(), "password"));
        recordedUsernameArrow = (ImageView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "recoreded_username"));
        phoneEdit = (EditText) view.findViewById(ResourceUtils.getIdResId(getActivity(), "edit_login_phone"));
        captchaEdit = (CaptchaEditText) view.findViewById(ResourceUtils.getIdResId(getActivity(), "edit_login_captcha"));
        voiceCaptchaView = (YYHVoiceCaptchaView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "edit_login_voiceCaptcha"));
        fastLoginTips = (TextView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "text_login_fastLoginTips"));
        switchFastLoginText = (TextView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "switchFastLogin"));
        captchaLayout = view.findViewById(ResourceUtils.getIdResId(getActivity(), "layout_login_captcha"));
        usernameContainer = view.findViewById(ResourceUtils.getIdResId(getActivity(), "username_container"));
        passwordLayout = view.findViewById(ResourceUtils.getIdResId(getActivity(), "layout_login_password"));
        view.findViewById(ResourceUtils.getIdResId(getActivity(),"weChatLogin")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getIdResId(getActivity(),"qqLogin")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getIdResId(getActivity(),"weiBoLogin")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getIdResId(getActivity(),"facebookLogin")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getIdResId(getActivity(), "iv_close")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getIdResId(getActivity(), "login")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getIdResId(getActivity(), "gsou_login")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getIdResId(getActivity(), "regist")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getIdResId(getActivity(), "retrieve_password")).setOnClickListener(this);
        switchFastLoginText.setOnClickListener(this);
        recordedUsernameArrow.setOnClickListener(this);
        // The channel and usage values are passed through unchanged to the captcha widget.
        captchaEdit.setSendChannel(1);
        captchaEdit.setUsage(1);
        captchaEdit.setVoiceCaptchaView(voiceCaptchaView);
        captchaEdit.setCallback(this);
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Only an exact match of the whole username text triggers a command, checked after
            // every edit. Codes 101 and 102 share one type label and 201 and 202 share another.
            // Any other code gives an empty label.
            private void handleText(String s) {
                if (".info".equals(s)) {
                    String sdkTypeContent = "";
                    switch (GlobalUtils.getSDKType()) {
                        case 101:
                        case 102:
                            sdkTypeContent = "网游";
                            break;
                        case 201:
                        case 202:
                            sdkTypeContent = "单机";
                            break;
                    }
                    GlobalUtils.showToast(activity, "版本号：" + GlobalUtils.getSDKVersionName() + "\n类型：" + sdkTypeContent);
                } else if ("test@sdk.example".equals(s)) {
                    verifyCpAccount();
                } else if (".debug".equals(s)) {
                    // Nothing on this screen turns debug mode off again.
                    YYHSDKAPI.setDebugModel(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                handleText(s.toString());
            }
        });
        // Both calls touch views, so they must come after the bindings above.
        refreshRecordedAccounts();
        switchLoginMode(fastLoginMode);
    }

    private void showAccountPopup() {
        if (recordedAccounts == null || recordedAccounts.size() <= 0)
            return;
        final PopupWindow popupWindow = new PopupWindow();
        ListView listView = new ListView(getActivity());
        listView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecordedAccountAdapter adapter = new RecordedAccountAdapter(recordedAccounts);
        adapter.setOnItemActionListener(new RecordedAccountAdapter.OnItemActionListener() {
            @Override
            public void onAccountDeleted() {
                popupWindow.dismiss();
                // After a delete, the popup closes. The arrow hides once the fragment's list is
                // empty.
                if (recordedAccounts.size() <= 0) {
                    recordedUsernameArrow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAccountSelected(String username, String password) {
                popupWindow.dismiss();
                usernameEdit.setText(username);
                passwordEdit.setText(password);
            }
        });
        listView.setAdapter(adapter);
        // The popup matches the username field's width and drops down below it. Because it is
        // focusable, it takes focus while open.
        popupWindow.setWidth(usernameEdit.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.spinner_dropdown_background));
        popupWindow.setFocusable(true);
        popupWindow.setContentView(listView);
        popupWindow.showAsDropDown(usernameEdit);
        // The arrow points up while the popup is open. The dismiss listener turns it back down
        // whether the popup closes by selection, deletion or an outside tap.
        recordedUsernameArrow.setImageResource(ResourceUtils.getDrawableResId(getActivity(), "yyh_arrow_up"));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                recordedUsernameArrow.setImageResource(ResourceUtils.getDrawableResId(getActivity(), "yyh_arrow_down"));
            }
        });
    }

    /**
     * Sends the login id, package name and app id for validation. The toast reports success only
     * when the parsed value is "0". A null parse result shows nothing.
     */
    private void verifyCpAccount() {
        String loginId = Integer.toString(GlobalUtils.getLoginId());
        String packageName = getActivity().getPackageName();
        String appid = GlobalUtils.getAppid();
        new ValidateCpAppRequest(getContext(), loginId, packageName, appid, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                KeyValueItem item = AccountJsonParser.parseStatusResponse(json);
                if (item != null) {
                    GlobalUtils.showToast(activity, item.value.equals("0") ? "验证成功" : "验证失败");
                    Logger.info("YYHLoginFragment", "CP Verify -> " + item.label);
                }
            }

            @Override
            public void onError(Exception exception) {
                Logger.error("YYHLoginFragment", "Login Error -> " + exception.getMessage());
                GlobalUtils.showToast(activity, "网络错误");
            }
        }).execute();
    }

    private void loginWithPassword() {
        final String username = InputValidator.getAccountName(usernameEdit);
        final String password = InputValidator.getPassword(passwordEdit);
        // Returns without feedback when either validated value is empty.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return;
        }
        showLoading("登录中...");
        // Only the encrypted password goes into the request. The credentials are saved only after
        // handleLoginResult reports success.
        new LoginRequest(getContext(), username, DesCipher.encrypt(password), new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                // Each callback dismisses the loading dialog first, so it closes on both success
                // and error.
                dismissLoading();
                AccountWrapper response = AccountJsonParser.parseUserInfo(json);
                if (handleLoginResult(response, "way_login")) {
                    saveLoginRecord(username, password);
                }
            }

            @Override
            public void onError(Exception exception) {
                dismissLoading();
                Logger.error("YYHLoginFragment", "Login Error -> " + exception.getMessage());
                GlobalUtils.showToast(activity, "网络错误");
            }
        }).execute();
    }

    private void loginWithQuickAccount() {
        final String quickUsername = PreferenceStore.getString(getActivity(), "yyh_quick_login_username", null);
        final String quickPwd = PreferenceStore.getString(getActivity(), "yyh_quick_login_password", null);
        //检查是否是已经重置过密码的极速登录
        boolean isResetPasswd = PreferenceStore.getBoolean(getActivity(), quickUsername + "yyh_is_quick_login_password_reset", false);
        // Quick login goes ahead only when a stored username and password exist and the reset flag
        // for that username is set. Otherwise it shows a notice and sends nothing.
        if (TextUtils.isEmpty(quickUsername) || TextUtils.isEmpty(quickPwd) || !isResetPasswd) {
            GlobalUtils.showToast(activity, "由于账号系统调整，不再支持创建极速账号，您可使用短信验证码快捷登录");
            return;
        }
        showLoading("极速登录中...");
        // The stored quick credentials go through the same LoginRequest as a typed password,
        // tagged way_quicklogin.
        new LoginRequest(getContext(), quickUsername, DesCipher.encrypt(quickPwd), new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                dismissLoading();
                AccountWrapper response = AccountJsonParser.parseUserInfo(json);
                if (handleLoginResult(response, "way_quicklogin")) {
                    saveLoginRecord(quickUsername, quickPwd);
                }
            }

            @Override
            public void onError(Exception exception) {
                dismissLoading();
                Logger.error("YYHLoginFragment", "Login Error -> " + exception.getMessage());
                GlobalUtils.showToast(activity, "网络错误");
            }
        }).execute();
    }

    private void loginWithPhone() {
        String phone = InputValidator.getPhoneNumber(phoneEdit);
        String captcha = InputValidator.getCaptcha(captchaEdit);
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(captcha)) {
            return;
        }
        showLoading("登录中...");
        new FastLoginRequest(getContext(), phone, captcha, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                dismissLoading();
                AccountWrapper response = AccountJsonParser.parseUserInfo(json);
                // The result is not used. Phone logins are never added to the saved-account list.
                handleLoginResult(response, "way_fast");
            }

            @Override
            public void onError(Exception exception) {
                dismissLoading();
                Logger.error("YYHLoginFragment", "Login Error -> " + exception.getMessage());
                GlobalUtils.showToast(activity, "网络错误");
            }
        }).execute();
    }

    /**
     * Implemented by the host activity. getLoginCallback finds it by casting getActivity, and
     * every result and navigation action from this screen goes through it.
     */
    interface LoginFormCallback {
        void onLoginSuccess(Account account);

        void onRetrievePassword();

        void onRegister();

        void onClose();
    }
}
