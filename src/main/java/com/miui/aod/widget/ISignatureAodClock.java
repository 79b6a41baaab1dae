/*
 * A clock that also reports its shown text and vertical text format.
 */
package com.miui.aod.widget;

import com.miui.aod.components.view.VerticalTextView;

public interface ISignatureAodClock extends IAodClock {

    String getShowedContent();

    VerticalTextView.TextFormat getTextFormat();
}
