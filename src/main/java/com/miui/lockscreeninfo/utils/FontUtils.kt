/*
 * Builds variable-weight typefaces from system font files found by reflection, and caches them.
 * getMiSans turns the default locale into a font path, caching that path per locale string. It
 * then picks a per-path map of typefaces keyed by weight. On a cache miss, createMiProTypeface
 * chains every existing font file into a custom fallback builder with a 'wght' variation. It
 * builds the result through a reflective originBuild call and then applies the weight with
 * Typeface.create.
 */
package com.miui.lockscreeninfo.utils

import android.graphics.Typeface
import android.graphics.fonts.Font
import android.graphics.fonts.FontFamily
import android.util.Log
import com.miui.lockscreeninfo.ReflectUtils
import java.io.File
import java.util.Locale

class FontUtils {
    companion object {
        private const val TAG: String = "FontUtils";

        private const val REFLECT_INVOKE_OBJECT_METHOD_NAME = "originBuild";

        /**
         * Outer key is the resolved font path; the inner map is keyed by the weight as text, such
         * as "400".
         */
        private val miSansTypefaceCacheByFontsPath = HashMap<String?, @kotlin.jvm.JvmSuppressWildcards HashMap<String?, Typeface>>()
        /**
         * Maps a locale string such as Locale.toString() output to the font path resolved for it.
         */
        private val miSansFontsPathByLocaleCache = HashMap<String, String>()

        private val FALLBACK_FONT = arrayOf("fallback-font")

        fun getMiSans(weight: Int): Typeface? {
            val locale = Locale.getDefault().toString()
            val miSansFontsPath = miSansFontsPathByLocaleCache[locale];
            // A missing or blank cached path triggers a fresh lookup, which also creates the
            // per-path map; otherwise this branch yields null and the elvis reads the existing
            // map.
            val miSansTypefaceMap = if (miSansFontsPath?.isBlank() ?:true) {
                getMiSansGlobalPath().let {
                    if (it.isNullOrBlank()) {
                        Log.w(TAG, "failed to getMiuiFontPathByLocale, defaultFontPath is null");
                        // Nothing is cached on failure, so the next call retries the reflective
                        // lookup.
                        return null;
                    }
                    miSansFontsPathByLocaleCache[locale] = it
                    miSansTypefaceCacheByFontsPath.computeIfAbsent(it) { HashMap() }
                }
            } else {
                null
            } ?: miSansTypefaceCacheByFontsPath.get(miSansFontsPath!!)
            if (miSansTypefaceMap == null) {
                Log.w(TAG, "failed to load miSans, miSansTypefaceMap is null")
                return null
            }
            // Only non-null typefaces are stored, so a failed creation is retried on every call
            // for that weight; the debug log runs on each miss, even when creation returned null.
            return miSansTypefaceMap.get("$weight").let {
                it ?: createMiProTypeface(weight)?.apply {
                    miSansTypefaceMap.put("$weight", this)
                }.also {
                    Log.d(TAG, "createMiProTypeface MiSans: $weight - typeface：$it")
                }
            }
        }

        /**
         * Reflectively asks the platform helper for the font file list of the default locale; any
         * failure, including a missing class or method, yields null.
         */
        private fun getAllMiSansFilePath(): List<String>? {
            val params = arrayOf<Any>(Locale.getDefault())
            return try {
                val clazz = Class.forName("miui.util.font.MultiLangHelper")
                val method = clazz.getMethod("getMiproFileList", Locale::class.java)
                method.invoke(null, *params) as List<String>
            } catch (e: Exception) {
                Log.d("BaseTextView", "getAllMisansFilePath: ${e.message}")
                null
            }
        }

        /**
         * Same reflective pattern, returning a single font path; exceptions are printed and turned
         * into null.
         */
        private fun getMiSansGlobalPath(): String? {
            val params = arrayOf<Any>(Locale.getDefault())
            return try {
                val clazz = Class.forName("miui.util.font.MultiLangHelper")
                val method = clazz.getMethod("getMiuiFontPathByLocale", Locale::class.java)
                method.invoke(null, *params) as String
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * 通过设置FontVariation来获得更细粒度的字重控制。
         */
        fun createMiProTypeface(weight: Int): Typeface? {
            val miProFiles = getAllMiSansFilePath()
            if (miProFiles == null) {
                Log.w(TAG, "failed to getMiProFileList, miProFiles is null")
                return null
            }
            var customFallbackBuilder: Typeface.CustomFallbackBuilder? = null;
            try {
                for (miProFilePath in miProFiles) {
                    val miSansFile = File(miProFilePath)
                    // Paths that do not exist on disk are skipped, so the list may shrink to
                    // nothing.
                    if (!miSansFile.exists()) {
                        continue
                    }
                    val fontBuilder = Font.Builder(miSansFile)
                    fontBuilder.setFontVariationSettings("'wght' $weight")
                    val family = FontFamily.Builder(fontBuilder.build()).build()
                    // The first existing file creates the builder as the primary family; each
                    // later file is added as a fallback, in list order.
                    customFallbackBuilder?.addCustomFallback(family);
                    if (customFallbackBuilder == null) {
                        customFallbackBuilder = Typeface.CustomFallbackBuilder(family);
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "create miPro typeface error, ", e)
            }
            // Reached when no listed file existed or the first build threw.
            if (customFallbackBuilder == null) {
                return null;
            }
            return (ReflectUtils.invokeObject(
                customFallbackBuilder.javaClass,
                customFallbackBuilder,
                REFLECT_INVOKE_OBJECT_METHOD_NAME,
                Typeface::class.java,
                emptyArray()
            ) as Typeface?).let {
                // A null result from the reflective originBuild means that call failed, so the
                // builder's public build() is used instead.
                if (it == null) {
                    // 如果调用originBuild方法失败，则退化成Typeface.CustomFallbackBuilder.build()
                    customFallbackBuilder.build()
                } else {
                    // 将familyName替换为FALLBACK_FONT
                    ReflectUtils.setValue(it, "familyName", Array<String>::class.java, FALLBACK_FONT)
                    it
                }
            }.let {
                // Passes the requested weight again, non-italic, onto the built typeface.
                Typeface.create(it, weight, false)
            }
        }
    }
}
