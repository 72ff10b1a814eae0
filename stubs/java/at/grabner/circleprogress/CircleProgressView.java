// Stand-in for Circle-Progress-View (com.github.jakob-grabner:Circle-Progress-View), NOT the
// library: a plain View drawing a filled circle, a rim, a bar for value / max value (or, after
// spin(), a turning bar until a value is set) and the centre text.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class CircleProgressView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint spinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int barWidth = 40;
    private int rimWidth = 40;
    private TextMode textMode = TextMode.PERCENT;
    private Direction direction = Direction.CW;
    private String text = "";
    private float value;
    private float maxValue = 100f;
    private boolean spinning;
    private boolean showTextWhileSpinning;
    private float spinSpeed = 2.8f;
    private float spinningBarLength = 42f;
    private float spinAngle;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.TRANSPARENT);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.DKGRAY);
        spinPaint.setStyle(Paint.Style.STROKE);
        spinPaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40);
    }

    public void setBarWidth(int width) {
        barWidth = width;
        invalidate();
    }

    public void setRimWidth(int width) {
        rimWidth = width;
        invalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setFillCircleColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextMode(TextMode mode) {
        textMode = mode;
        invalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setShowTextWhileSpinning(boolean show) {
        showTextWhileSpinning = show;
    }

    public void setSpinSpeed(float degreesPerFrame) {
        spinSpeed = degreesPerFrame;
    }

    public void setSpinningBarLength(float degrees) {
        spinningBarLength = degrees;
    }

    public void setSpinBarColor(int color) {
        spinPaint.setColor(color);
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
        invalidate();
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    /** Shows the value on the bar; ends a spin. */
    public void setValue(float value) {
        this.value = value;
        spinning = false;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public float getMaxValue() {
        return maxValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = Math.max(barWidth, rimWidth) / 2f;
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) return;
        oval.set((getWidth() - size) / 2f + inset, (getHeight() - size) / 2f + inset,
                (getWidth() + size) / 2f - inset, (getHeight() + size) / 2f - inset);
        canvas.drawCircle(oval.centerX(), oval.centerY(), oval.width() / 2f, fillPaint);
        rimPaint.setStrokeWidth(rimWidth);
        canvas.drawArc(oval, 0, 360, false, rimPaint);
        float sign = direction == Direction.CW ? 1f : -1f;
        if (spinning) {
            spinPaint.setStrokeWidth(barWidth);
            canvas.drawArc(oval, spinAngle - 90f, sign * spinningBarLength, false, spinPaint);
            spinAngle = (spinAngle + sign * spinSpeed) % 360f;
            postInvalidateOnAnimation();
        } else if (maxValue > 0) {
            barPaint.setStrokeWidth(barWidth);
            float sweep = 360f * Math.max(0f, Math.min(value, maxValue)) / maxValue;
            canvas.drawArc(oval, -90f, sign * sweep, false, barPaint);
        }
        if (!spinning || showTextWhileSpinning) {
            String shown;
            switch (textMode) {
                case TEXT:
                    shown = text;
                    break;
                case VALUE:
                    shown = String.format(Locale.getDefault(), "%.0f", value);
                    break;
                default:
                    shown = maxValue > 0 ? String.format(Locale.getDefault(), "%.0f%%", 100f * value / maxValue) : "";
            }
            float y = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(shown, oval.centerX(), y, textPaint);
        }
    }
}
