/*
 * Holds one user's profile, login details and real-name fields as public mutable fields, plus
 * small checks derived from them. The integer accountProperty encodes the login kind that the fast
 * and gsou methods test and reset. Equality is decided by three identity strings rather than by
 * the whole record.
 */
package com.selrovan.usersdk.model;

import android.text.TextUtils;

public class Account {
    public static final String WAY_LOGIN = "way_login";
    public static final String WAY_FAST = "way_fast";
    public static final String WAY_TICKET = "way_ticket";
    public static final String WAY_GSOU = "way_quicklogin";
    public static final String YYH_ACCOUNT = "YYH_ACCOUNT";

    /** 是否激活 */
    public boolean actived;

    public String userName;

    public String openName;

    /** 头像 */
    public String avatarUrl;

    /** 最近登录方式 */
    public String loginWay;

    public String lastLoginTime;

    public long lastLoginTimeOrigin;

    public String state;

    public long lastTime;

    public String ticket;

    public String password;

    public String email;

    public String nickName;

    public String phone;

    public String qq;

    public int userId;

    public String accountType;

    public String name;

    public String idcard;

    public int age;

    /** 0:正常帐号 1:快速登录 2:gsou 登录 */
    public int accountProperty;
    /** 是否需要强制实名认证 */
    public boolean isForceAuthentication;

    @Override
    public boolean equals(Object o) {
        // Two accounts are equal when userName, openName and accountType all match;
        // TextUtils.equals treats two nulls as equal, so accounts with all three fields null
        // compare equal.
        if (o instanceof Account) {
            return TextUtils.equals(userName, ((Account) o).userName)
                    && TextUtils.equals(openName, ((Account) o).openName)
                    && TextUtils.equals(accountType, ((Account) o).accountType);
        }
        // Any non-Account argument, null included, is a different object from this one, so
        // identity comparison returns false.
        return super.equals(o);
    }

    public boolean isFastLoginState() {
        return this.accountProperty == 1;
    }

    public boolean isGsouLoginState() {
        return this.accountProperty == 2;

    }


    public void gsouToNormal() {
        // Both conversions write 0, the plain-account value, so either one also clears the other
        // kind.
        this.accountProperty = 0;
    }

    public void fastToNormal() {
        this.accountProperty = 0;
    }

    /**
     * @return 主账号
     */
    public boolean isMainAccount() {
        // A user name with the case-sensitive "vice_" prefix counts as secondary; userName must be
        // non-null here.
        return !userName.startsWith("vice_");
    }

    /**
     * @return 实名认证
     */
    public boolean isRealNameAuthentication() {
        // All three of phone, name and idcard must be non-empty; null or empty in any one of them
        // gives false.
        return !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(idcard);
    }

    public boolean isForceRealNameAuthentication() {
        // True only when verification is demanded and still incomplete; for example, the flag set
        // with phone missing gives true.
        return isForceAuthentication && !isRealNameAuthentication();
    }
}
