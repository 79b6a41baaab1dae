/*
 * Hosts the selection and preview screen for a single style. It is started through the static
 * start methods, which send the style's category name and its Gson JSON in the intent.
 * BaseStyleSelectPresenterFactory builds a presenter from that intent; the presenter is bound to
 * the lifecycle and inflates its own view into the container. EventBus events close the screen
 * (with or without an OK result) or toggle the system bars during preview. For the super wallpaper
 * categories the activity switches theme, connects to the live wallpaper around window attach and
 * detach, and fades a preview overlay. Photo album results are fanned out to registered listeners,
 * and a static zone map is reset on create and on stop.
 */
package com.miui.aod.settings;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.gson.Gson;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.analy.AnalyticManager;
import com.miui.aod.common.BaseActivity;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.ApplyInstanceStyleSelectPresenter;
import com.miui.aod.components.BaseStyleSelectPresenter;
import com.miui.aod.components.BaseStyleSelectPresenterFactory;
import com.miui.aod.components.view.BaseStyleSelectView;
import com.miui.aod.superwallpaper.WallpaperConnectionUtils;
import com.miui.aod.theme.MamlViewContainer;
import com.miui.aod.util.BitmapUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import miuix.appcompat.app.AppCompatActivity;
import miuix.transition.ActivityOptionsHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AodStyleSelectActivity extends BaseActivity {
    /**
     * Static main-looper handler shared by every instance. It is passed to the scale-up
     * transition, and onDestroy removes every callback and message queued on it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Static map created only by initZoneMap; otherwise it is null. clearZoneMap empties it and
     * sets it to null, so callers of getZoneMap must handle null.
     */
    private static ConcurrentHashMap mZoneMap;
    private final List mPhotoAlbumPickerListeners = new ArrayList();
    private WallpaperConnectionUtils mWallpaperConnectionUtils;
    private boolean mNeedShowWallpaper = false;
    /**
     * Set when the presenter is an ApplyInstanceStyleSelectPresenter; onPause then finishes the
     * screen on any pause.
     */
    private boolean mNeedFinishOnPause = false;
    private BaseStyleSelectPresenter mStyleSelectPresenter = null;
    // original configuration
    private final Configuration mConfiguration = new Configuration();

    /**
     * Receives the result of picking an image from the photo album.
     */
    public interface PhotoAlbumPickerListener {
        default void onImageSelectCancel() {
        }

        void onImageSelected(String imgPath);
    }

    /**
     * Activity open start.
     */
    public static void start(AppCompatActivity activity, StyleInfo style, String fromPage,
                             WeakReference viewWeakReference) {
        start(activity, style, fromPage, viewWeakReference, null);
    }

    /**
     * When a real style info exists, its name and JSON are sent instead of the wrapper's. An empty
     * or null fromPage is sent as "default". The scale-up animation is used only with a view
     * reference, on a non-fold device, and when the helper supports it. The start rectangle is
     * shifted up and left by the margin: a view at (100, 400) with a margin of 20 starts at (80,
     * 380). Every branch uses request code 4626, and the click is tracked after launch.
     */
    public static void start(AppCompatActivity activity, StyleInfo style, String fromPage,
                             WeakReference viewWeakReference, Runnable runnable) {
        Gson gson = new Gson();
        Intent intent = new Intent(activity, AodStyleSelectActivity.class);
        if(style.getRealStyleInfo() != null) {
            intent.putExtra("category", style.getRealStyleInfo().getName());
            intent.putExtra("param", gson.toJson(style.getRealStyleInfo()));
        } else {
            intent.putExtra("category", style.getName());
            intent.putExtra("param", gson.toJson(style));
        }
        if (!TextUtils.isEmpty(fromPage)) {
            intent.putExtra("key_page_from", fromPage);
        } else {
            intent.putExtra("key_page_from", "default");
        }
        intent.putExtra("sourceType", 1);
        if (viewWeakReference != null && !Utils.isFoldDevice()
                && ActivityOptionsHelper.isSupportScaleUpDown()) {
            int [] location = new int[2];
            ((View)viewWeakReference.get()).getLocationOnScreen(location);
            int height = (int)activity.getResources().getDimension(R.dimen.style_select_transition_height);
            int marginTop = (int)activity.getResources().getDimension(R.dimen.style_select_transition_margin);
            // A view bitmap of the transition height is tried first; if that yields null, the
            // helper takes a snapshot of the view instead.
            Bitmap bitmap = BitmapUtils.getBitmapFromView(((View)viewWeakReference.get()), height);
            if (bitmap == null) {
                bitmap = ActivityOptionsHelper.captureSnapshot(((View)viewWeakReference.get()));
            }
            ActivityOptions transitionOptions = ActivityOptionsHelper.makeScaleUpAnim(
                ((View)viewWeakReference.get()), bitmap, location[0] - marginTop,
                    location[1] - marginTop, height, Color.BLACK, 1f, handler, null, runnable, null,
                    null, 0x67);
            if (transitionOptions != null) {
                activity.startActivityForResult(intent, 4626, transitionOptions.toBundle());
            } else {
                activity.startActivityForResult(intent, 4626);
            }
        } else {
            activity.startActivityForResult(intent, 4626);
        }
        AnalyticManager.getInstance(activity.getApplicationContext()).
                trackAodStyleClickAction(style);
    }

    /**
     * Passes no view reference, so this overload always launches without the scale-up animation.
     */
    public static void start(AppCompatActivity activity, StyleInfo style, String fromPage) {
        start(activity, style, fromPage, null);
    }

    /**
     * Shows or hides the status and navigation bars together, through the insets controller from
     * BaseActivity.
     */
    private void setSystemUIVisible(boolean isVisible) {

        if (isVisible) {
            mWindowInsetsController.show(WindowInsetsCompat.Type.statusBars());
            mWindowInsetsController.show(WindowInsetsCompat.Type.navigationBars());
        } else {
            mWindowInsetsController.hide(WindowInsetsCompat.Type.statusBars());
            mWindowInsetsController.hide(WindowInsetsCompat.Type.navigationBars());
        }
    }

    /**
     * Listener method to apply style.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyStyleEvent(BaseStyleSelectPresenter.ApplyStyleEvent event) {
        // The OK result reaches the caller's onActivityResult for request 4626; the exit event
        // below finishes with the default canceled result.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyStyleEvent(BaseStyleSelectView.ExitSelectViewEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreviewStateEvent(BaseStyleSelectView.PreviewStateEvent event) {
        // Entering preview hides the system bars, and leaving preview shows them again.
        setSystemUIVisible(!event.mIsPreview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AodStyleCategoriesActivity.updateActivityTitle(this);
        // The presenter is built before super.onCreate because its category decides the theme, and
        // setTheme has to be called before the content view is created.
        mStyleSelectPresenter = BaseStyleSelectPresenterFactory.
                createStyleSelectPresenter(this, getIntent());
        if (mStyleSelectPresenter != null) {
            mNeedShowWallpaper = "super_wallpaper".equals(mStyleSelectPresenter.getStyleCategory()) ||
                    "blank_super_wallpaper".equals(mStyleSelectPresenter.getStyleCategory());
            if (mNeedShowWallpaper) {
                setTheme(R.style.AodSuperWallpaperTheme);
            }
            if (mStyleSelectPresenter instanceof ApplyInstanceStyleSelectPresenter) {
                mNeedFinishOnPause = true;
            }
        }
        super.onCreate(savedInstanceState);
        // The wallpaper connection exists only when the category needs a wallpaper and the current
        // wallpaper is a super wallpaper. Otherwise the field stays null and every later wallpaper
        // call is skipped.
        if (mNeedShowWallpaper && Utils.isWallPaperSuperWallpaper()) {
            mWallpaperConnectionUtils = new WallpaperConnectionUtils(this);
        }

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.activity_aod_style_select);

        ImageView backButton = findViewById(R.id.style_select_back);
        backButton.setOnClickListener(v -> finish());
        backButton.setContentDescription(getResources().getString(R.string.back_description));

        if (mStyleSelectPresenter != null) {
            // Binding the presenter to the lifecycle lets it follow the activity's lifecycle
            // events. Its view is inflated into the container before initViewInfo receives the
            // saved state.
            getLifecycle().addObserver(mStyleSelectPresenter);
            BaseStyleSelectView view = mStyleSelectPresenter.getView();
            if (view != null) {
                view.setPresenter(mStyleSelectPresenter);
                view.inflate((ViewGroup) findViewById(R.id.style_select_container));
            }
            mStyleSelectPresenter.initViewInfo(savedInstanceState);
        }

        if (mNeedShowWallpaper) {
            if (mWallpaperConnectionUtils != null) {
                TextView securityTitle = findViewById(R.id.super_wallpaper_title);
                securityTitle.setText(mWallpaperConnectionUtils.getWallpaperTitle());
            }
        }
        AnalyticManager.getInstance(this).
                trackAodSelectStylePage(getIntent().getStringExtra("key_page_from"));

        // Removes any zone map left over from an earlier screen before this one runs.
        clearZoneMap();
        mConfiguration.updateFrom(getApplicationContext().getResources().getConfiguration());

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.style_select_root), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
            // Navigation bar insets become padding on the root view. The insets are returned
            // unconsumed, so child views still receive them.
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mStyleSelectPresenter != null) {
            mStyleSelectPresenter.onSaveInstanceState(outState);
        }
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }
	
    @Override
    protected void onDestroy() {
        // The MAML view is released only if this layout contains it; otherwise findViewById
        // returns null.
        MamlViewContainer zenMamlView = findViewById(R.id.aod_maml);
        if (mStyleSelectPresenter != null) {
            getLifecycle().removeObserver(mStyleSelectPresenter);
        }
        if (zenMamlView != null) {
            zenMamlView.release();
        }
        if (mWallpaperConnectionUtils != null) {
            mWallpaperConnectionUtils.wallpaperDisconnect();
            mWallpaperConnectionUtils = null;
        }
        // Cleared before super.onDestroy. This also drops any pending transition callbacks posted
        // to the shared handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int configChanged = this.mConfiguration.updateFrom(newConfig);
        // True when the smallest screen width differs from the previous configuration. On fold
        // devices this refreshes the preview's style info.
        boolean smallestScreenWidth = (configChanged & ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE) != 0;
        if (Utils.isFoldDevice() && smallestScreenWidth) {
            BaseStyleSelectView view = mStyleSelectPresenter.getView();
            view.updateStyleInfoForPreview();
        }
    }

    /**
     * A set interface for {@link PhotoAlbumPickerListener} to notify
     * photo album selecting result to a presenter.
     */
    public void addPhotoAlbumPicker(PhotoAlbumPickerListener picker) {
        mPhotoAlbumPickerListeners.add(picker);
    }

    /**
     * Notify all {@link PhotoAlbumPickerListener} clients the photo picker result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries photo album picks. Each registered listener receives the resolved
        // file path on RESULT_OK, and a cancel call for any other result.
        if (requestCode == 1) {
            for (PhotoAlbumPickerListener listener : (List<PhotoAlbumPickerListener>) this.mPhotoAlbumPickerListeners) {
                if (resultCode == Activity.RESULT_OK) {
                    String path = Utils.getRealPathFromUri(getApplicationContext(), data.getData());
                    listener.onImageSelected(path);
                } else {
                    listener.onImageSelectCancel();
                }
            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (mNeedShowWallpaper) {
            // The overlay fades out after a delay, so the wallpaper engine made visible below has
            // time to draw.
            enterOrExitSuperPreview(true);
        }
        if (mWallpaperConnectionUtils != null) {
            mWallpaperConnectionUtils.setEngineVisibility(true);
        }
    }

    @Override
    protected void onPause() {
        if (mNeedShowWallpaper) {
            // The overlay is made opaque again before the wallpaper engine is hidden, so the
            // preview area is covered while paused.
            enterOrExitSuperPreview(false);
        }
        super.onPause();
        if (mWallpaperConnectionUtils != null) {
            mWallpaperConnectionUtils.setEngineVisibility(false);
        }
        // Screens that apply a style instance do not survive leaving the foreground.
        if (mNeedFinishOnPause) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        clearZoneMap();
    }

    private void enterOrExitSuperPreview(boolean isEnter) {
        View previewView = this.findViewById(R.id.super_preview_view);
        if(isEnter) {
            // A new Handler on the calling thread's looper runs the fade to transparent 800 ms
            // later. Exiting sets the overlay opaque immediately.
            new Handler().postDelayed(() -> previewView.setAlpha(0f), 800);
        } else {
            previewView.setAlpha(1f);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posting to the decor view makes the connection happen after the current attach pass;
        // onDetachedFromWindow and onDestroy disconnect it again.
        getWindow().getDecorView().post(() -> {
            if (mWallpaperConnectionUtils != null) {
                mWallpaperConnectionUtils.wallpaperConnect();
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mWallpaperConnectionUtils != null) {
            mWallpaperConnectionUtils.wallpaperDisconnect();
        }
    }

    public static void initZoneMap() {
        // Replaces any existing map with a new empty one.
        mZoneMap = new ConcurrentHashMap();
    }

    public static ConcurrentHashMap getZoneMap() {
        return mZoneMap;
    }

    /**
     * Does nothing when no map exists, so calling it repeatedly from onCreate and onStop is
     * harmless.
     */
    public static void clearZoneMap() {
        if(mZoneMap != null) {
            mZoneMap.clear();
            mZoneMap = null;
        }
    }
}
