/*
 * Callbacks for edge-spring translation updates and spring-back completion.
 */
package com.miui.keyguard.editor.homepage.view.viewpager;

public interface SpringScrollListener {
    void onSpringScrolled(int whichEdge, float progress);
    void onSpringBackComplete(int whichEdge);
}
