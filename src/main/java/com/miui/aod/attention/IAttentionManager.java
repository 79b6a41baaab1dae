/*
 * Interface with no methods, implemented by AttentionManager.
 */
package com.miui.aod.attention;

public interface IAttentionManager {
}
