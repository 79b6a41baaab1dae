/*
 * Builds the presenter for a style selection screen from its launching intent. Missing extras are
 * filled in and written back into the intent, since the presenter constructor reads category and
 * param from that same intent. The category's StyleInfo then selects the view through
 * BaseStyleSelectViewFactory. It also supplies the presenter class name, chosen by sourceType and
 * matched in a fixed switch.
 */
package com.miui.aod.components;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.miui.aod.AODStyleController;
import com.miui.aod.Utils;
import com.miui.aod.category.CategoryFactory;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.BaseStyleSelectView;

public class BaseStyleSelectPresenterFactory {

    private BaseStyleSelectPresenterFactory() {

    }

    private final static String TAG = "BaseStyleSelectViewFactory";

    public static BaseStyleSelectPresenter createStyleSelectPresenter(Context context, Intent intent) {
        // Null is returned for a null intent, a view that cannot be built, or an unknown presenter
        // name.
        if (intent == null) {
            return null;
        }
        String selectCategory = intent.getStringExtra(BaseStyleSelectPresenter.KEY_CATE);
        if (TextUtils.isEmpty(selectCategory)) {
            selectCategory = Utils.getAodUsingCategoryName(context);
            intent.putExtra(BaseStyleSelectPresenter.KEY_CATE, selectCategory);
        }
        String selectStyleParameter = intent.getStringExtra(BaseStyleSelectPresenter.KEY_PARAMETER);
        // The parameter is rebuilt from the stored style when absent, and always for Linkage and
        // super_wallpaper. For example, a Linkage intent carrying its own param has it replaced.
        if (selectStyleParameter == null ||
                "Linkage".equals(selectCategory) ||
                "super_wallpaper".equals(selectCategory)) {
            StyleInfo styleInfo = AODStyleController.getStyleInfo(context, selectCategory);
            selectStyleParameter = new Gson().toJson(styleInfo);
            intent.putExtra(BaseStyleSelectPresenter.KEY_PARAMETER, selectStyleParameter);
        }
        // Defaults to 0 when the extra is absent.
        int sourceType = intent.getIntExtra(BaseStyleSelectPresenter.KEY_SOURCE_TYPE, 0);
        StyleInfo styleInfo = CategoryFactory.createStyleInfo(context, selectCategory);
        BaseStyleSelectView styleSelectView = BaseStyleSelectViewFactory.createStyleSelectView(context, styleInfo);
        // This also covers a null StyleInfo, because the view factory returns null for it, so
        // styleInfo is non-null past here.
        if (styleSelectView == null) {
            return null;
        }
        String presenterName = styleInfo.getStyleSelectPresenterName(sourceType);
        Object presenter = null;
        if (!TextUtils.isEmpty(presenterName)) {
            switch (presenterName) {
                case "com.miui.aod.components.BaseStyleSelectPresenter":
                    presenter = new BaseStyleSelectPresenter(context, styleSelectView, intent);
                    break;
                case "com.miui.aod.components.ApplyInstanceStyleSelectPresenter":
                    presenter = new ApplyInstanceStyleSelectPresenter(context, styleSelectView, intent);
                    break;
                default:
                    // Logs and leaves presenter null, so the cast below returns null.
                    Log.wtf(TAG, "Could not inflate subclass " + presenterName);
                    break;
            }
        }
        return (BaseStyleSelectPresenter) presenter;
    }
}
