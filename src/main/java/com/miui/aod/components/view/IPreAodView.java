/*
 * Preview views receive style changes; the default update ignores them.
 */
package com.miui.aod.components.view;

import com.miui.aod.common.StyleInfo;

public interface IPreAodView {
    default void update(StyleInfo styleInfo, int changedStyleId) {
    }
}
