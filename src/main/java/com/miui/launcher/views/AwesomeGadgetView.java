/*
 * Subclasses MiAdvancedView without adding fields, constructors or overrides.
 */
package com.miui.launcher.views;

import miui.maml.MiAdvancedView;

public class AwesomeGadgetView extends MiAdvancedView {

}
