/*
 * Fills the whole view with a vertical linear gradient that runs from startColor at the top to
 * endColor at the bottom. Colors come either from setGradientColors or from a preset pair chosen
 * by setStyle. Both calls invalidate the view, and onDraw rebuilds the gradient from the current
 * height.
 */
package com.miui.clock.tiny.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class BubbleClockSolidBgView extends View {
    private Paint paint;
    /**
     * Both colors are 0 until a setter runs, which draws a fully transparent rectangle.
     */
    private int startColor;
    private int endColor;
    private RectF rectF;

    public BubbleClockSolidBgView(Context context) {
        super(context);
        init();
    }

    public BubbleClockSolidBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleClockSolidBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        rectF = new RectF();
        // Default params fill the parent, so the gradient covers the parent when the view is added
        // without its own params.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setGradientColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    public void setStyle(int styleIndex) {
        // Indices of 6 or more are rejected with a warning and no redraw. Indices 2 to 5 load a
        // preset pair; 0, 1 and negative values keep the current colors but still invalidate.
        if (styleIndex >= 6) {
            Log.w("BubbleClockSolidBgView", "style is out of range, style=" + styleIndex);
            return;
        }
        if (styleIndex == 2) {
            this.startColor = -1446913;
            this.endColor = -2894086;
        } else if (styleIndex == 3) {
            this.startColor = -3863;
            this.endColor = -8768;
        } else if (styleIndex == 4) {
            this.startColor = -2162692;
            this.endColor = -5380650;
        } else if (styleIndex == 5) {
            this.startColor = -2492673;
            this.endColor = -4528386;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rectF.set(0, 0, getWidth(), getHeight());
        // The shader is rebuilt on every draw from the current height, so a resize is picked up.
        // CLAMP has no visible effect because the gradient spans the full height.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        canvas.drawRect(rectF, paint);
    }
}
