/*
 * Reads and checks text from the SDK's input fields. Each method trims the field's text. When the
 * value is empty or breaks its rule, the method shows a toast naming the problem and returns null;
 * otherwise it returns the trimmed value, so callers need only a null check. Rules range from
 * presence alone (real name, account) to length ranges (captcha, passwords) and regular
 * expressions (ID card, email, phone).
 */
package com.selrovan.usersdk.utils;

import android.text.TextUtils;
import android.widget.EditText;

import com.selrovan.usersdk.widget.CaptchaEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入检查器
 */
public class InputValidator {

    /**
     * 获取真实姓名输入框中的值。此处仅检查输入值是否为空，并不做真实姓名的格式检查
     *
     * @param editText 输入框
     * @return 成功返回输入框中的值，否则返回null
     */
    public static String getRealName(EditText editText) {
        // Only emptiness is checked; any non-blank text is returned.
        String name = editText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            GlobalUtils.showToast(editText.getContext(), "请输入真实姓名");
            return null;
        }
        return name;
    }

    /**
     * 获取验证码
     *
     * @param captchaEditText 验证码输入框
     * @return 成功返回输入的验证码，否则返回null
     */
    public static String getCaptcha(CaptchaEditText captchaEditText) {
        String captcha = captchaEditText.getText().toString().trim();
        if (TextUtils.isEmpty(captcha)) {
            GlobalUtils.showToast(captchaEditText.getContext(), "请输入验证码");
            return null;
        }
        int length = captcha.length();
        // Together the two tests accept exactly 4 characters after trimming; "12345" fails at
        // length 5.
        if (length < 4 || length > 4) {
            GlobalUtils.showToast(captchaEditText.getContext(), "验证码为4位数字");
            return null;
        }
        return captcha;
    }

    /**
     * 获取输入框中的身份证号码
     *
     * @param editText 输入框
     * @return 成功返回身份证号码，否则返回null
     */
    public static String getIdCardNumber(EditText editText) {
        String cardNumber = editText.getText().toString().trim();
        if (TextUtils.isEmpty(cardNumber)) {
            GlobalUtils.showToast(editText.getContext(), "请输入身份证号");
            return null;
        }
        // 15-digit form: a non-zero first digit, seven more digits, a two-digit month from 00 to
        // 12, a two-digit day, then three digits.
        Pattern patternOld = Pattern
                .compile("^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$");// 15位
        // 18-digit form: a non-zero digit, five digits, a four-digit year not starting with 0,
        // month and day as above, three digits, and a final digit or X/x; no checksum is computed.
        Pattern patternNew = Pattern
                .compile("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|[X|x])$");// 18位
        Matcher matcherOld = patternOld.matcher(cardNumber);
        Matcher matcherNew = patternNew.matcher(cardNumber);

        // Either form is accepted; both patterns are compiled anew on every call.
        if (matcherOld.matches() || matcherNew.matches()) {
            return cardNumber;
        } else {
            GlobalUtils.showToast(editText.getContext(), "请输入正确的身份证号");
            return null;
        }
    }

    /**
     * 获取账号输入框中的输入的值
     *
     * @param accountView 账号输入框
     * @return 成功返回输入的值，否则返回null
     */
    public static String getAccountName(EditText accountView) {
        // Only presence is checked, so any non-blank account name passes.
        String userName = accountView.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            GlobalUtils.showToast(accountView.getContext(), "请输入账号");
            return null;
        }
        return userName;
    }

    /**
     * 获取密码输入框中的密码
     *
     * @param pwdView 密码输入框
     * @return 成功返回输入的密码，否则返回null
     */
    public static String getPassword(EditText pwdView) {
        // 得到密码
        String pwd = pwdView.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            GlobalUtils.showToast(pwdView.getContext(), "请输入密码");
            return null;
        }
        int length = pwd.length();
        // Accepts 6 to 18 characters inclusive, counted after trimming, so "  abcde " fails at
        // length 5.
        if (length < 6 || length > 18) {
            GlobalUtils.showToast(pwdView.getContext(), "密码为6~18字符");
            return null;
        }
        return pwd;
    }

    /**
     * 获取旧密码值
     *
     * @param oldMv 旧密码输入框
     * @return 成功返回输入框中的值，否则返回null
     */
    public static String getOldPassword(EditText oldMv) {
        String oldPass = oldMv.getText().toString().trim();
        if (TextUtils.isEmpty(oldPass)) {
            GlobalUtils.showToast(oldMv.getContext(), "请输入原密码");
            return null;
        }
        int oldLength = oldPass.length();
        // Same 6 to 18 range as getPassword, with its own message.
        if (oldLength < 6 || oldLength > 18) {
            GlobalUtils.showToast(oldMv.getContext(), "原密码为6~18字符");
            return null;
        }
        return oldPass;
    }

    /**
     * 获取新密码值
     *
     * @param newMv 新密码输入框
     * @return 成功返回输入框中的值，否则返回null
     */
    public static String getNewPassword(EditText newMv) {
        String newPass = newMv.getText().toString().trim();
        if (TextUtils.isEmpty(newPass)) {
            GlobalUtils.showToast(newMv.getContext(), "请输入新密码");
            return null;
        }
        int newLength = newPass.length();
        // Same range again; this method makes no comparison with the old password.
        if (newLength < 6 || newLength > 18) {
            GlobalUtils.showToast(newMv.getContext(), "新密码为6~18字符");
            return null;
        }
        return newPass;
    }

    /**
     * 获取邮箱输入框中的邮箱地址
     *
     * @param emailView 邮箱输入框
     * @return 邮箱地址，不合法返回null
     */
    public static String getEmail(EditText emailView) {
        String email = emailView.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            GlobalUtils.showToast(emailView.getContext(), "请输入邮箱");
            return null;
        }
        Pattern pattern = Pattern.compile("^[\\w\\-\\.]+@[\\w\\-\\.]+(\\.\\w+)+$");
        Matcher matcher = pattern.matcher(email);

        if (!matcher.matches()) {
            GlobalUtils.showToast(emailView.getContext(), "新输入正确的邮箱");
            return null;
        } else {
            return email;
        }
    }

    /**
     * 获取手机号输入框中的手机号
     *
     * @param phoneView 手机号输入框
     * @return 手机号，不合法返回null
     */
    public static String getPhoneNumber(EditText phoneView) {
        String phone = phoneView.getText().toString().trim();
        // With matches(), "[0-9]*" requires the whole string to be digits of any length; the empty
        // case is rejected above, so "138-0000" fails and any all-digit string passes.
        String regex = "[0-9]*";
        if (TextUtils.isEmpty(phone)) {
            GlobalUtils.showToast(phoneView.getContext(), "请输入手机号");
            return null;
        }
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phone);

        if (!m.matches()) {
            GlobalUtils.showToast(phoneView.getContext(), "新输入正确的手机号");
            return null;
        } else {
            return phone;
        }

    }

    /**
     * 获取新手机号输入框中的新手机号
     *
     * @param newPhoneView 新手机号输入框
     * @return 成功返回新手机号，不合法返回null
     */
    public static String getNewPhoneNumber(EditText newPhoneView) {
        String newPhone = newPhoneView.getText().toString().trim();
        // Same digits-only rule as getPhoneNumber, with no length limit.
        String regex = "[0-9]*";
        if (TextUtils.isEmpty(newPhone)) {
            GlobalUtils.showToast(newPhoneView.getContext(), "请输入新手机号");
            return null;
        }
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(newPhone);
        if (!m.matches()) {
            GlobalUtils.showToast(newPhoneView.getContext(), "新输入正确的新手机号");
            return null;
        } else {
            return newPhone;
        }
    }

}
