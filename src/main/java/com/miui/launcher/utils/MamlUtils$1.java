package com.miui.launcher.utils;

import miui.maml.elements.ButtonScreenElement;

final class MamlUtils1 implements ButtonScreenElement.ButtonActionListener {
}
