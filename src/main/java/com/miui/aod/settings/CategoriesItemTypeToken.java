/*
 * Subclasses Gson's TypeToken to capture CategoriesItemInfo as a runtime type.
 */
package com.miui.aod.settings;

import com.google.gson.reflect.TypeToken;
import com.miui.aod.category.CategoriesItemInfo;

class CategoriesItemTypeToken extends TypeToken<CategoriesItemInfo> {
}
