/*
 * Shrinks text in title and description views and in the top buttons when the device's primary
 * locale is in a fixed list of long-text languages. Each public adapter builds a
 * "language-country" string from the first configured locale and checks it against its own list.
 * On a match, it sets pixel text sizes from dimension resources, and the button path also fixes
 * the height, drops vertical padding and centers the text. Exceptions are logged and swallowed, so
 * a failure can leave a view partly changed.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import com.miui.keyguard.editor.R

/**
 * 这里负责处理特殊语言的业务
 */
object LargeFontLanguageHelper {

    private val TAG = "Keyguard-Editor-LargeFontLanguageHelper"

    /**
     * 字数较多需要适配标题和描述大小的语言
     */
    private val largeFontLanguagesForTitleDescription = ArrayList<String>()

    /**
     * 字数较多需要适配顶部按钮大小的语言
     */
    private val largeFontLanguagesForTopButton = ArrayList<String>()

    /**
     * Entries are compared as exact strings against the "language-country" form, e.g. Tibetan in
     * China gives "bo-CN".
     */
    init {
        //藏语
        largeFontLanguagesForTitleDescription.add("bo-CN")
        //马拉雅拉姆语
        largeFontLanguagesForTopButton.add("ml-IN")
        //马拉雅拉姆语
        largeFontLanguagesForTopButton.add("ml-rIN")
    }

    /**
     * 从系统里面获取当前正在使用的语言
     */
    private fun getLocalDescription(context: Context) : String? {
        // Produces e.g. "ml-IN"; a locale with no country gives "bo-", which matches no entry.
        return try {
            val configuration = context.resources.configuration
            val primaryLocale = configuration.locales.get(0)
            "${primaryLocale.language}-${primaryLocale.country}"
        } catch (e: Exception) {
            Log.e(TAG,"getLocalDescription error",e)
            null
        }
    }

    /**
     * 判断是否是需要适配较大字体的语言
     */
    private fun isLargeFontLanguage(context: Context, languages : List<String>?): Boolean {
        // A null or empty list returns before the configuration is read.
        if (languages == null) return false
        if (languages.isEmpty()) return false
        //获取当前的系统语言
        val localeDescription = getLocalDescription(context)
        Log.i(TAG,"isLargeFontLanguage -> localeDescription = $localeDescription")
        // A null description from a failed lookup never matches, since the lists hold only
        // non-null strings.
        return languages.contains(localeDescription)
    }

    /**
     * 针对部分特殊语言(特别是字数较长的语言)处理一下标题和描述文本的大小
     */
    fun adaptTitleAndDescriptionForLargeFontLanguage(titleView: TextView, descriptionView: TextView,markLargerFont : Boolean) {
        try {
            val context = titleView.context
            val isLargeFontLanguage = isLargeFontLanguage(context,
                largeFontLanguagesForTitleDescription
            )
            Log.i(TAG,"adaptLargeFontLanguageForTitleAndDescription -> isLargeFontLanguage = $isLargeFontLanguage")
            // Large-font languages always get the small dimens, whatever markLargerFont says.
            if (isLargeFontLanguage){
                //大多数较大字体的语言针对标题和描述处理成目前指定大小就可以
                setTextSize(titleView,R.dimen.kg_main_item_floor_title_small_text_size)
                setTextSize(descriptionView,R.dimen.kg_main_item_floor_desc_small_text_size)
                return
            }
            // 还原普通语言
            if (markLargerFont) {
                setTextSize(titleView, R.dimen.kg_main_item_floor_title_text_size)
                setTextSize(descriptionView, R.dimen.kg_main_item_floor_desc_text_size)
            }
        }catch (e : Exception) {
            Log.e(TAG,"adaptTitleAndDescriptionForLargeFontLanguage",e)
        }
    }

    /**
     * 针对部分特殊语言(特别是字数较长的语言)处理一下顶部按钮的大小
     */
    fun adaptTopButtonForLargeFontLanguage(applyButton: TextView, cancelButton: TextView) {
        try {
            val context = applyButton.context
            val isLargeFontLanguage = isLargeFontLanguage(context,
                largeFontLanguagesForTopButton
            )
            Log.i(TAG,"adaptTopButtonForLargeFontLanguage -> isLargeFontLanguage = $isLargeFontLanguage")
            // Unlike the title path, buttons are never restored here, so a shrunk button keeps its
            // size.
            if (!isLargeFontLanguage){
                return //还原普通语言不需要再处理
            }
            //大多数较大字体的语言针对顶部按钮处理成目前指定大小就可以
            setTextSize(applyButton, R.dimen.kg_top_button_small_text_size)
            setTextSize(cancelButton, R.dimen.kg_top_button_small_text_size)

            //也需要调整一下按钮的高度以及对齐方式
            setFixedHeight(applyButton, R.dimen.kg_top_button_height)
            setFixedHeight(cancelButton, R.dimen.kg_top_button_height)
        }catch (e : Exception) {
            Log.e(TAG,"adaptTitleAndDescriptionForLargeFontLanguage",e)
        }
    }


    /**
     * fontSizeRes holds the height dimen here; vertical padding is zeroed and gravity centered so
     * the text sits in the fixed height, and without layout params only padding and gravity
     * change.
     */
    private fun setFixedHeight(textView: TextView, fontSizeRes: Int) {
        val layoutParams = textView.layoutParams
        if (layoutParams != null) {
            layoutParams.height = textView.resources.getDimensionPixelSize(fontSizeRes)
            textView.layoutParams = layoutParams
        }
        textView.setPadding(textView.paddingLeft, 0, textView.paddingRight, 0)
        textView.gravity = Gravity.CENTER
    }

    private fun setTextSize(textView: TextView, fontSizeRes: Int) {
        // getDimension already returns pixels, so the size is set in PX; using SP would scale it a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textView.resources.getDimension(fontSizeRes))
    }

}
