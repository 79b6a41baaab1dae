/*
 * Empty singleton object that declares no constants or other members.
 */
package com.miui.aod.superwallpaper

object Constants
