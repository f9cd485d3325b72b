/*
 * An account form whose useType decides which inputs are shown, which phone number the captcha
 * sender gets, and which fields must be filled. setUseType shows the inputs for one type, sets the
 * captcha usage and clears every input. getPhoneNumber serves CaptchaEditText as its
 * PhoneProvider, and isValidForUseType checks the fields of the same type. Field values come from
 * InputValidator, and the old phone number is read from the stored account rather than from an
 * input.
 */
package com.selrovan.usersdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.InputValidator;
import com.selrovan.usersdk.utils.ResourceUtils;

@SuppressLint("HandlerLeak")
public class WidgetYYHFormView extends LinearLayout implements
        CaptchaEditText.PhoneProvider {

    private EditText phoneInput;
    private EditText newPhoneInput;
    private CaptchaEditText captchaView;
    private YYHVoiceCaptchaView voiceCaptchaView;
    private EditText passwordInput;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private TextView oldPhoneView;
    /**
     * The default of 0 matches no branch, so until setUseType is called getPhoneNumber returns
     * null and isValidForUseType returns false.
     */
    private int useType = 0;

    public WidgetYYHFormView(Context context) {
        super(context);
        initViews(context);
    }

    @SuppressLint("NewApi")
    public WidgetYYHFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview nothing is inflated, so every view field stays null.
        if (!isInEditMode()) {
            initViews(context);
        }
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutResId(context, "yyh_widget_form"), this);
        phoneInput = (EditText) findViewById(ResourceUtils.getIdResId(context,
                "edit_form_phone"));

        oldPhoneView = (TextView) findViewById(ResourceUtils.getIdResId(
                context, "edit_form_oldPhone"));
        newPhoneInput = (EditText) findViewById(ResourceUtils.getIdResId(
                context, "edit_form_newPhone"));
        captchaView = (CaptchaEditText) findViewById(ResourceUtils
                .getIdResId(context, "edit_form_captcha"));
        passwordInput = (EditText) findViewById(ResourceUtils.getIdResId(
                context, "edit_form_password"));
        oldPasswordInput = (EditText) findViewById(ResourceUtils.getIdResId(
                context, "edit_form_oldPassword"));
        newPasswordInput = (EditText) findViewById(ResourceUtils.getIdResId(
                context, "edit_form_newPassword"));
        voiceCaptchaView = (YYHVoiceCaptchaView) findViewById(ResourceUtils
                .getIdResId(context, "edit_form_voiceCaptcha"));
        // Channel 1 makes the captcha sender's success toast name the phone. The voice view is
        // bound without hiding, and this form supplies the number.
        captchaView.setSendChannel(1);
        captchaView.setVoiceCaptchaView(voiceCaptchaView);
        captchaView.setCallback(this);
    }

    /**
     * Each validity helper only checks that the getters return non-null values; InputValidator
     * decides what counts as a valid value.
     */
    private boolean isPasswordChangeValid() {
        return getOldPassword() != null && getNewPassword() != null;
    }

    private boolean isPhoneCaptchaValid() {
        return getPhone() != null && getCaptcha() != null;
    }

    private boolean isOldPhoneCaptchaValid() {
        return getOldPhone() != null && getCaptcha() != null;
    }

    private boolean isNewPhoneCaptchaValid() {
        return getNewPhone() != null && getCaptcha() != null;
    }

    private boolean isPasswordValid() {
        return getPassword() != null;
    }

    @Override
    public String getPhoneNumber() {
        // Only types 3, 4 and 7 yield a number; for the others, null makes CaptchaEditText send
        // nothing.
        if (useType == 3) {
            return getPhone();
        } else if (useType == 4) {
            return getNewPhone();
        } else if (useType == 7) {
            return getOldPhone();
        }
        return null;
    }

    /**
     * Types 3, 4 and 7 need their phone and a captcha, type 5 needs the old and new passwords, and
     * type 8 needs a password. Any other type is invalid.
     */
    public boolean isValidForUseType() {
        if (useType == 7) {
            return isOldPhoneCaptchaValid();
        } else if (useType == 4) {
            return isNewPhoneCaptchaValid();
        } else if (useType == 3) {
            return isPhoneCaptchaValid();
        } else if (useType == 5) {
            return isPasswordChangeValid();
        } else if (useType == 8) {
            return isPasswordValid();
        }
        return false;

    }

    public String getCaptcha() {
        return InputValidator.getCaptcha(captchaView);
    }

    public String getNewPassword() {
        return InputValidator.getNewPassword(newPasswordInput);
    }

    public String getNewPhone() {
        return InputValidator.getNewPhoneNumber(newPhoneInput);
    }

    public String getOldPassword() {
        return InputValidator.getOldPassword(oldPasswordInput);
    }

    /**
     * A missing account, or an empty or literal "null" phone on it, shows a toast and returns
     * null. setUseType, getPhoneNumber and isValidForUseType can each trigger that toast.
     */
    public String getOldPhone() {
        Account acct = AccountManager.getAccount();
        if (acct == null || TextUtils.isEmpty(acct.phone)
                || acct.phone.equals("null")) {
            GlobalUtils.showToast(oldPhoneView.getContext(), "获取原手机号失败");
            return null;
        } else {
            return acct.phone;
        }
    }

    public String getPassword() {
        return InputValidator.getPassword(passwordInput);
    }

    public String getPhone() {
        return InputValidator.getPhoneNumber(phoneInput);
    }

    /**
     * Types 3 and 4 set captcha usage 4 and type 7 sets usage 5. Types 5 and 8 hide the captcha
     * and leave its usage unchanged. An unknown type changes no visibility but still clears the
     * inputs.
     */
    @SuppressLint("NewApi")
    public void setUseType(int useType) {
        this.useType = useType;
        if (this.useType == 3) {
            phoneInput.setVisibility(View.VISIBLE);
            oldPhoneView.setVisibility(View.GONE);
            newPhoneInput.setVisibility(View.GONE);
            captchaView.setVisibility(View.VISIBLE);
            passwordInput.setVisibility(View.GONE);
            oldPasswordInput.setVisibility(View.GONE);
            newPasswordInput.setVisibility(View.GONE);
            voiceCaptchaView.setVisibility(View.VISIBLE);
            captchaView.setUsage(4);
        } else if (this.useType == 4) {
            phoneInput.setVisibility(View.GONE);
            oldPhoneView.setVisibility(View.GONE);
            newPhoneInput.setVisibility(View.VISIBLE);
            captchaView.setVisibility(View.VISIBLE);
            passwordInput.setVisibility(View.GONE);
            oldPasswordInput.setVisibility(View.GONE);
            newPasswordInput.setVisibility(View.GONE);
            voiceCaptchaView.setVisibility(View.VISIBLE);
            captchaView.setUsage(4);
        } else if (this.useType == 5) {
            phoneInput.setVisibility(View.GONE);
            oldPhoneView.setVisibility(View.GONE);
            newPhoneInput.setVisibility(View.GONE);
            captchaView.setVisibility(View.GONE);
            passwordInput.setVisibility(View.GONE);
            oldPasswordInput.setVisibility(View.VISIBLE);
            newPasswordInput.setVisibility(View.VISIBLE);
            voiceCaptchaView.setVisibility(View.GONE);
        } else if (this.useType == 7) {
            phoneInput.setVisibility(View.GONE);
            oldPhoneView.setVisibility(View.VISIBLE);
            // The masked number keeps its first 3 and last 4 characters, so an 11-digit number
            // shows 3 digits, four asterisks and 4 digits. A number shorter than 4 characters
            // makes substring throw; the exception is caught and the number is shown unmasked.
            String oldPhone = getOldPhone();
            if (oldPhone != null) {
                try {
                    oldPhone = oldPhone.substring(0, 3) + "****"
                            + oldPhone.substring(oldPhone.length() - 4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                oldPhoneView.setText(oldPhone);
            }
            newPhoneInput.setVisibility(View.GONE);
            captchaView.setVisibility(View.VISIBLE);
            passwordInput.setVisibility(View.GONE);
            oldPasswordInput.setVisibility(View.GONE);
            newPasswordInput.setVisibility(View.GONE);
            voiceCaptchaView.setVisibility(View.VISIBLE);
            captchaView.setUsage(5);
        } else if (this.useType == 8) {
            phoneInput.setVisibility(View.GONE);
            oldPhoneView.setVisibility(View.GONE);
            newPhoneInput.setVisibility(View.GONE);
            captchaView.setVisibility(View.GONE);
            passwordInput.setVisibility(View.VISIBLE);
            oldPasswordInput.setVisibility(View.GONE);
            newPasswordInput.setVisibility(View.GONE);
            voiceCaptchaView.setVisibility(View.GONE);
        }
        // Clearing every input on each type change keeps values typed for one form out of the
        // next.
        phoneInput.setText("");
        newPhoneInput.setText("");
        captchaView.setText("");
        passwordInput.setText("");
        oldPasswordInput.setText("");
        newPasswordInput.setText("");
    }
}
