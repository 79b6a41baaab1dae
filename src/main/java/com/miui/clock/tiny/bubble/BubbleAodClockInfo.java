/*
 * Holds bubble clock settings for the AOD view; it inherits every style color from
 * BubbleClockBaseInfo and returns one AOD layout for every position.
 */
package com.miui.clock.tiny.bubble;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.model.TinyClockBean;

public class BubbleAodClockInfo extends BubbleClockBaseInfo {
    public BubbleAodClockInfo(TinyClockBean tinyClockBean, int position) {
        super(tinyClockBean, position);
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.layout_bubble_clock_view_aod;
    }
}
