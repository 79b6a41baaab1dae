/*
 * Maps each of the editor's three data-binding layout ids to its generated binding class and
 * checks the root view's tag first. getDataBinder turns a public layout id into a small internal
 * number, then switches on it to build the binding. The reverse lookups turn a tag back into a
 * layout id and a variable id into its name. collectDependencies chains the base adapters mapper
 * so bindings from that library resolve too.
 */
package com.miui.keyguard.editor;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.miui.keyguard.editor.databinding.KgEditHistoryFragmentBindingImpl;
import com.miui.keyguard.editor.databinding.KgLayoutHistoryTemplateItemBindingImpl;
import com.miui.keyguard.editor.databinding.KgLayoutMyTemplateItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Creates the bindings of the editor's data binding layouts from their inflated views; the root
 * of each carries the tag "layout/<name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_KGEDITHISTORYFRAGMENT = 1;
    private static final int LAYOUT_KGLAYOUTHISTORYTEMPLATEITEM = 2;
    private static final int LAYOUT_KGLAYOUTMYTEMPLATEITEM = 3;

    /**
     * This holds the public layout id mapped to the internal numbers 1..3. SparseIntArray.get
     * returns 0 for unknown ids, which getDataBinder treats as not handled.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.kg_edit_history_fragment, LAYOUT_KGEDITHISTORYFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.kg_layout_history_template_item, LAYOUT_KGLAYOUTHISTORYTEMPLATEITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.kg_layout_my_template_item, LAYOUT_KGLAYOUTMYTEMPLATEITEM);
    }

    /**
     * As a nested holder, its table is built only on first use by convertBrIdToString.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<>(3);

        static {
            sKeys.put(BR._all, "_all");
            sKeys.put(BR.dataBean, "dataBean");
            sKeys.put(BR.vm, "vm");
        }
    }

    /**
     * As a nested holder, its table is built on first use. The keys match the root tags that
     * getDataBinder checks.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<>(3);

        static {
            sKeys.put("layout/kg_edit_history_fragment_0", R.layout.kg_edit_history_fragment);
            sKeys.put("layout/kg_layout_history_template_item_0", R.layout.kg_layout_history_template_item);
            sKeys.put("layout/kg_layout_my_template_item_0", R.layout.kg_layout_my_template_item);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For example, kg_layout_my_template_item maps to 3. Any layout of another module gives 0,
        // and null is returned so another mapper can handle it.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId <= 0) {
            return null;
        }
        final Object tag = view.getTag();
        // A known layout whose root view has no tag fails loudly rather than returning null.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Each case builds its binding only when the root tag names the same layout. Any other tag
        // throws, so a view from the wrong layout is never bound.
        switch (localizedLayoutId) {
            case LAYOUT_KGEDITHISTORYFRAGMENT:
                if ("layout/kg_edit_history_fragment_0".equals(tag)) {
                    return new KgEditHistoryFragmentBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for kg_edit_history_fragment is invalid. Received: " + tag);
            case LAYOUT_KGLAYOUTHISTORYTEMPLATEITEM:
                if ("layout/kg_layout_history_template_item_0".equals(tag)) {
                    return new KgLayoutHistoryTemplateItemBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for kg_layout_history_template_item is invalid. Received: " + tag);
            case LAYOUT_KGLAYOUTMYTEMPLATEITEM:
                if ("layout/kg_layout_my_template_item_0".equals(tag)) {
                    return new KgLayoutMyTemplateItemBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for kg_layout_my_template_item is invalid. Received: " + tag);
            default:
                return null;
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Null or empty arrays give null. Otherwise only the first view is used as the root,
        // through the single-view overload.
        if (views == null || views.length == 0) {
            return null;
        }
        return getDataBinder(component, views[0], layoutId);
    }

    @Override
    public int getLayoutId(String tag) {
        // Unknown or null tags give 0, meaning no layout here.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Ids other than 0..2 give null from SparseArray.get.
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        // One mapper is created per call and returned in a fresh list.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
