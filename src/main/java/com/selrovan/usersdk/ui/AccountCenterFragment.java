/*
 * Drives an account-center screen: it inflates a layout of rows, fills them from the current
 * account held by AccountManager, and routes each row tap through onClick to a web page, a
 * callback on the host activity, or a FormDialog. Each form submission goes to one request method.
 * Its ResponseCallback hides the loading state, reports failures through onNetworkError, updates
 * the in-memory account and then redraws the affected rows. The phone-change path chains two
 * dialogs: type 7 verifies a captcha, and only its success opens type 4. An AuthBroadcastReceiver,
 * registered while the view exists, refreshes the real-name tips when a local success broadcast
 * arrives.
 */
package com.selrovan.usersdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.account.PreferenceStore;
import com.selrovan.usersdk.dialog.AccountListDialog;
import com.selrovan.usersdk.dialog.AuthenticationDialog;
import com.selrovan.usersdk.dialog.FormDialog;
import com.selrovan.usersdk.dialog.FormDialog.OnSubmitListener;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.AccountWrapper;
import com.selrovan.usersdk.request.CaptchaVerifyRequest;
import com.selrovan.usersdk.request.ChangePasswordRequest;
import com.selrovan.usersdk.request.ImeiLoginRequest;
import com.selrovan.usersdk.request.PhoneBindingRequest;
import com.selrovan.usersdk.request.ResponseCallback;
import com.selrovan.usersdk.request.SetPasswordRequest;
import com.selrovan.usersdk.request.ViceAccountRequest;
import com.selrovan.usersdk.utils.AccountJsonParser;
import com.selrovan.usersdk.utils.DesCipher;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.Logger;
import com.selrovan.usersdk.utils.ResourceUtils;
import com.selrovan.usersdk.utils.Signing;
import com.selrovan.usersdk.widget.WidgetYYHFormView;
import com.yyh.sdk.YYHSDKAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 用户中心
 */
public class AccountCenterFragment extends LoadingFragment implements
        OnClickListener {
    /**
     * Clickable row that opens the set-password or change-password dialog; updateSecurityViews
     * hides it together with passwordRow for accounts that may not manage a password.
     */
    private View securityRow;
    private TextView authenticationTips;
    private View passwordRow;
    private View bindingRow;// 手机绑定
    private TextView bindingText;// 显示绑定手机号
    private TextView bindingTitle;
    private TextView passwordText;
    private TextView passwordTips;// 显示密码提示Tips
    /**
     * Orientation handed to every dialog and web page started from here; read in onCreate, and it
     * stays 0 when neither arguments nor saved state exist.
     */
    private int orientation;
    /**
     * Most recently shown form dialog; each showVerifyDialog call replaces it, and on success the
     * request callbacks dismiss whichever instance is current at that moment.
     */
    private FormDialog verifyDialog;
    /**
     * Account switcher dialog; the item listener and loadAccountList both reach it through this
     * field, so it must be assigned before either of them runs.
     */
    private AccountListDialog accountListDialog;
    /**
     * Created in onCreate, registered in onViewCreated and unregistered in onDestroyView, so it
     * only receives broadcasts while a view exists.
     */
    private AuthBroadcastReceiver authReceiver;

    /**
     * Creates the fragment with the orientation stored in its arguments, which onCreate prefers
     * over saved state.
     */
    public static AccountCenterFragment newInstance(int orientation) {
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", orientation);
        AccountCenterFragment fragment = new AccountCenterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must be implemented by the hosting activity; onCreate throws otherwise, and getCallback
     * casts the activity to it.
     */
    interface AccountCenterCallback {
        void onLogout();

        void onAccountSwitched();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails fast when the host activity lacks AccountCenterCallback, since logout and account
        // switching have no other route out of this screen.
        if (getCallback() == null) {
            throw new RuntimeException(
                    "Activity must be implements OnAccountCallback");
        }
        // Arguments win; saved state is only consulted when there are no arguments, and each
        // source falls back to the SDK's configured orientation when the key is absent.
        Bundle args = getArguments();
        if (args == null) {
            if (savedInstanceState != null) {
                orientation = savedInstanceState.getInt("orientation",
                        YYHSDKAPI.cpInfo.orientation);
            }
        } else {
            orientation = args.getInt("orientation",
                    YYHSDKAPI.cpInfo.orientation);
        }
        authReceiver = new AuthBroadcastReceiver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtils.getLayoutResId(
                getActivity(), "yyh_fragment_user_account"), container, false);
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onViewCreated, so a recreated view does not leave the
        // same receiver registered twice.
        authReceiver.unregister(getActivity());
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        securityRow = view.findViewById(ResourceUtils.getIdResId(getActivity(),
                "yyh_center_rl_pwd"));
        passwordRow = view.findViewById(ResourceUtils.getIdResId(getActivity(),
                "yyh_center_line_pwd"));
        bindingRow = view.findViewById(ResourceUtils.getIdResId(getActivity(),
                "yyh_center_rl_binding"));
        bindingTitle = (TextView) view.findViewById(ResourceUtils.getIdResId(
                getActivity(), "yyh_center_tv_bingding_title"));
        bindingText = (TextView) view.findViewById(ResourceUtils.getIdResId(
                getActivity(), "yyh_center_tv_bingding"));
        passwordText = (TextView) view.findViewById(ResourceUtils.getIdResId(
                getActivity(), "yyh_text_userAccount_password"));
        passwordTips = (TextView) view.findViewById(ResourceUtils.getIdResId(
                getActivity(), "yyh_text_userAccount_passwordTips"));
        authenticationTips = (TextView) view.findViewById(ResourceUtils
                .getIdResId(getActivity(),
                        "yyh_text_userAccount_authenticationTips"));

        view.findViewById(
                        ResourceUtils.getIdResId(getActivity(), "yyh_center_rl_return"))
                .setOnClickListener(this);
        view.findViewById(ResourceUtils.getIdResId(getActivity(), "yyh_center_rl_cz")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getIdResId(getActivity(), "yyh_center_rl_dj")).setOnClickListener(this);
        
        view.findViewById(
                        ResourceUtils.getIdResId(getActivity(), "yyh_center_logout"))
                .setOnClickListener(this);
        view.findViewById(
                        ResourceUtils.getIdResId(getActivity(), "yyh_center_rl_authentication"))
                .setOnClickListener(this);
        securityRow.setOnClickListener(this);
        bindingRow.setOnClickListener(this);
        // The update methods below read fields of this account directly, so a current account must
        // exist when the view is created.
        Account account = AccountManager.getAccount();
        updateBindingVisibility(view, account);
        updatePhoneDisplay(account);
        updateSecurityViews(account);
        updateAuthenticationTips(account);
        // Registered last, so a success broadcast can only arrive after authenticationTips has
        // been found.
        authReceiver.register(getActivity());
    }

    /**
     * Hides the binding row and its divider only when the account type differs from the constant
     * also checked in updateSecurityViews and no phone is bound; otherwise the row keeps its
     * layout visibility.
     */
    private void updateBindingVisibility(View view, Account account) {
        if (!account.accountType.equals("YYH_ACCOUNT")
                && TextUtils.isEmpty(AccountManager.getAccount().phone)) {
            bindingRow.setVisibility(View.GONE);
            view.findViewById(
                            ResourceUtils.getIdResId(getActivity(),
                                    "yyh_center_line_binding")).setVisibility(View.GONE);

        }
    }

    private void updatePhoneDisplay(Account account) {
        String phone = "";
        String bindingTitleStr = "";
        // A phone that is null, empty or the literal text "null" counts as unbound and gets the
        // bind prompt instead of a number.
        if (account.phone == null || account.phone.equals("")
                || account.phone.equals("null")) {
            phone = "绑定后更安全";
        } else {
            // The masked argument keeps the first three and last four characters, e.g. 13812345678
            // gives 138****5678; a number shorter than four characters makes substring throw, and
            // the raw phone is used instead.
            try {
                phone = String.format("",
                        account.phone.substring(0, 3)
                                + "****"
                                + account.phone.substring(account.phone
                                .length() - 4));
            } catch (Exception e) {
                phone = account.phone;
            }

        }
        bindingText.setText(phone);
        bindingTitle.setText(bindingTitleStr);
    }

    @Override
    public void onClick(View view) {
        // Each branch compares the clicked view's id with an id resolved by name at click time;
        // the first match handles the click, and unmatched ids do nothing.
        if (view.getId() == ResourceUtils.getIdResId(getActivity(), "yyh_center_rl_cz")) {
            String userName = AccountManager.getAccount().userName;
            // The income page address carries the user name plus a signature that Signing.sign
            // computes over the same username parameter.
            String url = "https://income.example/income_list?username="
                    + userName + "&secret_key="
                    + Signing.sign("username=" + userName + "");
            YYHWebActivity.start(activity, url, "",
                    orientation);
        } else if (view.getId() == ResourceUtils.getIdResId(getActivity(), "yyh_center_logout")) {
            AccountCenterCallback callback = getCallback();
            if (callback != null) {
                callback.onLogout();
            }
        } else if (view.getId() == ResourceUtils.getIdResId(getActivity(), "yyh_center_rl_binding")) {
            // With no bound phone, the bind form (type 3) opens directly; otherwise the old phone
            // is verified first (type 7), and that success opens the new-phone form (type 4).
            if (TextUtils.isEmpty(AccountManager.getAccount().phone)) {
                showVerifyDialog(3);
            } else {
                showVerifyDialog(7);
            }
        } else if (view.getId() == ResourceUtils.getIdResId(getActivity(), "yyh_center_rl_dj")) {
            String userName = AccountManager.getAccount().userName;
            // The ticket page address carries the user name and a token signed from the user name
            // joined with a fixed suffix.
            String url = "https://api.union.example/ticket/client/"
                    + userName + "?token="
                    + Signing.sign(userName + "<TOKEN_SALT>");
            YYHWebActivity.start(activity, url, "",
                    orientation);
        } else if (view.getId() == ResourceUtils.getIdResId(getActivity(), "yyh_center_rl_pwd")) {
            Account account = AccountManager.getAccount();
            // Fast-login accounts get the set-password form (type 8) and all others the
            // change-password form (type 5); without a current account nothing happens.
            if (account != null) {
                if (account.isFastLoginState()) {
                    showVerifyDialog(8);// 去设置密码
                } else {
                    showVerifyDialog(5);// 去修改
                }
            }
        } else if (view.getId() == ResourceUtils.getIdResId(getActivity(), "yyh_center_rl_return")) {
            showAccountList();
        } else if (view.getId() == ResourceUtils.getIdResId(getActivity(), "yyh_center_rl_authentication")) {
            new AuthenticationDialog(getActivity(), orientation).show();
        }
    }

    /**
     * Builds a fresh dialog on every tap, shows it empty, then lets loadAccountList fill it
     * asynchronously.
     */
    private void showAccountList() {
        accountListDialog = new AccountListDialog(activity, orientation);
        accountListDialog
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long id) {
                        // Loading stays visible until the ticket login answers; on a network
                        // failure onNetworkError hides it.
                        showLoading("");
                        Account ticketAccount = accountListDialog
                                .getAccount(position);

                        ResponseCallback callback = new ResponseCallback() {

                            @Override
                            public void onError(Exception ex) {
                                onNetworkError(ex);
                            }

                            @Override
                            public void onSuccess(String json) {
                                dismissLoading();
                                AccountWrapper accountWrapper = AccountJsonParser
                                        .parseUserInfo(json);
                                // A missing wrapper, a nonzero status or a missing account counts
                                // as a rejected ticket: the saved account is cleared, and if the
                                // host is the login activity, login by ticket starts again.
                                if (accountWrapper == null
                                        || accountWrapper.status != 0
                                        || accountWrapper.account == null) {
                                    GlobalUtils.showToast(activity, "");
                                    AccountManager
                                            .clearAccount(getActivity());
                                    if (activity instanceof YYHLoginActivity) {
                                        ((YYHLoginActivity) activity)
                                                .loginByTicket();
                                    }

                                } else {
                                    // The switched account is marked as a ticket login with the
                                    // returned ticket, and openName is taken from userName, so
                                    // changePassword later sends that name.
                                    Account newAccount = AccountWrapper
                                            .copyAccount(accountWrapper);
                                    newAccount.openName = newAccount.userName;
                                    newAccount.loginWay = "way_ticket";
                                    newAccount.ticket = accountWrapper.account.ticket;
                                    // Read before saveAccount replaces it, so the switch callback
                                    // receives both the previous and the new account.
                                    Account oldAccount = AccountManager.getAccount();
                                    AccountManager.saveAccount(getActivity(),
                                            newAccount);
                                    if (AccountManager.getAccount() != null
                                            && AccountManager
                                            .getAccountCallback() != null) {
                                        AccountManager.getAccountCallback()
                                                .onSwitchAccount(
                                                        oldAccount,
                                                        newAccount);
                                    }
                                    GlobalUtils.showToast(activity, "");
                                    refreshAfterSwitch();
                                }
                                // Dismissed after both success and rejection, but not after
                                // network errors, which leave the list open for another try.
                                accountListDialog.dismiss();
                            }
                        };
                        new ImeiLoginRequest(activity, ticketAccount.ticket,
                                callback).execute();

                    }
                });
        accountListDialog.show();
        loadAccountList();

    }

    /**
     * Tells the host activity first, then re-evaluates the security rows for the new account; the
     * phone and authentication rows are not redrawn here.
     */
    private void refreshAfterSwitch() {
        AccountCenterCallback callback = getCallback();
        if (callback != null) {
            callback.onAccountSwitched();
        }
        Account account = AccountManager.getAccount();
        updateSecurityViews(account);
    }

    /**
     * Requests the sub-account list for the saved account. Status 0 fills the dialog, any other
     * status shows the server message or a generic error, and an unparsable reply is ignored.
     */
    private void loadAccountList() {
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onError(Exception ex) {
                onNetworkError(ex);
            }

            @Override
            public void onSuccess(String json) {
                ArrayList<Account> accountList = new ArrayList<Account>();
                AccountWrapper wrapper = AccountJsonParser.parseAccountList(
                        accountList, json);
                if (wrapper != null) {
                    if (wrapper.status == 0) {
                        accountListDialog.setAccounts(accountList);
                    } else {
                        GlobalUtils.showToast(
                                activity,
                                !TextUtils.isEmpty(wrapper.message) ? wrapper.message
                                        : "服务器返回出错");
                    }
                }
            }
        };
        new ViceAccountRequest(activity,
                AccountManager.getSavedAccount(getActivity()), callback)
                .execute();
    }

    /**
     * Returns the host activity as the callback, or null when the fragment is detached or the
     * activity does not implement the interface.
     */
    private AccountCenterCallback getCallback() {
        FragmentActivity activity = getActivity();
        if (activity instanceof AccountCenterCallback) {
            return (AccountCenterCallback) activity;
        }
        return null;
    }

    /**
     * Sends the number and captcha with the current ticket, captured when the request is built. On
     * success the in-memory account takes the server's phone and its actived flag is set, the
     * binding text is redrawn and the form closes.
     */
    private void bindPhone(String phoneNumber, String captcha) {
        showLoading("");
        Account account = AccountManager.getAccount();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onError(Exception ex) {
                onNetworkError(ex);
            }

            @Override
            public void onSuccess(String json) {
                dismissLoading();
                AccountWrapper wrapper = AccountJsonParser.parseUserInfo(json);
                if (wrapper != null
                        && wrapper.status == 0) {
                    GlobalUtils.showToast(activity, "");
                    AccountManager.getAccount().phone = wrapper.account.phone;
                    AccountManager.getAccount().actived = true;
                    updatePhoneDisplay(AccountManager.getAccount());
                    if (verifyDialog != null) {
                        verifyDialog.dismiss();
                    }
                } else {
                    GlobalUtils.showToast(activity,
                            wrapper != null && !TextUtils.isEmpty(wrapper.message) ? wrapper.message
                                    : "服务器返回出错");
                }
            }
        };
        new PhoneBindingRequest(activity, account.ticket, phoneNumber, captcha,
                callback).execute();
    }

    /**
     * Opens a FormDialog of the given type and sends its submit to the request matching that type:
     * 7 verifies the old phone's captcha, 3 and 4 bind a number, 5 changes the password and 8 sets
     * one; any other type submits nothing.
     */
    private void showVerifyDialog(final int type) {
        verifyDialog = new FormDialog(activity, type, orientation)
                .setCallback(new OnSubmitListener() {

                    @Override
                    public void onSubmit(View submitButton,
                                         WidgetYYHFormView formView) {
                        if (type == 7) {
                            String phone = formView.getOldPhone();
                            String captcha = formView.getCaptcha();
                            verifyCaptcha(phone, captcha);
                        } else if (type == 3) {
                            String phone = formView.getPhone();
                            String captcha = formView.getCaptcha();
                            bindPhone(phone, captcha);
                        } else if (type == 4) {
                            String phone = formView.getNewPhone();
                            String captcha = formView.getCaptcha();
                            bindPhone(phone, captcha);
                        } else if (type == 5) {
                            String oldPassword = formView.getOldPassword();
                            String newPassword = formView.getNewPassword();
                            changePassword(oldPassword, newPassword);
                        } else if (type == 8) {
                            String newPassword = formView.getPassword();
                            setNormalPassword(newPassword);
                        }
                    }
                });
        verifyDialog.show();
    }

    /**
     * Sends the old and new passwords, each encrypted with DesCipher, under openName, or under
     * userName when openName is empty.
     */
    private void changePassword(final String oldPassword,
                                final String newPassword) {
        Account account = AccountManager.getAccount();
        String openName = !TextUtils.isEmpty(account.openName) ? account.openName
                : account.userName;
        showLoading("");
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onError(Exception ex) {
                onNetworkError(ex);
            }

            @Override
            public void onSuccess(String body) {
                dismissLoading();
                AccountWrapper wrapper = AccountJsonParser.parseUserInfo(body);
                if (wrapper != null
                        && wrapper.status == 0) {
                    GlobalUtils.showToast(activity, "");
                    // When the server returns a new ticket, it replaces the old one in storage and
                    // in memory; for quick-login accounts the new password is also written to
                    // preferences.
                    if (!TextUtils.isEmpty(wrapper.account.ticket)) {
                        if (AccountManager.getAccount().loginWay
                                .equals("way_quicklogin")) {
                            PreferenceStore.putString(getActivity(),
                                    "yyh_quick_login_password", newPassword);
                        }
                        AccountManager.saveTicket(getActivity(),
                                wrapper.account.ticket);
                        AccountManager.getAccount().ticket = wrapper.account.ticket;
                    }
                    if (verifyDialog != null) {
                        verifyDialog.dismiss();
                    }
                } else {
                    GlobalUtils.showToast(
                            activity,
                            wrapper != null && !TextUtils.isEmpty(wrapper.message) ? wrapper.message
                                    : "服务器返回出错");
                }
            }
        };
        new ChangePasswordRequest(activity, openName,
                DesCipher.encrypt(oldPassword),
                DesCipher.encrypt(newPassword), callback).execute();
    }

    /**
     * Hides both security rows unless the account is a main account of the checked type. Otherwise
     * it fills the rows in set-password or change-password mode and forces them visible, which
     * shows again any rows an earlier call hid for a previous account.
     */
    private void updateSecurityViews(Account account) {
        // 不是YYH_ACCOUNT或者不是主账号，去掉账号安全布局
        if (!account.isMainAccount() || !"YYH_ACCOUNT".equals(account.accountType)) {
            securityRow.setVisibility(View.GONE);
            passwordRow.setVisibility(View.GONE);
            return;
        }
        if (account.isFastLoginState()) {//闪电用户--->设置密码
            passwordText.setText("");
            passwordTips.setText("为了账户安全，建议设置密码");
        } else {//普通密码--->修改密码
            passwordText
                    .setText(ResourceUtils.getStringResId(getActivity(), "yyh_tv_change_the_pwd"));
            passwordTips
                    .setText(ResourceUtils.getStringResId(getActivity(), "yyh_tv_pwd"));
        }
        securityRow.setVisibility(View.VISIBLE);
        passwordRow.setVisibility(View.VISIBLE);
    }

    /**
     * Shared failure path for every request here: it hides loading, logs the message and shows a
     * toast, while any open dialog stays open.
     */
    private void onNetworkError(Exception ex) {
        dismissLoading();
        Logger.info("YYHAccountAccountFragment",
                "NetWork Error -> " + ex.getMessage());
        GlobalUtils.showToast(activity, "");
    }

    /**
     * Checks the captcha for the old phone. Success closes the current form and opens the
     * new-phone form (type 4); failure shows the server message or an incorrect-captcha prompt.
     */
    private void verifyCaptcha(String phone, String captcha) {
        showLoading("");
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onError(Exception ex) {
                onNetworkError(ex);
            }

            @Override
            public void onSuccess(String body) {
                dismissLoading();
                AccountWrapper wrapper = AccountJsonParser.parseUserInfo(body);
                if (wrapper != null
                        && wrapper.status == 0) {
                    Logger.info("YYHAccountAccountFragment",
                            "verify captcha success...");
                    if (verifyDialog != null) {
                        verifyDialog.dismiss();
                    }
                    showVerifyDialog(4);
                } else {
                    GlobalUtils.showToast(
                            activity,
                            wrapper != null && !TextUtils.isEmpty(wrapper.message) ? wrapper.message
                                    : "验证码不正确");
                }
            }
        };
        new CaptchaVerifyRequest(activity, phone, 5, captcha, callback)
                .execute();
    }

    /**
     * Sets a first password for a fast-login account, using the ticket captured now. On success
     * fastToNormal converts the in-memory account, and updateSecurityViews switches the row into
     * change-password mode.
     */
    private void setNormalPassword(final String newPassword) {
        showLoading("");
        final Account account = AccountManager.getAccount();
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onError(Exception ex) {
                onNetworkError(ex);
            }

            @Override
            public void onSuccess(String body) {
                dismissLoading();
                AccountWrapper wrapper = AccountJsonParser.parseUserInfo(body);
                if (wrapper != null
                        && wrapper.status == 0) {
                    GlobalUtils.showToast(activity, "");
                    Account acount = AccountManager.getAccount();
                    acount.fastToNormal();
                    updateSecurityViews(acount);
                    if (verifyDialog != null) {
                        verifyDialog.dismiss();
                    }
                } else {
                    GlobalUtils.showToast(
                            activity,
                            wrapper != null && !TextUtils.isEmpty(wrapper.message) ? wrapper.message
                                    : "服务器返回出错");
                }
            }
        };
        new SetPasswordRequest(activity, account.ticket, newPassword, callback)
                .execute();
    }

    /**
     * Picks the tip text from isRealNameAuthentication; it runs when the view is created and again
     * from AuthBroadcastReceiver after a success broadcast.
     */
    private void updateAuthenticationTips(Account account) {
        if (account.isRealNameAuthentication()) {
            authenticationTips.setText(ResourceUtils.getStringResId(
                    getActivity(), "yyh_text_authentication_tips"));
        } else {
            authenticationTips.setText(ResourceUtils.getStringResId(
                    getActivity(), "yyh_text_no_authentication_tips"));
        }
    }

    /**
     * Listens on the app-local broadcast bus for the authentication success action, holding the
     * fragment only through a weak reference, so a registered receiver does not keep a destroyed
     * fragment alive.
     */
    public static class AuthBroadcastReceiver extends BroadcastReceiver {
        private WeakReference<AccountCenterFragment> fragmentRef;

        public AuthBroadcastReceiver(AccountCenterFragment fragment) {
            fragmentRef = new WeakReference<AccountCenterFragment>(fragment);
        }

        void register(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_AUTHENTICATION_SUCCESS");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                    .getInstance(context);
            localBroadcastManager.registerReceiver(this, filter);
        }

        void unregister(Context context) {
            LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AccountCenterFragment fragment = fragmentRef.get();
            // Does nothing once the fragment has been collected, and nothing for any other action.
            if (fragment != null
                    && "ACTION_AUTHENTICATION_SUCCESS"
                    .equals(intent.getAction())) {
                fragment.updateAuthenticationTips(AccountManager.getAccount());
            }
        }
    }
}
