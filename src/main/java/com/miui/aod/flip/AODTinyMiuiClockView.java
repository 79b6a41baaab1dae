/*
 * Clock view for the flip always-on-display that builds on the tiny clock and adds a margin lookup
 * for each template. getMargin takes a template id and a cutout direction and returns a Point. The
 * base class's AOD margin goes into x, into y, or is left out, depending on both.
 */
package com.miui.aod.flip;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.aod.widget.Direction;
import com.miui.clock.tiny.TinyMiuiClockView;
import com.miui.clock.tiny.model.TinyClockBean;

public final class AODTinyMiuiClockView extends TinyMiuiClockView {

    public AODTinyMiuiClockView(@NonNull Context context) {
        this(context, null);
    }

    public AODTinyMiuiClockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Delegates to the base init with a fixed second argument of 1 and returns whatever the base
     * init returns.
     */
    public TinyMiuiClockView init(TinyClockBean tinyClockBean) {
        return super.init(tinyClockBean, 1);
    }

    /**
     * Private one-argument overload that the public lookup below calls for the margin size.
     */
    private int getMargin() {
        return super.getMarginAOD();
    }

    /**
     * The body is empty and there is no super call, so the base view's configuration-change
     * handling never runs for this view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Only Classic depends on direction: a left cutout gives (0, margin), a right cutout gives
     * (margin, 0), and any other direction keeps (0, 0). SPLICING and Pets always give (margin,
     * 0). Every other template returns (0, 0).
     */
    public Point getMargin(FlipLinkageTemplateId clockId, Direction direction) {
        Point margin = new Point(0, 0);
        switch (clockId) {
            case Classic:
                if (direction == Direction.CAMERA_CUTOUT_ON_THE_LEFT) {
                    margin = new Point(0, getMargin());
                } else if (direction == Direction.CAMERA_CUTOUT_ON_THE_RIGHT) {
                    margin = new Point(getMargin(), 0);
                }
                break;
            case SPLICING:
                margin = new Point(getMargin(), 0);
                break;
            case Pets:
                margin = new Point(getMargin(), 0);
                break;
            case AI_Pets:
            case Interactive_Pets:
            case Doodle:
            case Bubble:
                margin = new Point(0, 0);
                break;
            default:
                margin = new Point(0, 0);
        }
        return margin;
    }

}
