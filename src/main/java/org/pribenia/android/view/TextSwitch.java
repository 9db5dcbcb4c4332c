/*
 * TextView that draws a gray 3dp underline below its baseline while setActive(true) is in effect.
 */
package org.pribenia.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import org.pribenia.android.DensityUtil;

/**
 * 可在文字下方绘制下划线的TextView
 */
public class TextSwitch extends TextView {
    private boolean underlined = false;
    private Paint paint;

    public TextSwitch(Context context) {
        super(context);
    }

    public TextSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setActive(boolean b) {
        underlined = b;
        // Rebuilt on every call, even when turning the underline off; it stays null until the
        // first call, which onDraw tolerates because it only draws when underlined.
        paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 3));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (underlined) {
            // Spans 3px to width-3px, 8px below the baseline; a baseline of 40 draws at y 48.
            canvas.drawLine(3, getBaseline() + 8, getWidth() - 3, getBaseline() + 8, paint);
        }
    }
}
