/*
 * Draws a white stroked sine through the vertical middle. setAmplifier stores the value and
 * invalidates, so onDraw rebuilds the path.
 */
package com.quarino.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A sine wave across the view whose height follows the amplifier (a calorie value; 100 and more
 * fill the view).
 */
public class SineWave extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float amplifier;

    public SineWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
    }

    public void setAmplifier(float amplifier) {
        this.amplifier = amplifier;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float mid = getHeight() / 2f;
        // For example, a height of 200 with amplifier 50 gives 100 * 50 / 100 = 50 px. Anything of
        // 100 or more gives the full 100.
        float amplitude = mid * Math.min(amplifier, 100f) / 100f;
        path.reset();
        path.moveTo(0, mid);
        for (int x = 1; x <= getWidth(); x++) {
            // 4πx / width gives two whole periods across the view, drawn as one segment per pixel
            // column.
            path.lineTo(x, mid - amplitude * (float) Math.sin(4 * Math.PI * x / getWidth()));
        }
        canvas.drawPath(path, paint);
    }
}
