/*
 * Fetches gallery status from FashionGalleryHelper with true; requireContext throws if the
 * fragment is unattached.
 */
package com.miui.keyguard.editor.homepage

import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.homepage.bean.GalleryStatusBean

fun MainFragment.loadGalleryStatusBean(): GalleryStatusBean? {
    return FashionGalleryHelper.getGalleryStatus(requireContext(), true)
}
