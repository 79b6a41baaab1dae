/*
 * A ButtonActionListener that declares nothing, so it adds no handling of its own.
 */
package com.miui.launcher.utils;

import miui.maml.elements.ButtonScreenElement;

final class EmptyButtonActionListener implements ButtonScreenElement.ButtonActionListener {
}
