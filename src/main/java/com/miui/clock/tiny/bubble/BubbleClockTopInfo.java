/*
 * Holds settings for the top-placed bubble clock; position 2 uses the right-aligned top layout and
 * every other position uses the left one, with colors from BubbleClockBaseInfo.
 */
package com.miui.clock.tiny.bubble;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.model.TinyClockBean;

public class BubbleClockTopInfo extends BubbleClockBaseInfo {

    public BubbleClockTopInfo(TinyClockBean clockBean, int position) {
        super(clockBean, position);
    }

    @Override
    public int getLayoutId(int position) {
        switch (position) {
            case 2:
                return R.layout.layout_bubble_clock_top_view_right;
            default:
                return R.layout.layout_bubble_clock_top_view_left;
        }
    }
}
