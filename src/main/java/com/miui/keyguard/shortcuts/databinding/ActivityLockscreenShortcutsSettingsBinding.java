/*
 * Binds the shortcut settings screen's layout to typed fields. inflate creates the view tree, can
 * attach it to a parent, and hands the root to bind. bind finds each required view by id in one
 * pass. The result holds the root LinearLayout and every child the screen works with, so callers
 * look views up once and then reach them through fields. A layout lacking any of the eight views
 * makes bind throw instead of returning a half-filled binding.
 */
package com.miui.keyguard.shortcuts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.keyguard.shortcuts.R;

import miuix.miuixbasewidget.widget.FilterSortView;

/**
 * View binding of layout/activity_lockscreen_shortcuts_settings: the views of the shortcut settings screen, looked
 * up once by id.
 */
public final class ActivityLockscreenShortcutsSettingsBinding {

    private final LinearLayout rootView;

    public final FilterSortView filterSortView;

    public final ImageView leftImage;

    public final FilterSortView.TabView leftTab;

    public final RecyclerView recyclerView;

    public final ImageView rightImage;

    public final FilterSortView.TabView rightTab;

    public final NestedScrollView scrollView;

    public final ImageView wallpaperPreview;

    private ActivityLockscreenShortcutsSettingsBinding(LinearLayout rootView, FilterSortView filterSortView,
            ImageView leftImage, FilterSortView.TabView leftTab, RecyclerView recyclerView, ImageView rightImage,
            FilterSortView.TabView rightTab, NestedScrollView scrollView, ImageView wallpaperPreview) {
        this.rootView = rootView;
        this.filterSortView = filterSortView;
        this.leftImage = leftImage;
        this.leftTab = leftTab;
        this.recyclerView = recyclerView;
        this.rightImage = rightImage;
        this.rightTab = rightTab;
        this.scrollView = scrollView;
        this.wallpaperPreview = wallpaperPreview;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityLockscreenShortcutsSettingsBinding inflate(LayoutInflater inflater) {
        // With no parent the root comes back unattached, and whoever adds it supplies its layout
        // params.
        return inflate(inflater, null, false);
    }

    /**
     * The view is inflated detached and added afterwards, so parent only lends layout params to
     * the inflation. parent must be non-null whenever attachToParent is true, since addView is
     * called on it.
     */
    public static ActivityLockscreenShortcutsSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_lockscreen_shortcuts_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Looks up every view; a layout without one of them is an error that names the missing id. */
    public static ActivityLockscreenShortcutsSettingsBinding bind(View rootView) {
        // id is updated before each lookup. When a lookup answers null, the nested ifs fall
        // through with id still naming that view; for example, a layout without rightTab leaves id
        // = R.id.rightTab.
        int id = R.id.filterSortView;
        FilterSortView filterSortView = rootView.findViewById(id);
        if (filterSortView != null) {
            id = R.id.leftImage;
            ImageView leftImage = rootView.findViewById(id);
            if (leftImage != null) {
                id = R.id.leftTab;
                FilterSortView.TabView leftTab = rootView.findViewById(id);
                if (leftTab != null) {
                    id = R.id.recyclerView;
                    RecyclerView recyclerView = rootView.findViewById(id);
                    if (recyclerView != null) {
                        id = R.id.rightImage;
                        ImageView rightImage = rootView.findViewById(id);
                        if (rightImage != null) {
                            id = R.id.rightTab;
                            FilterSortView.TabView rightTab = rootView.findViewById(id);
                            if (rightTab != null) {
                                id = R.id.scrollView;
                                NestedScrollView scrollView = rootView.findViewById(id);
                                if (scrollView != null) {
                                    id = R.id.wallpaperPreview;
                                    ImageView wallpaperPreview = rootView.findViewById(id);
                                    if (wallpaperPreview != null) {
                                        // The root is cast without a check, so bind needs a
                                        // LinearLayout root; any other root type ends in
                                        // ClassCastException.
                                        return new ActivityLockscreenShortcutsSettingsBinding((LinearLayout) rootView,
                                                filterSortView, leftImage, leftTab, recyclerView, rightImage, rightTab,
                                                scrollView, wallpaperPreview);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full "package:id/name" form, so the message names the exact
        // view that was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
