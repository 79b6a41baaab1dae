/*
 * Shows the phone list of always-on display styles in a vertical RecyclerView, fed by a
 * StyleListViewModel through a StyleListAdapter that reLoad rebuilds on create and whenever the
 * screen width in dp changes. Pad devices are sent to a separate activity before any of this setup
 * runs. Settings observers, the app-wide receiver and the wallpaper listener are registered in
 * onCreate and removed in onDestroy; each ends up refreshing one attached child: position 0 as a
 * SettingsView, position 1 as the linkage or preview item, or ITimeUpdate children on clock ticks.
 * Click events open the history, theme or selection screens, and a callback handed to the
 * selection screen reloads data only if the category changed while this screen was resumed.
 */
package com.miui.aod.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.miui.aod.AODApplication;
import com.miui.aod.AODApplicationDelegate;
import com.miui.aod.Utils;
import com.miui.aod.analy.AnalyticManager;
import com.miui.aod.common.BaseActivity;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.widget.ITimeUpdate;
import com.miui.aod.history.MyStyleAdapter;
import com.miui.aod.resource.DrawableCache;
import com.miui.aod.stylelist.MyStyleListType;
import com.miui.aod.stylelist.StyleCategoryAdapter;
import com.miui.aod.stylelist.StyleListAdapter;
import com.miui.aod.stylelist.StyleListViewModel;
import com.miui.aod.template.data.template.base.ColorPickerCache;
import com.miui.aod.theme.OnLineStyleAdapter;
import com.miui.aod.theme.utils.ThemeUtils;
import com.miui.aod.util.DeviceInfo;
import com.miui.aod.widget.AODSettings;
import com.miui.keyguard.editor.utils.WideColorGamutInterface;
import com.miui.keyguard.editor.utils.WideColorGamutManager;
import com.miui.keyguard.editor.view.RoundOutlineProvider;
import com.miui.maml.R;

import java.lang.ref.WeakReference;

import miuix.nestedheader.widget.NestedHeaderLayout;
import miuix.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AodStyleCategoriesActivity extends BaseActivity implements AODApplicationReceiver.AODReceiverAction,
        AODApplicationDelegate.OnWallPaperChangeListener {
    /**
     * Starts from the system configuration; handleBanner compares incoming configurations against
     * it and stores the new value only after a resize has been applied.
     */
    private int screenLayoutSize = Resources.getSystem().getConfiguration().screenLayout;
    private RecyclerView mStyleListView;
    private StyleListViewModel mStyleListViewModel;
    private TextView mFindMoreBtn;
    private StyleListAdapter mStyleListAdapter;
    private NestedHeaderLayout mHeaderLayout;
    private boolean mIsDualClock;
    /**
     * Holds the activity only weakly, so the registration with the content resolver does not keep
     * the activity alive; it is unregistered and nulled in onDestroy.
     */
    private ContentObserver mContentObserver = new InnerContentObserver(this);
    private int mScreenWidthDp;
    /**
     * True only between onResume and onPause; together with mIsCategoryChanged it gates the reload
     * in handleClickEventToSelect.
     */
    private boolean mIsResume = false;
    /**
     * Set by the category observer only while a linkage style is in use, and cleared once the
     * reload has been scheduled.
     */
    private boolean mIsCategoryChanged = false;
    /**
     * Value of the super-wallpaper category check from the previous observation, so the observer
     * can spot a change from true to false.
     */
    private boolean mIsSuperWallpaperCategory = false;
    /**
     * Any color mode change closes the activity; the listener is added in onResume and removed in
     * onDestroy.
     */
    private final WideColorGamutInterface wideColorGamutListener = this::finish;
    /**
     * Runs on the main looper, so the adapter can be changed directly from onChange.
     */
    private ContentObserver mCategoryContentObserver = new ContentObserver(
            new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d("AodStyleCategoriesActivity", "category onChanged");
            if (Utils.isUsingLinkageStyle(getApplicationContext())) {
                mIsCategoryChanged = true;
            }
            
            // Check if switching away from super wallpaper category
            if (!Utils.isSuperWallpaperCategory(getApplicationContext()) && 
                mIsSuperWallpaperCategory) {
                if (mStyleListAdapter != null && mStyleListAdapter.getShowType() == 0) {
                    // Remove super wallpaper from adapter
                    com.miui.aod.history.MyStyleAdapter myStyleAdapter = mStyleListAdapter.getMyStyleAdapter();
                    if (myStyleAdapter != null) {
                        myStyleAdapter.removeSuperWallpaperItem();
                        Log.d("AodStyleCategoriesActivity", "Removed super wallpaper from adapter");
                    }
                }
            }
            
            // Update the current state
            mIsSuperWallpaperCategory = Utils.isSuperWallpaperCategory(getApplicationContext());
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Returns before setContentView, so the view fields stay null and none of the observers
        // below are registered.
        if (Utils.isPadDevice()) {
            startActivity(new Intent(this, AodStyleCategoriesActivityForPad.class));
            finish();
            return;
        }
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Short-edges mode lets the window draw into the display cutout area on the short edges.
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attributes);
        mIsDualClock = AODSettings.isDualClock(getApplicationContext());
        setContentView(com.miui.aod.R.layout.activity_aod_style_categories);
        mHeaderLayout = findViewById(com.miui.aod.R.id.nested_header_layout);
        updateActivityTitle(this);
        mStyleListView = findViewById(com.miui.aod.R.id.style_list_view);
        // Needs mHeaderLayout, which is found above, because it toggles the header visibility.
        updateStyleListViewParam();
        mStyleListView.setHasFixedSize(true);
        // On low-memory devices view type 123 gets no slots in the recycled pool and the item
        // cache is turned off, so views that leave the screen are not kept.
        if (DeviceInfo.isLowMemDevice()) {
            mStyleListView.getRecycledViewPool().setMaxRecycledViews(123, 0);
            mStyleListView.setItemViewCacheSize(0);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mStyleListView.setLayoutManager(layoutManager);
        mStyleListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(androidx.recyclerview.widget.RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Low-memory devices refresh the settings row on every scroll state change; other
                // devices refresh it only when scrolling stops.
                if (DeviceInfo.isLowMemDevice() || newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshSettingsView();
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Once scrolling stops, each fully visible item that implements ITimeUpdate is
                    // redrawn with the current 12 or 24 hour setting.
                    int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    for (; firstVisibleItem <= lastVisibleItem; firstVisibleItem++) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(
                                firstVisibleItem);
                        if (viewHolder != null && viewHolder.itemView instanceof ITimeUpdate) {
                            ((ITimeUpdate) (viewHolder.itemView)).handleUpdateTime(
                                    DateFormat.is24HourFormat(getApplicationContext()));
                        }
                    }
                }
            }

            @Override
            public void onScrolled(androidx.recyclerview.widget.RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mFindMoreBtn != null) {
                    // The button shows once the first visible position is past 0 and full-screen
                    // AOD is not the same as the lock screen; the null check covers scrolling when
                    // the button was never assigned.
                    if (layoutManager.findFirstVisibleItemPosition() > 0 &&
                            !Utils.isFsAodSameToLock(AODApplication.aodSettingDensityContext)) {
                        mFindMoreBtn.setVisibility(View.VISIBLE);
                    } else {
                        mFindMoreBtn.setVisibility(View.GONE);
                    }
                }
            }
        });
        mStyleListView.addItemDecoration(new SpacesItemDecoration());
        // The adapter has to be in place before the padding and the button set up below.
        reLoad();
        // The bottom padding keeps the last item clear of the floating find-more button; dual
        // clock gets the same padding without a button.
        if (ThemeUtils.supportAodTheme(this) && !Utils.isFoldDevice()) {
            mFindMoreBtn = findViewById(com.miui.aod.R.id.find_more_btn);
            if (mFindMoreBtn != null) {
                mFindMoreBtn.setOnClickListener(v -> ThemeUtils.startThemeHome(AodStyleCategoriesActivity.this, false));
                mFindMoreBtn.setBackgroundResource(R.color.miuix_color_white_solid_40);
                mFindMoreBtn.setOutlineProvider(new RoundOutlineProvider(Utils.dp2Px(16)));
                mStyleListView.setPadding(0, 0, 0, getResources()
                        .getDimensionPixelOffset(com.miui.aod.R.dimen.style_list_find_more_padding_bottom));
            }
        } else if (mIsDualClock && !Utils.isFoldDevice()) {
            mStyleListView.setPadding(0, 0, 0, getResources()
                    .getDimensionPixelOffset(com.miui.aod.R.dimen.style_list_find_more_padding_bottom));
        } else {
            Log.i("AodStyleCategoriesActivity", "Other mode,don't need set StyleListView.setPadding");
        }
        AnalyticManager.getInstance(this).trackAodStylePage();
        // Both secure settings go to the same weak observer, which refreshes only the settings
        // row.
        getContentResolver().
                registerContentObserver(
                        Settings.Secure.getUriFor("doze_always_on"), false, mContentObserver);
        getContentResolver().
                registerContentObserver(
                        Settings.Secure.getUriFor("full_screen_aod_support"), false, mContentObserver);
        AODApplicationReceiver.addAction(this);
        mScreenWidthDp = getResources().getConfiguration().screenWidthDp;
        getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("aod_category_name"), false, mCategoryContentObserver);
        AODApplicationDelegate.addOnWallPaperChangeListener(this);
        
        // Initialize the state
        mIsSuperWallpaperCategory = Utils.isSuperWallpaperCategory(getApplicationContext());
    }

    @Override
    public void onReceiveAction(String action, Intent intent) {
        Log.d("AodStyleCategoriesActivity", "onAction: " + action);
        // Only changes in the linkage style apply state refresh the list; other actions are just
        // logged.
        if ("miui.keyguard.editor.action.LINKAGE_STYLE_APPLY_STATE_CHANGED".equals(action)) {
            refreshLinkageItem();
        }
    }

    @Override
    public void onWallPaperChange() {
        // Wallpaper callbacks can still arrive while the activity is finishing or already
        // destroyed; no view is touched then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        updateTemplateView();
    }

    /**
     * Static and takes any Activity; when the setting returns null the current title stays.
     */
    public static void updateActivityTitle(Activity activity) {
        String title = Utils.getStringFromSettings("aod_settings_category_name");
        if (title != null) {
            activity.setTitle(title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Wide-color support is checked again on each resume before the window's color mode is
        // chosen.
        WideColorGamutManager.INSTANCE.updateSupportWideColor(this);
        WideColorGamutManager.INSTANCE.addColorModeChangeListener(wideColorGamutListener);
        if (WideColorGamutManager.INSTANCE.supportWideColor()) {
            getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
        } else {
            getWindow().setColorMode(ActivityInfo.COLOR_MODE_DEFAULT);
        }
        mIsResume = true;
        // Read again on each resume, so the margins and the header follow a dual-clock change made
        // while the screen was paused.
        mIsDualClock = AODSettings.isDualClock(getApplicationContext());
        updateStyleListViewParam();
        setFindMoreBtn();
        refreshSettingsView();
        refreshLinkageItem();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.cancelSuccessToast();
        mIsResume = false;
    }

    /**
     * Dual clock gets the dual-clock bottom margin and a visible header; otherwise the normal
     * margin and a hidden header.
     */
    private void updateStyleListViewParam() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mStyleListView.getLayoutParams();
        if (mIsDualClock) {
            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(com.miui.aod.R.dimen.style_list_bottom_margin_dual_clock);
            mHeaderLayout.setHeaderViewVisible(true);
        } else {
            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(com.miui.aod.R.dimen.style_list_bottom_margin);
            mHeaderLayout.setHeaderViewVisible(false);
        }
    }

    private void updateTemplateView() {
        // Takes the second attached child view, which is the preview item when the list is at the
        // top; if another holder type sits there, nothing happens.
        View view = mStyleListView.getChildAt(1);
        if (view != null) {
            RecyclerView.ViewHolder viewHolder = mStyleListView.getChildViewHolder(view);
            if (viewHolder instanceof StyleListAdapter.PreviewViewHolder) {
                ((StyleListAdapter.PreviewViewHolder) viewHolder).showClockView();
            }
        }
    }

    private void refreshSettingsView() {
        // Checks only the first attached child, so once the settings row has scrolled out, nothing
        // is refreshed.
        View view = mStyleListView.getChildAt(0);
        if (view instanceof SettingsView) {
            ((SettingsView) view).updateState();
        }
    }

    private void refreshLinkageItem() {
        if (mStyleListView != null
                && mStyleListView.getAdapter() != null
                && ((StyleListAdapter) mStyleListView.getAdapter())
                .getShowType() == 0) {
            // Sends payload 1 for position 1 so the adapter can rebind that item partly; this is
            // done only for show type 0.
            mStyleListView.getAdapter().notifyItemChanged(1, 1);
        }
    }

    private void reLoad() {
        // Each call makes a new view model and adapter; the adapter follows this activity's
        // lifecycle and the view model's updates.
        mStyleListViewModel = StyleListViewModel.newInstance(this.getApplicationContext());
        mStyleListAdapter = StyleListAdapter.newInstance(this);
        mStyleListAdapter.observeLifecycle(this);
        mStyleListViewModel.observe(this, mStyleListAdapter);
        this.mStyleListView.setAdapter(mStyleListAdapter);
    }

    private void handleBanner(Configuration configuration) {
        try {
            // Returns early when the screen layout bits are unchanged; screenLayoutSize is set
            // only at the end, so a call that throws is tried again on the next configuration
            // change.
            if (this.screenLayoutSize == configuration.screenLayout) {
                return;
            }
            ImageView imageView = this.mStyleListView.findViewById(com.miui.aod.R.id.banner_iv);
            View bannerBgView = this.mStyleListView.findViewById(com.miui.aod.R.id.banner_bg_view);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Large screens use the pager banner bitmap, others use the style list banner, both
            // taken from DrawableCache.
            Bitmap bitmap = Utils.inLargeScreen(this) ? DrawableCache.getInstance(this).getBitmap(com.miui.aod.R.drawable.pager_banner_iv, 1) : DrawableCache.getInstance(this).getBitmap(com.miui.aod.R.drawable.style_list_banner_new, 1);
            imageView.setImageBitmap(bitmap);
            if (bitmap != null && bitmap.getWidth() != 0) {
                int sideMargin = getResources().getDimensionPixelSize(com.miui.aod.R.dimen.setting_item_margin);
                layoutParams.width = bannerBgView.getResources().getDisplayMetrics().widthPixels - (2 * sideMargin);
                // Keeps the bitmap's aspect ratio: on a 1080 px wide display with a 40 px side
                // margin the width is 1000, and a 500x200 bitmap gives a height of 1000*200/500 =
                // 400.
                layoutParams.height = (int) ((((float) layoutParams.width) * ((float) bitmap.getHeight())) * 1.0f / ((float) bitmap.getWidth()));
            }
            this.screenLayoutSize = configuration.screenLayout;
        } catch (Exception e) {
            Log.e("AodStyleCategoriesActivity", e.toString());
        }
    }

    /**
     * The bottom margin is the navigation bar height plus the gesture-mode or button-mode
     * dimension, so the button sits above the navigation area.
     */
    private void setFindMoreBtn() {
        if (mFindMoreBtn != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFindMoreBtn.getLayoutParams();
            int navigationBarHeight = Utils.getNavigationBarHeight(this);
            if (Utils.isFullScreenGestureNavigationMode(getApplicationContext())) {
                lp.bottomMargin = navigationBarHeight + getResources().getDimensionPixelOffset(com.miui.aod.R.dimen.find_more_btn_margin_bottom_gesture);
            } else {
                lp.bottomMargin = navigationBarHeight + getResources().getDimensionPixelOffset(com.miui.aod.R.dimen.find_more_btn_margin_bottom);
            }
            mFindMoreBtn.setLayoutParams(lp);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.cancelSuccessToast();
        // Undoes each registration made in onCreate and onResume, and clears the cached color
        // picker data.
        getContentResolver().unregisterContentObserver(mContentObserver);
        mContentObserver = null;
        AODApplicationReceiver.removeAction(this);
        ColorPickerCache.INSTANCE.cacheMyColorData(null);
        getContentResolver().unregisterContentObserver(mCategoryContentObserver);
        mCategoryContentObserver = null;
        AODApplicationDelegate.removeOnWallPaperChangeListener(this);
        WideColorGamutManager.INSTANCE.unregisterObservers(this);
        WideColorGamutManager.INSTANCE.removeColorModeChangeListener(wideColorGamutListener);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (Utils.isPadDevice()) {
            return;
        }
        // A change in width rebuilds the view model and adapter; otherwise only the linkage item
        // is refreshed, and the banner is checked in both cases.
        if (mScreenWidthDp != configuration.screenWidthDp) {
            mScreenWidthDp = configuration.screenWidthDp;
            reLoad();
            this.handleBanner(configuration);
        } else {
            refreshLinkageItem();
            this.handleBanner(configuration);
        }
    }

    @Override
    protected void onTimeTick() {
        // On each tick, every attached child that implements ITimeUpdate gets the time in the
        // current 12 or 24 hour format.
        int childCount = mStyleListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = mStyleListView.getChildAt(i);
            if (childAt instanceof ITimeUpdate) {
                ((ITimeUpdate) childAt).handleUpdateTime(
                        DateFormat.is24HourFormat(getApplicationContext()));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStyleListTypeEvent(StyleListViewModel.StyleListType type) {
        // MyStyleListType opens the history list, ButtonType opens the theme home with false, and
        // other types are ignored.
        if (type instanceof MyStyleListType) {
            startActivity(new Intent(AodStyleCategoriesActivity.this, HistoryListActivity.class));
        } else if (type instanceof StyleListViewModel.ButtonType) {
            ThemeUtils.startThemeHome(this, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickEvent(StyleCategoryAdapter.ClickEvent event) {
        StyleInfo styleInfo = event.mData;
        // A click event with no style data opens the theme home with true instead of the selection
        // screen.
        if (styleInfo == null) {
            ThemeUtils.startThemeHome(this, true);
        } else {
            // The SafeRunnable lets the selection screen call back without holding a strong
            // reference to this activity.
            AodStyleSelectActivity.start(this, styleInfo,
                    event.mType, event.mView, new SafeRunnable(this));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickEvent(OnLineStyleAdapter.ClickEvent event) {
        Bundle bundle = new Bundle();
        // Full detail data is sent as JSON under aod_detail; otherwise the subject uuid, track id
        // and title are sent. With neither, the event is logged and dropped, and the last argument
        // says whether full detail was sent.
        if (event.mData != null) {
            bundle.putString("aod_detail", new Gson().toJson(event.mData));
        } else if (event.mAodBean != null) {
            bundle.putString("subject_uuid", event.mAodBean.getSubjectUuid());
            bundle.putString("track_id", event.mAodBean.getTrackId());
            bundle.putString("title", event.mAodBean.getTitle());
        } else {
            Log.e("AodStyleCategoriesActivity", "onClickEvent startThemeDetail fail illegal bundle parameters");
            return;
        }
        ThemeUtils.startThemeDetail(this.getApplicationContext(), bundle, event.mData != null);
    }

    private void handleClickEventToSelect() {
        // Both flags must hold; the category flag is cleared at once, so one category change leads
        // to at most one scheduled load.
        if (mIsResume && mIsCategoryChanged) {
            mStyleListViewModel.scheduleLoadData();
            mIsCategoryChanged = false;
        }
    }

    @Override
    protected boolean needHandleUpdateTime() {
        return true;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * Gives every item 12 dp of space below it and the first item a top offset of 0.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int mBottomSpace = Utils.dp2Px(12);
        private final int mTopSpace = Utils.dp2Px(0);

        SpacesItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect rect, View view, androidx.recyclerview.widget.RecyclerView parent,
                androidx.recyclerview.widget.RecyclerView.State state) {
            if (parent.getChildLayoutPosition(view) == 0) {
                rect.top = mTopSpace;
            }
            rect.bottom = mBottomSpace;
        }
    }

    private static class SafeRunnable implements Runnable {
        /**
         * Weak, so a callback still held by another screen does not keep a finished activity
         * alive.
         */
        private final WeakReference activityRef;

        SafeRunnable(AodStyleCategoriesActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        public void run() {
            AodStyleCategoriesActivity activity = (AodStyleCategoriesActivity) this.activityRef.get();
            // Does nothing once the activity has been collected or is finishing.
            if (activity != null && !activity.isFinishing()) {
                activity.handleClickEventToSelect();
            }
        }
    }

    private static class InnerContentObserver extends ContentObserver {
        /**
         * Set only by the activity constructor after it chains to the handler constructor; the
         * handler-only constructor leaves it null.
         */
        private WeakReference mRef;

        public InnerContentObserver(AodStyleCategoriesActivity activity) {
            this(new Handler(Looper.getMainLooper()));
            mRef = new WeakReference(activity);
        }

        public InnerContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            AodStyleCategoriesActivity aodStyleCategoriesActivity = (AodStyleCategoriesActivity) mRef.get();
            if (aodStyleCategoriesActivity == null) {
                return;
            }
            if (uri == null) {
                return;
            }
            Uri showTimeUri = Settings.Secure.getUriFor("full_screen_aod_support");
            Uri alwaysOnUri = Settings.Secure.getUriFor("doze_always_on");

            // Only the full-screen AOD and always-on URIs refresh the settings row; any other URI
            // is ignored.
            if (uri.equals(showTimeUri) || uri.equals(alwaysOnUri)) {
                aodStyleCategoriesActivity.refreshSettingsView();
            }
        }
    }
}
