/*
 * A per-second countdown that puts a remaining-seconds label on a button and disables it, then
 * restores the idle label and enables the button at zero. start() resets the count and ticks at
 * once. Each tick schedules the next one a second later through a main-looper Handler. cancel()
 * drops the pending tick and resets at once. A CountdownListener hears every tick and the finish.
 */
package com.selrovan.usersdk.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class SendCodeCountdown {

    private TextView button;
    private CountdownHandler handler;
    private String countingTextFormat;
    private String idleText;
    private CountdownListener listener;

    /**
     * The label shows this value before it is decremented.
     */
    private int remainingSeconds = 0;
    private int totalSeconds = 60;

    SendCodeCountdown(int totalSeconds, TextView button, String idleText,
            String countingTextFormat) {
        this.totalSeconds = totalSeconds;
        this.button = button;
        this.idleText = idleText;
        this.countingTextFormat = countingTextFormat;
        handler = new CountdownHandler(this);
    }

    public void cancel() {
        handler.cancelMessages();
        resetButton();
    }

    /**
     * Shared by the natural end and by cancel(), so the listener's onFinished runs in both cases.
     */
    private void resetButton() {
        button.setText(idleText);
        button.setEnabled(true);
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * 执行一次倒计时 这是倒计时的真正逻辑的地方。
     */
    private void tick() {
        // With totalSeconds 60, the label shows 60 at start and 1 at 59 seconds, and the reset
        // comes at 60 seconds.
        if (remainingSeconds > 0) {
            button.setText(String.format(countingTextFormat, remainingSeconds));
            button.setEnabled(false);
            if (listener != null) {
                listener.onTick(remainingSeconds);
            }
            remainingSeconds--;
            handler.scheduleTick();
        } else {
            resetButton();
        }
    }

    void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * 开始倒计时
     */
    public void start() {
        // Removing queued ticks first stops a restart from running two tick chains at once.
        handler.cancelMessages();
        remainingSeconds = totalSeconds;
        tick();
    }

    public interface CountdownListener {
        void onFinished();

        void onTick(int remainingSeconds);
    }

    /**
     * Posts the one-second ticks on the main looper; holds the countdown weakly.
     */
    private static class CountdownHandler extends Handler {
        private static final int WHAT_SEND = 1002;

        private WeakReference<SendCodeCountdown> ownerRef;

        private CountdownHandler(SendCodeCountdown owner) {
            // Bound to the main looper so ticks update the button on the UI thread, whatever
            // thread created the handler.
            super(Looper.getMainLooper());
            ownerRef = new WeakReference<SendCodeCountdown>(owner);
        }

        private void cancelMessages() {
            removeMessages(WHAT_SEND);
        }

        @Override
        public void handleMessage(Message msg) {
            final SendCodeCountdown owner = ownerRef.get();
            // Once the countdown is collected the chain stops, because no further tick is
            // scheduled.
            if (owner == null) {
                return;
            }
            switch (msg.what) {
            case WHAT_SEND:
                owner.tick();
            default:
                break;
            }
        }

        private void scheduleTick() {
            sendEmptyMessageDelayed(WHAT_SEND, 1000L);
        }
    }

}
