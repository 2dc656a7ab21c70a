/*
 * Paints a pill-shaped background behind the text that fills from the left up to a progress point.
 * onSizeChanged sizes the pill, setProgress builds a gradient with a hard edge at that point, and
 * onDraw paints the pill before the text so the text stays on top.
 */
package com.sysator.cicada.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.sysator.cicada.R;

public class ProgressTextView extends AppCompatTextView {

    private int[] shaderColor;
    /**
     * Stops 0 and 0.99999 share the first two colours, so the fill is solid up to the progress
     * point, then switches almost at once to the third colour.
     */
    private float[] position = {0f, 0.99999f, 1f};

    private RectF rect;
    private Paint paint;

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // gradient needs resolved color values, not resource ids
        shaderColor = new int[]{
                ContextCompat.getColor(context, R.color.colorAccent),
                ContextCompat.getColor(context, R.color.colorAccent),
                ContextCompat.getColor(context, R.color.colorAccentBlur)};
        rect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        paint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(float progress) {
        if (progress == 0) {
            // Zero progress removes the gradient, so the pill is drawn in the plain paint colour.
            paint.setShader(null);
        } else {
            // With width 200 and progress 0.5 the edge sits at x=100 and CLAMP paints the rest in
            // the third colour; getWidth is 0 before layout.
            LinearGradient gradient = new LinearGradient(
                    0, 0,
                    progress * getWidth(), 0,
                    shaderColor, position, Shader.TileMode.CLAMP
            );
            paint.setShader(gradient);
        }
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setShaderColor(int... colors) {
        if (colors.length != 3)
            return;
        // New colours take effect at the next setProgress, since only that method builds the
        // gradient.
        shaderColor = colors;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect.set(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height gives fully rounded ends.
        canvas.drawRoundRect(rect, getHeight() / 2, getHeight() / 2, paint);
        super.onDraw(canvas);
    }
}
