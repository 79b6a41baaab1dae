/*
 * Rounds an image view at two levels: the platform clips the view to a rounded outline, and onDraw
 * clips the image content to a separate radius. setRectRound sets both radii and refreshes the
 * outline and the drawing.
 */
package com.miui.aod.components.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view with rounded corners: the view is clipped to its outline radius, and the image drawn inside
 * it to the image radius.
 */
public class RoundCornerImageView extends AppCompatImageView {
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private float mOutlineRadius;
    private float mImageRadius;

    public RoundCornerImageView(Context context) {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Reads the radius each time the outline is requested, which is why setRectRound
                // calls invalidateOutline.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mOutlineRadius);
            }
        });
    }

    /**
     * One radius for the view and its image.
     */
    public void setRectRoundRadius(int radius) {
        setRectRound(radius, radius);
    }

    public void setRectRound(int outlineRadius, int imageRadius) {
        mOutlineRadius = outlineRadius;
        mImageRadius = imageRadius;
        // A radius of 0 or less turns outline clipping off rather than clipping to a square.
        setClipToOutline(outlineRadius > 0);
        invalidateOutline();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no image radius the content is drawn directly, skipping the path work.
        if (mImageRadius > 0) {
            mRect.set(0, 0, getWidth(), getHeight());
            mClipPath.reset();
            // Rebuilt on every draw from the current size, so a resize needs no extra call.
            mClipPath.addRoundRect(mRect, mImageRadius, mImageRadius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
