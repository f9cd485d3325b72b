/*
 * Runs the SDK login screen, trying a saved ticket first, then the market client, then an update
 * prompt, then the password form. loginByTicket picks the route, loginWithToken exchanges a
 * ticket, and handleLoginResponse checks the reply. completeLogin stores the account and may
 * insert a completion or real-name stage before finishLoginSuccess reports to the caller. Each
 * fragment reports back through the callback interfaces this activity implements, and switchStage
 * swaps the matching fragment into the "content" container. Every ending that finishes the
 * activity first reports success, error or cancel to the LoginCallback from AccountManager, unless
 * that callback is null.
 */
package com.selrovan.usersdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.account.AccountReporter;
import com.selrovan.usersdk.account.MarketLoginHelper;
import com.selrovan.usersdk.dialog.ThirdLoginDialog;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.AccountWrapper;
import com.selrovan.usersdk.model.ErrorMsg;
import com.selrovan.usersdk.request.ImeiLoginRequest;
import com.selrovan.usersdk.request.ResponseCallback;
import com.selrovan.usersdk.utils.AccountJsonParser;
import com.selrovan.usersdk.utils.DisplayUtils;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.Logger;
import com.selrovan.usersdk.utils.MessageNotifier;
import com.selrovan.usersdk.utils.ResourceUtils;
import com.selrovan.usersdk.utils.SdkLogger;
import com.yyh.sdk.LoginCallback;

public class YYHLoginActivity extends LoadingActivity implements MarketLoginHelper.LoginResultListener, AuthenticationFragment.AuthenticationCallback, LoginFragment.LoginFormCallback, PerfectGsouAccountFragment.PerfectGsouAccountCallback, RegisterFragment.RegisterCallback, RetrievePasswordFragment.RetrievePasswordCallback {

    /**
     * Read from the launch intent in checkLoginParams, defaulting to 1
     * (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT), and passed to every fragment and dialog this
     * activity creates.
     */
    private int orientation;

    /**
     * Each fragment is created by switchStage on first use and then reused, so returning to a
     * stage shows the same instance.
     */
    private LoginFragment normalLoginFragment;
    private RegisterFragment registerFragment;
    private RetrievePasswordFragment retrievePasswordFragment;
    private PerfectGsouAccountFragment perfectGsouAccountFragment;
    private AuthenticationFragment authenticationFragment;

    /**
     * Recreated on every loginByTicket call; when MarketLoginHelper.create returns null,
     * loginByTicket falls back to the update dialog or the password form.
     */
    private MarketLoginHelper clientLauncher;
    /**
     * Set in checkLoginParams, which throws if it is null; later uses still null-check it.
     */
    private LoginCallback loginCallback;
    /**
     * The stage on screen; switchStage writes it and onBackPressed reads it.
     */
    private LoginStage loginState = LoginStage.NORMAL_LOGIN;

    /**
     * Shows the nickname, or openName when the nickname is empty, above a greeting in a custom
     * long toast. A name longer than 12 characters is cut to its first 11 plus "..", so a
     * 15-character name becomes 13 characters.
     */
    private void showWelcomeToast(final Activity activity, final Account account) {
        String showedName = "";
        if (TextUtils.isEmpty(account.nickName)) {
            showedName = account.openName;
        } else {
            showedName = account.nickName;
        }
        if (showedName.length() > 12) {
            showedName = showedName.substring(0, 11) + "..";
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        View toastView = inflater.inflate(ResourceUtils.getLayoutResId(getBaseContext(), "yyh_dialog_progress"), null);
        ((TextView) toastView.findViewById(ResourceUtils.getIdResId(getBaseContext(), "yyh_dialog_msg"))).setText(String.format("%1$s\n欢迎回来", showedName));

        Toast toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_LONG);
        // The vertical offset is 80 passed through GlobalUtils.convertDipOrPx, minus the status
        // bar height.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, GlobalUtils.convertDipOrPx(activity, 80) - GlobalUtils.getStatusBarHeight());
        toast.setView(toastView);
        toast.show();
    }

    /**
     * One value per fragment that switchStage can show.
     */
    private enum LoginStage {
        NORMAL_LOGIN, REGISTER, RETRIEVE_PASSWORD, PERFECT_GSOU_ACCOUNT, AUTHENTICATION
    }

    /**
     * checkLoginParams reads the orientation extra back and falls back to 1 when it is missing.
     */
    public static void start(Context context, int orientation) {
        Intent intent = new Intent(context, YYHLoginActivity.class);
        intent.putExtra("orientation", orientation);
        context.startActivity(intent);
    }

    /**
     * Reports to the callback if one is set, then stores a null account so no account is left from
     * the failed attempt; the caller decides whether to finish or show the form.
     */
    private void notifyLoginError(ErrorMsg error) {
        if (loginCallback != null) {
            loginCallback.onLoginError(this, error);
        }
        AccountManager.setAccount(getBaseContext(), null);
    }

    /**
     * Completes loginWithToken's success path. loginWay records where the ticket came from
     * ("way_ticket" or "way_client") and is stamped on the account before completeLogin.
     */
    private void handleLoginResponse(AccountWrapper response, String loginWay) {
        // A response counts as failed when it is missing, has a non-zero status, or carries no
        // account.
        if (response == null || response.status != 0 || response.account == null) {
            // The stored account is cleared first, whichever failure branch follows.
            AccountManager.clearAccount(getBaseContext());

            String msg = "";
            if (response == null) {
                msg = "Login Response is null";
            } else if (response.account == null) {
                msg = "Login Response Account is null";
            } else {
                // Reached only when status is non-zero but an account is present.
                msg = "Login Response Message is " + response.message;
            }
            Logger.info("YYHLoginActivity", "Login Error -> " + msg);
            // With the market client available, a rejected response starts another client login,
            // passing true, instead of showing the form; only a failed launch ends the activity.
            if (MarketLoginHelper.isMarketAvailable(getBaseContext())) {


                if (!this.clientLauncher.login(this, true)) {
                    notifyLoginError(new ErrorMsg("无法启动应用汇客户端，请重试"));
                    finish();
                }
            } else {
                // Without the client, the error is reported but the activity stays open on the
                // password form.
                notifyLoginError(new ErrorMsg(msg));
                switchStage(LoginStage.NORMAL_LOGIN);
            }
        } else {
            Logger.info("YYHLoginActivity", "Ticket Login Success ...");

            Account account = response.account;
            account.loginWay = loginWay;
            completeLogin(account);
        }
    }


    /**
     * Records the stage, then replaces the "content" container with that stage's fragment,
     * creating it with the current orientation the first time. Every LoginStage value has a case,
     * so a fragment is always chosen.
     */
    private void switchStage(LoginStage stage) {
        loginState = stage;
        LoadingFragment fragment = null;
        switch (loginState) {
            case REGISTER:
                if (registerFragment == null) {
                    registerFragment = RegisterFragment.newInstance(orientation);
                }
                fragment = registerFragment;
                break;
            case NORMAL_LOGIN:
                if (normalLoginFragment == null) {
                    normalLoginFragment = LoginFragment.newInstance(orientation);
                }
                fragment = normalLoginFragment;
                break;
            case RETRIEVE_PASSWORD:
                if (retrievePasswordFragment == null) {
                    retrievePasswordFragment = RetrievePasswordFragment.newInstance(orientation);
                }
                fragment = retrievePasswordFragment;
                break;

            case PERFECT_GSOU_ACCOUNT:
                if (perfectGsouAccountFragment == null) {
                    perfectGsouAccountFragment = PerfectGsouAccountFragment.newInstance(orientation);
                }
                fragment = perfectGsouAccountFragment;
                break;

            case AUTHENTICATION:
                if (authenticationFragment == null) {
                    authenticationFragment = AuthenticationFragment.newInstance(orientation);
                }
                fragment = authenticationFragment;
                break;

            default:
                break;
        }
        // commit() schedules the transaction to run afterwards instead of running it immediately.
        getSupportFragmentManager().beginTransaction().replace(ResourceUtils.getIdResId(getBaseContext(), "content"), fragment).commit();
    }

    /**
     * Exchanges a saved or client ticket for account data through ImeiLoginRequest, with a loading
     * indicator that each callback dismisses first.
     */
    private void loginWithToken(String token, final String loginWay) {
        showLoading("登录中...");
        new ImeiLoginRequest(this, token, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                dismissLoading();
                // handleLoginResponse treats a null parse result as a failure.
                AccountWrapper wrapper = AccountJsonParser.parseUserInfo(response);
                handleLoginResponse(wrapper, loginWay);

            }

            @Override
            public void onError(Exception e) {
                dismissLoading();
                Logger.info("YYHLoginActivity", "Login Error -> " + e.getMessage());

                // A request error ends the activity when the market client is available, unlike a
                // rejected response, which relaunches the client. Without the client, the form is
                // shown instead.
                if (MarketLoginHelper.isMarketAvailable(getBaseContext())) {
                    notifyLoginError(new ErrorMsg("登录出错啦，请重试"));
                    finish();

                } else {
                    notifyLoginError(new ErrorMsg("登录失败"));
                    switchStage(LoginStage.NORMAL_LOGIN);

                }

            }
        }).execute();
    }

    /**
     * Shared success path for ticket, client and form logins. It stores the account, starts
     * message fetching and polling, then goes to the completion stage, the real-name stage or
     * straight to finishLoginSuccess. Both extra stages end in finishLoginSuccess through
     * onBindSuccess, onSkip or onAuthenticated.
     */
    private void completeLogin(Account account) {
        AccountManager.setAccount(getBaseContext(), account);

        fetchLatestMessages();
        // A polling setup failure is only printed, so it cannot stop the login from completing.
        try {
            MessageNotifier.scheduleMessagePolling(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The gsou check comes first, so such an account goes to the completion stage, and that
        // stage's callbacks finish the login without the forced real-name check.
        if (account.isGsouLoginState()) {
            switchStage(LoginStage.PERFECT_GSOU_ACCOUNT);
        } else {
            Logger.debug("YYHLoginActivity", "account isForce:" + account.isForceAuthentication + ", isRealName:" + account.isRealNameAuthentication());
            if (account.isForceRealNameAuthentication()) {
                switchStage(LoginStage.AUTHENTICATION);
            } else {
                finishLoginSuccess();
            }
        }

    }

    /**
     * Validates the SDK configuration before any UI is built. A missing callback throws, while a
     * loginId of zero or less or an empty loginKey is reported as CONFIG_ERROR and returns false,
     * so onCreate finishes. The orientation is read only after every check passes.
     */
    private boolean checkLoginParams() {
        loginCallback = AccountManager.getLoginCallback();
        if (loginCallback == null) {
            throw new IllegalArgumentException("请设置登录回调");
        }
        if (GlobalUtils.getLoginId() <= 0) {
            loginCallback.onLoginError(this, new ErrorMsg(ErrorMsg.CONFIG_ERROR, "loginId参数错误"));
        } else if (TextUtils.isEmpty(GlobalUtils.getLoginKey())) {
            loginCallback.onLoginError(this, new ErrorMsg(ErrorMsg.CONFIG_ERROR, "loginKey错误"));
        } else {
            orientation = getIntent().getIntExtra("orientation", 1);
            return true;
        }
        return false;
    }

    /**
     * Landscape gets the bounded dialog layout, and every other orientation value gets the plain
     * one.
     */
    private void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GlobalUtils.setScreenOrientation(this, orientation);
        setContentView(ResourceUtils.getLayoutResId(getBaseContext(), "yyh_activity_login"));
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            DisplayUtils.applyDialogLayoutWithLimits(this, 0.9, 0.7, 325, 550);
        } else {
            DisplayUtils.applyDialogLayout(this, 1.0, 0.9);
        }
    }

    private void startLoginFlow() {
        loginByTicket();
    }

    /**
     * Reads the account back from AccountManager, where completeLogin stored it, so the toast and
     * the callback both get the stored account. The login is logged only when a callback exists.
     */
    private void finishLoginSuccess() {
        showWelcomeToast(this, AccountManager.getAccount());

        if (this.loginCallback != null) {
            loginCallback.onLoginSuccess(this, AccountManager.getAccount());
            SdkLogger.logLogin(this);
        }
        finish();
    }

    /**
     * Used by the close button, the client's cancel and the update dialog's dismiss. It tells the
     * caller, drops any stored account and closes the activity.
     */
    private void cancelLogin() {
        if (this.loginCallback != null) {
            loginCallback.onLoginCancel();
        }
        AccountManager.setAccount(getBaseContext(), null);
        finish();
    }

    private void fetchLatestMessages() {
        AccountReporter.fetchCpNotices(this);
        AccountReporter.fetchPrivateLetters(this);
    }

    @Override
    public void onTitleClick() {
    }

    /**
     * Setting the flag changes what later loginByTicket calls pass to clientLauncher.login.
     */
    @Override
    public void onNoTicket() {
        AccountManager.setHasGotTicketFromClient(getBaseContext(), true);
        this.notifyLoginError(new ErrorMsg("登录失败"));
        finish();
    }

    /**
     * Called after the form's own login succeeds, joining the same path as a ticket login.
     */
    @Override
    public void onLoginSuccess(Account account) {
        completeLogin(account);
    }

    @Override
    public void onRetrievePassword() {
        switchStage(LoginStage.RETRIEVE_PASSWORD);
    }

    @Override
    public void onRegister() {
        switchStage(LoginStage.REGISTER);
    }

    @Override
    public void onClose() {
        cancelLogin();
    }

    @Override
    public void onPasswordReset() {
        GlobalUtils.showToast(getBaseContext(), "密码修改成功，请登录...");
        switchStage(LoginStage.NORMAL_LOGIN);
    }

    @Override
    public void onBack() {
        switchStage(LoginStage.NORMAL_LOGIN);
    }

    /**
     * After a registration, the whole ticket flow restarts, including a fresh MarketLoginHelper.
     */
    @Override
    public void onRegisterSuccess() {
        GlobalUtils.showToast(getBaseContext(), "注册成功");
        loginByTicket();
    }

    @Override
    public void onRegisterBack() {
        switchStage(LoginStage.NORMAL_LOGIN);
    }

    @Override
    public void onAuthenticated() {
        finishLoginSuccess();
    }

    @Override
    public void onBindSuccess() {
        finishLoginSuccess();
    }

    @Override
    public void onSkip() {
        finishLoginSuccess();
    }

    /**
     * A ticket returned by the market client is exchanged like a saved one but tagged
     * "way_client", and the flag is then recorded for later client launches.
     */
    @Override
    public void onTicketReceived(String key) {
        this.loginWithToken(key, "way_client");
        AccountManager.setHasGotTicketFromClient(getBaseContext(), true);
    }

    @Override
    public void onCancelled() {
        cancelLogin();
        Logger.debug("login cancel from client");
    }


    /**
     * Every result is forwarded to the helper created by the latest loginByTicket call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        clientLauncher.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super is never called, so Back never closes this activity. From the register and
     * password-retrieval stages it returns to the form; on the form, completion and authentication
     * stages it does nothing.
     */
    @Override
    public void onBackPressed() {
        if (loginState != LoginStage.NORMAL_LOGIN && loginState != LoginStage.PERFECT_GSOU_ACCOUNT && loginState != LoginStage.AUTHENTICATION) {
            switchStage(LoginStage.NORMAL_LOGIN);
        }

    }

    /**
     * Configuration is checked before initView, so a misconfigured SDK shows no login UI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!checkLoginParams()) {
            finish();
            return;
        }

        initView();
        startLoginFlow();
    }

    /**
     * Picks the login route in order: exchange a saved ticket directly; otherwise launch the
     * market client when a helper exists; otherwise ask for an update if the client is installed;
     * otherwise show the password form.
     */
    public void loginByTicket() {
        String ticket = AccountManager.getSavedAccount(getBaseContext());
        Logger.info("YYHLoginActivity", "ticket is : " + ticket);
        this.clientLauncher = MarketLoginHelper.create(getBaseContext(), this);

        if (!TextUtils.isEmpty(ticket)) {
            loginWithToken(ticket, "way_ticket");
        } else {
            if (this.clientLauncher != null) {
                boolean hasGotTicket = AccountManager.hasGotTicketFromClient(getBaseContext());
                // Passes the stored hasGotTicketFromClient flag; a false return is treated as
                // failing to start the client and ends the activity.
                if (!clientLauncher.login(this, hasGotTicket)) {
                    notifyLoginError(new ErrorMsg("无法启动应用汇客户端，请重试"));
                    finish();
                }
            } else {
                if (MarketLoginHelper.isMarketInstalled(getBaseContext())) {
                    ThirdLoginDialog dialog = new ThirdLoginDialog(this, orientation);
                    dialog.setMessage("您的应用汇版本过老，更新后才可使用应用汇账号登录");
                    dialog.setButtonText("现在更新");
                    // Both cancel and dismiss finish the activity, so closing the dialog either
                    // way ends the login screen; the dismiss reports the cancel to the caller.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancelLogin();
                        }
                    });
                    dialog.show();
                } else {
                    switchStage(LoginStage.NORMAL_LOGIN);
                }
            }
        }
    }
}
