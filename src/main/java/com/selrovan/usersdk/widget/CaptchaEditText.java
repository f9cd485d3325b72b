/*
 * A captcha input box whose send button asks the server through CaptchaSendRequest for a text
 * code, while a bound YYHVoiceCaptchaView asks for a voice code the same way. The phone number
 * comes from the PhoneProvider set with setCallback, and the usage set with setUsage picks the
 * request type. A successful send starts a SendCodeCountdown on the send button. As the
 * countdown's listener, this class locks the voice view while it runs and reopens it when it ends.
 * The sending flag and the disabled controls keep only one request in flight at a time.
 */
package com.selrovan.usersdk.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrovan.usersdk.model.AccountWrapper;
import com.selrovan.usersdk.request.CaptchaSendRequest;
import com.selrovan.usersdk.request.ResponseCallback;
import com.selrovan.usersdk.utils.AccountJsonParser;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.Logger;
import com.selrovan.usersdk.utils.ResourceUtils;

public class CaptchaEditText extends FrameLayout implements
        SendCodeCountdown.CountdownListener {

    /**
     * True when the last successful send was a voice code; onTick and onFinished read it to move
     * the voice view into and out of its calling state.
     */
    private boolean lastSendVoice;
    /**
     * Set while a request is in flight, so repeated clicks do nothing until a callback clears it.
     */
    private boolean sending;
    private SendCodeCountdown countdown;
    private EditText captchaInput;
    private TextView sendButton;
    /**
     * Must be set before any send is triggered, since sendCaptcha calls it without a null check.
     */
    private PhoneProvider callback;
    /**
     * Only picks the text success toast: 1 names the phone, and any other value names email.
     */
    private int sendChannel = 1;
    private YYHVoiceCaptchaView voiceCaptchaView;
    private boolean hideVoiceView;
    private int usage = 2;

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutResId(context,
                        "yyh_widget_captcha_edit"), this, true);
        captchaInput = (EditText) findViewById(ResourceUtils.getIdResId(
                context, "captcha"));
        sendButton = (TextView) findViewById(ResourceUtils.getIdResId(
                context, "get_captcha"));
        // The button always asks for a text code; the listener set in bindVoiceCaptcha asks for a
        // voice code.
        sendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendCaptcha(true);
            }

        });
        initState();
    }

    public CaptchaEditText(Context context) {
        super(context);
        init(context, null);
    }

    public CaptchaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        initViews(context);

        // The countdown lasts 60 seconds and writes the idle label, or the format with its one
        // integer placeholder, on sendButton.
        countdown = new SendCodeCountdown(60, sendButton, "获取验证码", "再次发送%1$ds");
        countdown.setListener(this);
    }

    /**
     * initiative is true for the text button and false for the voice view, so sendVoice is its
     * negation. An empty or null phone, or a usage with no mapping, returns before any control is
     * locked.
     */
    private void sendCaptcha(final boolean initiative) {
        if (sending) {
            return;
        }
        String phone = callback.getPhoneNumber();
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        // map the form usage to the captcha type of the request
        int type;
        // For example usage 4, which WidgetYYHFormView sets for its use types 3 and 4, sends type
        // 2.
        if (usage == 2) {
            type = 0;
        } else if (usage == 1) {
            type = 9;
        } else if (usage == 3) {
            type = 1;
        } else if (usage == 4) {
            type = 2;
        } else if (usage == 5) {
            type = 5;
        } else {
            return;
        }
        // Both send controls are locked before the request so neither can start a second one; each
        // callback unlocks them first.
        sendButton.setEnabled(false);
        if (voiceCaptchaView != null) {
            voiceCaptchaView.setAllowSend(false);
        }
        sending = true;
        boolean sendVoice = !initiative;
        new CaptchaSendRequest(getContext(), type, phone, sendVoice,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(String response) {
                        // Unlocking before parsing means a rejected send leaves the user free to
                        // retry at once, since no countdown starts.
                        sending = false;
                        sendButton.setEnabled(true);
                        if (voiceCaptchaView != null) {
                            voiceCaptchaView.setAllowSend(true);
                        }
                        AccountWrapper wrapper = AccountJsonParser
                                .parseUserInfo(response);
                        // A status of 0 is success. A failed parse or any other status shows the
                        // server's message text when it has one and starts no countdown.
                        if (wrapper == null
                                || wrapper.status != 0) {
                            String errorMsg = null;
                            if (wrapper != null
                                    && !TextUtils.isEmpty(wrapper.message)) {
                                errorMsg = wrapper.message;
                            } else {
                                errorMsg = sendVoice ? "获取语音验证码失败" : "获取验证码失败";
                            }
                            GlobalUtils.showToast(getContext(), errorMsg);
                            return;
                        }
                        Logger.log(
                                "CaptchaEditText",
                                sendVoice ? "voice"
                                        : "text captcha is send...");

                        if (sendVoice) {
                            GlobalUtils.showToast(
                                    getContext(),
                                    ResourceUtils
                                            .getStringResId(
                                                    getContext(),
                                                    "yyh_toast_voice_captcha_send_success"));
                        } else {
                            String msg = sendChannel == 1 ? "验证码已发送至手机"
                                    : "验证码已发送至邮箱";
                            GlobalUtils.showToast(getContext(), msg);
                        }
                        // This is recorded before start() because start() ticks at once, and
                        // onTick reads this value.
                        lastSendVoice = sendVoice;
                        // The first tick runs synchronously, so it disables sendButton again and
                        // shows the countdown label.
                        countdown.start();
                    }

                    @Override
                    public void onError(Exception error) {
                        sending = false;
                        GlobalUtils.showToast(getContext(), "网络错误");
                        Logger.log("CaptchaEditText", "NetWork Error -> "
                                + error.getMessage());
                        sendButton.setEnabled(true);
                        if (voiceCaptchaView != null) {
                            voiceCaptchaView.setAllowSend(true);
                        }
                    }
                }).execute();
    }

    private void initState() {
    }

    /**
     * Runs when the countdown reaches zero and also from cancel(), so detaching this view resets
     * the voice view too.
     */
    @Override
    public void onFinished() {
        if (voiceCaptchaView == null) {
            return;
        }
        voiceCaptchaView.setAllowSend(true);
        if (lastSendVoice) {
            voiceCaptchaView.setVoiceCalling(false);
        }
        voiceCaptchaView.setShowContent(true);
        if (hideVoiceView) {
            voiceCaptchaView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTick(int remainingSeconds) {
        if (voiceCaptchaView == null) {
            return;
        }
        // Runs every second, so the voice link stays disabled for the whole countdown.
        voiceCaptchaView.setAllowSend(false);
        if (lastSendVoice) {
            voiceCaptchaView.setVoiceCalling(true);
        }
    }

    /**
     * The voice content stays hidden until the first countdown finishes. With hideVoiceView, the
     * whole view is also GONE until then.
     */
    public void bindVoiceCaptcha(YYHVoiceCaptchaView voiceCaptchaView,
            boolean hideVoiceView) {
        this.voiceCaptchaView = voiceCaptchaView;
        this.hideVoiceView = hideVoiceView;
        if (voiceCaptchaView == null) {
            return;
        }
        voiceCaptchaView.setShowContent(false);
        if (hideVoiceView) {
            voiceCaptchaView.setVisibility(View.GONE);
        }
        voiceCaptchaView.setSendClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendCaptcha(false);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling drops the pending tick so the button is no longer updated after detach, and
        // it resets the button through onFinished.
        if (countdown != null) {
            countdown.cancel();
        }
        super.onDetachedFromWindow();
    }

    public Editable getText() {
        return captchaInput == null ? null : captchaInput.getText();
    }

    public void setCallback(PhoneProvider callback) {
        this.callback = callback;
    }

    public void setSendChannel(int sendChannel) {
        this.sendChannel = sendChannel;
    }

    public void setText(int resid) {
        captchaInput.setText(resid);
    }

    public void setText(CharSequence text) {
        captchaInput.setText(text);
    }

    public void setUsage(int usage) {
        this.usage = usage;
    }

    /**
     * Binds the view without hiding it, so only its content is hidden until a countdown ends.
     */
    public void setVoiceCaptchaView(YYHVoiceCaptchaView voiceCaptchaView) {
        bindVoiceCaptcha(voiceCaptchaView, false);
    }

    public interface PhoneProvider {
        String getPhoneNumber();
    }
}
