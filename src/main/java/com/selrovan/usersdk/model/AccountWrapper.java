/*
 * Pairs an account with a status code and message, and can build a fresh Account from the wrapped
 * one.
 */
package com.selrovan.usersdk.model;

public class AccountWrapper {

    /**
     * status stays at -1 until it is set.
     */
    public int status = -1;
    public String message;
    public Account account;

    public static Account copyAccount(AccountWrapper aw) {
        if (aw == null)
            return null;
        // A null wrapper gives null, while aw.account itself must be set; openName, loginWay, age
        // and isForceAuthentication stay at their defaults in the copy.
        Account account = new Account();
        account.userName = aw.account.userName;
        account.userId = aw.account.userId;
        account.accountType = aw.account.accountType;
        account.accountProperty = aw.account.accountProperty;
        account.password = aw.account.password;
        account.avatarUrl = aw.account.avatarUrl;
        // lastTime is stamped with the copy time in milliseconds rather than taken from the
        // source.
        account.lastTime = System.currentTimeMillis();
        account.ticket = aw.account.ticket;
        account.email = aw.account.email;
        account.phone = aw.account.phone;
        account.nickName = aw.account.nickName;
        account.state = aw.account.state;
        account.actived = aw.account.actived;
        account.qq = aw.account.qq;
        account.name = aw.account.name;
        account.idcard = aw.account.idcard;
        return account;
    }
}
