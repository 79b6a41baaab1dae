/*
 * Shows a vertical, padded list of style categories in a tablet layout and keeps it current.
 * onCreate sets up the window, the action bar and the list, with PadStyleListViewModel supplying
 * the data and PadStyleListAdapter displaying it. A content observer watches the secure setting
 * "doze_always_on" and reloads the data on the main thread whenever that setting changes. A
 * configuration change rebuilds the view model and adapter through reload and recomputes the
 * padding. onResume chooses the window color mode and registers a listener that closes the screen
 * on any color-mode change; onDestroy unregisters both the observer and that listener.
 */
package com.miui.aod.settings;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.common.BaseActivity;
import com.miui.aod.stylelist.PadStyleListAdapter;
import com.miui.aod.stylelist.PadStyleListViewModel;
import com.miui.aod.util.DeviceInfo;
import com.miui.keyguard.editor.utils.WideColorGamutInterface;
import com.miui.keyguard.editor.utils.WideColorGamutManager;

import java.lang.ref.WeakReference;

import miuix.recyclerview.widget.RecyclerView;

public class AodStyleCategoriesActivityForPad extends BaseActivity {

    /**
     * Orientation read by the last setPadding call; it stays -1 until onCreate first calls
     * setPadding.
     */
    private int orientation = -1;
    private ConstraintLayout mRootView;
    private RecyclerView mStyleListView;
    private PadStyleListViewModel mStyleListViewModel;
    private PadStyleListAdapter styleListAdapter;
    /**
     * Nulled in onDestroy, after it has been unregistered from the content resolver.
     */
    private ContentObserver mContentObserver = new InnerContentObserver(this);
    /**
     * Closes the screen when the color mode changes. The same instance is passed to both add and
     * remove, so the removal in onDestroy matches the registration made in onResume.
     */
    private final WideColorGamutInterface wideColorGamutListener = () -> finish();

    private static class InnerContentObserver extends ContentObserver {
        private WeakReference mRef;

        /**
         * Chains to the handler constructor with the main looper, so onChange runs on the UI
         * thread and may touch views. The activity is held only weakly, so a registered observer
         * does not keep a destroyed activity reachable.
         */
        public InnerContentObserver(AodStyleCategoriesActivityForPad categoriesActivity) {
            this(new Handler(Looper.getMainLooper()));
            mRef = new WeakReference(categoriesActivity);
        }

        public InnerContentObserver(Handler handler) {
            super(handler);
        }

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            AodStyleCategoriesActivityForPad categoriesActivity = (AodStyleCategoriesActivityForPad) mRef.get();
            // Skipped if the activity has been collected or onCreate has not yet built the list
            // and adapter. The view model is not checked because onCreate assigns it before the
            // adapter.
            if (categoriesActivity != null && categoriesActivity.mStyleListView != null && categoriesActivity.styleListAdapter != null) {
                categoriesActivity.styleListAdapter.setData(categoriesActivity.mStyleListViewModel.loadStyleListData());
                // Setting the adapter again makes the list rebind from scratch with the reloaded
                // data.
                categoriesActivity.mStyleListView.setAdapter(categoriesActivity.styleListAdapter);
            }
        }
    }

    /**
     * Places 12 dp below every item and 0 dp above the first item, converting both with
     * Utils.dp2Px at construction.
     */
    public static class SpacesItemDecoration extends androidx.recyclerview.widget.RecyclerView.ItemDecoration {
        private final int mSpace;
        private final int mTopSpace;

        SpacesItemDecoration() {
            this.mTopSpace = Utils.dp2Px(0);
            this.mSpace = Utils.dp2Px(12);
        }

        @Override
        public void getItemOffsets(Rect rect, View view, androidx.recyclerview.widget.RecyclerView recyclerView,
                androidx.recyclerview.widget.RecyclerView.State state) {
            if (recyclerView.getChildLayoutPosition(view) == 0) {
                rect.top = this.mTopSpace;
            }
            rect.bottom = this.mSpace;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Lets the window content extend into the display cutout area in every orientation.
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        window.setAttributes(layoutParams);
        if (this.getAppCompatActionBar() != null) {
            this.getAppCompatActionBar().setExpandState(0);
            this.getAppCompatActionBar().setResizable(false);
        }
        this.setContentView(R.layout.activity_aod_style_categories_pad);
        updateActivityTitle(this);
        mRootView = this.findViewById(R.id.pad_root_view);
        // Must run after mRootView is assigned, because setPadding writes to it.
        this.setPadding();
        mStyleListViewModel = PadStyleListViewModel.newInstance(this.getApplicationContext());
        this.mStyleListView = this.findViewById(R.id.style_list_view);
        this.mStyleListView.setHasFixedSize(true);
        if (DeviceInfo.isLowMemDevice()) {
            // On low-memory devices, pooling is disabled for view type 123 and the off-screen item
            // cache is turned off. This saves memory at the cost of rebinding items as they scroll
            // back into view.
            this.mStyleListView.getRecycledViewPool().setMaxRecycledViews(123, 0);
            this.mStyleListView.setItemViewCacheSize(0);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        this.mStyleListView.setLayoutManager(layoutManager);
        this.mStyleListView.addItemDecoration(new SpacesItemDecoration());
        this.styleListAdapter = PadStyleListAdapter.newInstance(this);
        this.mStyleListView.setAdapter(styleListAdapter);
        // Data is loaded after the adapter is attached, so the first layout pass sees the filled
        // list.
        this.styleListAdapter.setData(mStyleListViewModel.loadStyleListData());
        // Registered only after the list and adapter exist. Passing false means only this exact
        // setting URI triggers onChange, and descendant URIs do not.
        this.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("doze_always_on"), false, this.mContentObserver);
    }

    /**
     * Sets the title from a stored settings string; when that string is null, the current title is
     * kept.
     */
    public void updateActivityTitle(Activity activity) {
        String title = Utils.getStringFromSettings("aod_settings_category_name");
        if (title != null) {
            activity.setTitle((CharSequence) title);
        }
    }

    /**
     * Recomputes the padding and replaces both the view model and the adapter with fresh
     * instances. The layout manager and item decoration are kept. The content observer reads these
     * fields each time, so later changes reach the new instances.
     */
    private void reload() {
        this.setPadding();
        mStyleListViewModel = PadStyleListViewModel.newInstance(this.getApplicationContext());
        this.styleListAdapter = PadStyleListAdapter.newInstance(this);
        this.mStyleListView.setAdapter(this.styleListAdapter);
        this.styleListAdapter.setData(mStyleListViewModel.loadStyleListData());
    }

    private void setPadding() {
        orientation = this.getResources().getConfiguration().orientation;
        int defaultPadding = this.getResources().getDimensionPixelSize(R.dimen.pad_style_list_default_padding);
        int horizontalPadding = defaultPadding;
        int bottomPadding = 0;
        // In landscape the default padding moves to the bottom and the sides use a separate size
        if (2 == this.orientation) {
            horizontalPadding = this.getResources().getDimensionPixelSize(R.dimen.pad_style_list_horizontal_padding);
            bottomPadding = defaultPadding;
        }
        // Top padding is always 0. For example, in portrait the sides get
        // pad_style_list_default_padding and the bottom gets 0; in landscape the sides get
        // pad_style_list_horizontal_padding and the bottom gets the default value.
        this.mRootView.setPadding(horizontalPadding, 0, horizontalPadding, bottomPadding);
    }

    @Override
    protected boolean needHandleUpdateTime() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        WideColorGamutManager wideColorGamutManager = WideColorGamutManager.INSTANCE;
        // Support is re-evaluated before the mode is chosen, so a change made while the screen was
        // paused is applied on return.
        wideColorGamutManager.updateSupportWideColor(this);
        wideColorGamutManager.addColorModeChangeListener(wideColorGamutListener);
        if (wideColorGamutManager.supportWideColor()) {
            getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
        } else {
            getWindow().setColorMode(ActivityInfo.COLOR_MODE_DEFAULT);
        }
    }

    /**
     * Reloads so that the padding follows the new orientation and the list is rebuilt under the
     * new configuration.
     */
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        reload();
    }

    public void onDestroy() {
        super.onDestroy();
        this.getContentResolver().unregisterContentObserver(this.mContentObserver);
        this.mContentObserver = null;
        WideColorGamutManager wideColorGamutManager = WideColorGamutManager.INSTANCE;
        wideColorGamutManager.unregisterObservers(this);
        wideColorGamutManager.removeColorModeChangeListener(wideColorGamutListener);
    }
}
