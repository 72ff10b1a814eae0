/*
 * Keeps one integer within a range and mirrors it into a text view. Both buttons and any caller go
 * through setCount, which clamps the value and then notifies the listener. The listener is
 * notified even when the clamped value did not change.
 */
package com.velvotia.serveturelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;

/**
 * A number with minus and plus buttons, kept between min and max and changed by the increment.
 */
public class CountView extends LinearLayout {

    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }

    private int count;
    private int min = 0;
    private int max = Integer.MAX_VALUE;
    private int increment = 1;
    private final TextView countText;
    private OnCountChangedListener listener;

    public CountView(Context context) {
        this(context, null);
    }

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.count_view, this, true);
        countText = findViewById(R.id.count_view_value);
        // A step below min is clamped. With min 0 and increment 5, a count of 3 goes to 0, not -2.
        findViewById(R.id.count_view_minus).setOnClickListener(v -> setCount(count - increment));
        findViewById(R.id.count_view_plus).setOnClickListener(v -> setCount(count + increment));
        // Runs before any listener can be set, so it only shows the initial 0.
        setCount(0);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = Math.max(min, Math.min(max, count));
        countText.setText(String.valueOf(this.count));
        if (listener != null) listener.onCountChanged(this.count);
    }

    /**
     * Re-applies the clamp so the current count fits the new bounds. setRange(1, 10, 1) moves a
     * count of 0 up to 1 and tells the listener.
     */
    public void setRange(int min, int max, int increment) {
        this.min = min;
        this.max = max;
        this.increment = increment;
        setCount(count);
    }

    /** Leaves the number alone on show: the minus and plus buttons go. */
    public void hideControls() {
        findViewById(R.id.count_view_minus).setVisibility(GONE);
        findViewById(R.id.count_view_plus).setVisibility(GONE);
    }

    public void setOnCountChangedListener(OnCountChangedListener listener) {
        this.listener = listener;
    }
}
