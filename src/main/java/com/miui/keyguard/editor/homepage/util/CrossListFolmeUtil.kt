/*
 * Empty singleton object with no members or state.
 */
package com.miui.keyguard.editor.homepage.util

object CrossListFolmeUtil
