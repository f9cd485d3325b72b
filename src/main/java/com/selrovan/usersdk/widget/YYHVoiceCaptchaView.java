/*
 * A voice captcha prompt made of a root container, a prefix label and a clickable send link,
 * inflated from a named layout. CaptchaEditText drives it: setAllowSend locks the link,
 * setShowContent shows or hides the container, and setVoiceCalling switches between the link and a
 * sent message.
 */
package com.selrovan.usersdk.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrovan.usersdk.utils.ResourceUtils;

public class YYHVoiceCaptchaView extends FrameLayout {

    private TextView prefixText;
    private View rootView;
    private TextView sendText;

    public YYHVoiceCaptchaView(Context context) {
        super(context);
        initView(context, null);
    }

    public YYHVoiceCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public YYHVoiceCaptchaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // The layout is inflated straight into this view and its three children are looked up by
        // resource name, so the layout must contain all of them.
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutResId(context, "yyh_widget_voice_captcha"), this);
        rootView = findViewById(ResourceUtils.getIdResId(getContext(), "yyh_layout_voiceCaptcha_root"));
        prefixText = (TextView) findViewById(ResourceUtils.getIdResId(getContext(), "yyh_text_voiceCaptcha_prefix"));
        sendText = (TextView) findViewById(ResourceUtils.getIdResId(getContext(), "yyh_text_voiceCaptcha"));
    }

    public void setAllowSend(boolean allow) {
        sendText.setEnabled(allow);
    }

    public void setPrefixTextColor(int color) {
        prefixText.setTextColor(color);
    }

    public void setSendClickListener(OnClickListener l) {
        this.sendText.setOnClickListener(l);
    }

    public void setSendTextColor(ColorStateList colors) {
        this.sendText.setTextColor(colors);
    }

    /**
     * Hides only the inner container, not this view, so callers set the view's own visibility
     * separately.
     */
    public void setShowContent(boolean show) {
        if (show) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * While calling, the send link is GONE and the prefix shows the same sent message the voice
     * toast uses. False restores the link and the normal prefix.
     */
    public void setVoiceCalling(boolean calling) {
        if (calling) {
            sendText.setVisibility(View.GONE);
            prefixText.setText(ResourceUtils.getStringResId(getContext(), "yyh_toast_voice_captcha_send_success"));
        } else {
            sendText.setVisibility(View.VISIBLE);
            prefixText.setText(ResourceUtils.getStringResId(getContext(), "yyh_text_voice_captcha_prefix"));
        }
    }
}
