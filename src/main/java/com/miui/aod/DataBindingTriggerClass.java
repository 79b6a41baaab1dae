/*
 * Empty class marked with BindingBuildInfo for the data binding build.
 */
package com.miui.aod;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {
}
