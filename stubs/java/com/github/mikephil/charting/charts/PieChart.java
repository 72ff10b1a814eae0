// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), NOT the library: a plain View
// that draws the slices of its PieData as arcs in their colours, an optional centre hole, the
// value labels when enabled and the description text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private PieData data;
    private boolean touchEnabled = true;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private int holeColor = Color.WHITE;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    /** Hole radius in percent of the pie radius. */
    public float getHoleRadius() {
        return holeRadius;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        if (data != null && radius > 0) {
            PieDataSet set = data.getDataSet();
            List<PieEntry> entries = set.getEntries();
            List<Integer> colors = set.getColors();
            float total = 0f;
            for (PieEntry e : entries) total += Math.abs(e.getValue());
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            float angle = 270f;
            for (int i = 0; total > 0 && i < entries.size(); i++) {
                float sweep = 360f * Math.abs(entries.get(i).getValue()) / total;
                paint.setColor(colors == null || colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
                canvas.drawArc(oval, angle, sweep, true, paint);
                if (set.isDrawValuesEnabled() && data.getValueFormatter() != null) {
                    double mid = Math.toRadians(angle + sweep / 2f);
                    float r = radius * 0.7f;
                    canvas.drawText(data.getValueFormatter().getFormattedValue(entries.get(i).getValue()),
                            cx + (float) (r * Math.cos(mid)), cy + (float) (r * Math.sin(mid)), textPaint);
                }
                angle += sweep;
            }
            if (drawHole && holeRadius > 0) {
                paint.setColor(holeColor);
                canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
            }
        }
        if (description != null && description.getText() != null && !description.getText().isEmpty()) {
            float tw = textPaint.measureText(description.getText());
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - tw,
                    getHeight() - getPaddingBottom() - textPaint.descent(), textPaint);
        }
    }
}
