/*
 * Shows a countdown in a TextView in whole minutes, updating once per minute and ending on "0:00".
 */
package com.velvotia.kellynow.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class MinutesCountdownTimer extends CountDownTimer {

    private TextView textView;

    public MinutesCountdownTimer(long millisInFuture, TextView textView) {
        super(millisInFuture, 1000 * 60);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 150000 ms left shows "2:00".
        String minutes = String.valueOf((int)(millisUntilFinished / (1000 * 60)));
        textView.setText(minutes + ":00");
    }

    @Override
    public void onFinish() {
        textView.setText("0:00");
    }

}
