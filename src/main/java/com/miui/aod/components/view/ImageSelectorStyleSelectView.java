/*
 * Runs the settings panel for the image-based clock style. It inflates pickers for the clock
 * color, the background and the extra-info display, links the preview clock's image loading to a
 * crop fragment, and turns the crop into saved style parameters. Picking an album image stores its
 * URI and asks the clock view to load it. A successful bitmap load adds the crop fragment to the
 * bottom panel and gives it the bitmap with either a stored matrix or the editor's current one.
 * Applying while cropping goes through an export dialog (doExport, then onExported);
 * applyStyleAsync instead clips and saves on a background thread, and each matrix save or restore
 * is passed the content container's window location.
 */
package com.miui.aod.components.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.miui.aod.AODApplication;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.CategoryFactory;
import com.miui.aod.category.ImageSelectorCategoryInfo;
import com.miui.aod.common.BackgroundThread;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.DrawableData;
import com.miui.aod.components.photo.Edit.Crop;
import com.miui.aod.components.widget.ColorSelectView;
import com.miui.aod.components.widget.ImageSelectView;
import com.miui.aod.db.HistoryProviderHelper;
import com.miui.aod.resource.AodDrawables;
import com.miui.aod.settings.AodStyleSelectActivity;
import com.miui.aod.settings.RouterActivity;
import com.miui.aod.util.AodUtils;
import com.miui.aod.widget.IAodClock;
import com.miui.aod.widget.ImageSelectorClock;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the crop fragment's canvas-bound provider and tab handler, and as the export dialog's
 * callbacks, so all three call back into this view.
 */
public class ImageSelectorStyleSelectView extends BaseStyleSelectView
        implements CropFragment.ICropCanvasBoundInitListener, Crop.IOnTabListener, ExportFragment.Callbacks {

    private static final String TAG = "PureColorAndImageStyleS";

    private FragmentManager mFragmentManager;
    private CropFragment mCropFragment;
    private ImageSelectorCategoryInfo mImageSelectorCategoryInfo;

    private ColorSelectView mColorSelectView;
    private ImageSelectView mBackgroundSelectView;
    private TextView mBgSelectTitleTv;
    private RadioGroup mImageSelectRG;
    private ImageSelectorClock mImageSelectorClock;

    /**
     * Last vertical translation passed to onPreViewTranslateY, kept so that only the change since
     * the previous call is forwarded to the crop canvas.
     */
    private float mTransY;

    public ImageSelectorStyleSelectView(Context context) {
        super(context);
        // The fragment manager and crop fragment are created only for a FragmentActivity host;
        // otherwise both stay null, and applyStyle and the image-load callback test
        // mFragmentManager before taking the crop path.
        if (context instanceof FragmentActivity) {
            mFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();

            mCropFragment = new CropFragment();
            mCropFragment.setICropCanvasBoundInitListener(this);
            mCropFragment.setIOnTabListener(this);
        }
    }

    @Override
    public void inflateStyleSelectPanelView(ViewGroup container) {
        // Preview clicks and applying stay off until an image loads; onSucceed is what enables the
        // apply button again.
        mAodContainerContainer.setClickable(false);
        mApplyButton.setEnabled(false);
        ViewGroup.LayoutParams lp = mPreview.getLayoutParams();
        ((ViewGroup.MarginLayoutParams)lp).topMargin = getDimensionPixelSize(R.dimen.aod_preview_magin_top);

        mLayoutInflater.inflate(R.layout.imageselector_panel_content, container, true);
        mColorSelectView = mRootView.findViewById(R.id.clock_color_select);
        mColorSelectView.setOnItemClickListener(this::onColorSelect);
        mBackgroundSelectView = mRootView.findViewById(R.id.imageselect_bg_image_select);
        mBackgroundSelectView.setOnItemClickListener(this::onBackgroundSelect);

        mBgSelectTitleTv = mRootView.findViewById(R.id.bg_image_select_title);

        mImageSelectRG = mRootView.findViewById(R.id.imageselect_rg);
        // Maps the checked radio button to the extra-info show style on the category info: 1 for
        // lunar sling, 2 for lunar, 0 for none; initStyleInfoSelectedInner maps these values back
        // to buttons.
        mImageSelectRG.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.imageselect_rb_lunar_sling) {
                mImageSelectorCategoryInfo.setExtraInfoShowStyle(1);
                enableLunarSlingBtn(true);
            } else if (checkedId == R.id.imageselect_rb_lunar) {
                mImageSelectorCategoryInfo.setExtraInfoShowStyle(2);
                enableLunarSlingBtn(true);
            } else if (checkedId == R.id.imageselect_rb_none) {
                mImageSelectorCategoryInfo.setExtraInfoShowStyle(0);
                enableLunarSlingBtn(false);
            }
            // The clock may not have been built yet when check() fires this listener, so the
            // position refresh is guarded.
            if (mImageSelectorClock != null && mImageSelectorClock.getView() != null) {
                mImageSelectorClock.getView().updatePosition();
            }

        });

        // workaround to relayout selectRadioBtn
        mImageSelectRG.post(() -> {
            // Runs after layout so that getLineCount reflects the measured text; if any one of the
            // three buttons wraps to a second line, the group's height becomes MATCH_PARENT.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageSelectRG.getLayoutParams();
            RadioButton lunarSlingButton = mImageSelectRG.findViewById(R.id.imageselect_rb_lunar_sling);
            RadioButton lunarButton = mImageSelectRG.findViewById(R.id.imageselect_rb_lunar);
            RadioButton noneButton = mImageSelectRG.findViewById(R.id.imageselect_rb_none);
            if (lunarSlingButton.getLineCount() > 1 ||
                    lunarButton.getLineCount() > 1 ||
                    noneButton.getLineCount() > 1) {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mImageSelectRG.setLayoutParams(layoutParams);
            }
        });
        initAnchorView(R.id.imageselect_anchor, Gravity.CENTER_HORIZONTAL, 0);
    }

    @Override
    public void showPreviewMode(boolean show) {
        super.showPreviewMode(show);
        mImageSelectorClock.getView().enterPreviewMode(show);
    }

    @Override
    @Deprecated
    public IAodClock updateStyleInfoForPreview() {
        // The base class builds the preview clock; only an ImageSelectorClock gets the crop and
        // picker wiring below, and any other clock is returned unchanged.
        IAodClock iAodClock = super.updateStyleInfoForPreview();
        if (!(iAodClock instanceof ImageSelectorClock)) {
            return iAodClock;
        }
        mImageSelectorClock = (ImageSelectorClock) iAodClock;

        // Each relayout of the clock view recomputes the canvas bound from the image container's
        // window position and pushes it to the crop fragment.
        mImageSelectorClock.getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                RectF canvasBound = initCanvasBound();
                mCropFragment.translateCanvasBounds(canvasBound);
            }
        });

        mImageSelectorClock.getView().setImageLoadListener(new ImageSelectorShowerView.ImageLoadListener() {
            @Override
            public void onSucceed(Drawable drawable, boolean isInThumbnail) {
                mApplyButton.setEnabled(true);
                if (mFragmentManager != null) {
                    // Only a bitmap can be cropped: a BitmapDrawable shows the crop panel, and any
                    // other drawable removes it.
                    if (drawable instanceof BitmapDrawable) {
                        // The isAdded check stops the same fragment from being added twice on
                        // repeated loads; commitAllowingStateLoss lets the change commit even
                        // after the activity has saved its state.
                        if (!mCropFragment.isAdded()) {
                            // Show cropPanel
                            mFragmentManager.beginTransaction().add(R.id.bottom_panel,
                                    mCropFragment).commitAllowingStateLoss();
                        }

                        // Filled in by the posted lambda just before the runnable reads it, so the
                        // stored matrix is restored against the container's current window
                        // position.
                        final int[] location = new int[2];
                        Runnable runnable = () -> {
                            // The fragment may have been removed, or the info not yet set, by the
                            // time this runs, so it returns without touching the crop.
                            if (mImageSelectorCategoryInfo == null || mCropFragment == null
                                    || !mCropFragment.isAdded()) {
                                return;
                            }
                            Matrix matrix = mImageSelectorCategoryInfo.getMatrixFromValues(
                                    mContext, location);

                            // For a thumbnail, a copy of the editor's current bitmap-to-canvas
                            // matrix is handed back so the on-screen placement is kept; otherwise
                            // the matrix rebuilt from the stored values is used.
                            mCropFragment.setBitmap(((BitmapDrawable) drawable).getBitmap(),
                                    isInThumbnail
                                            ? new Matrix(
                                                    mCropFragment.mEditorView.mBitmapToCanvas)
                                            : matrix);
                        };

                        final View content_container = mRootView.findViewById(R.id.content_container);
                        // Posting defers the location read until the container is laid out;
                        // without a container the runnable runs at once and location stays {0, 0}.
                        if (content_container != null) {
                            content_container.post(() -> {
                                content_container.getLocationInWindow(location);
                                runnable.run();
                            });
                        } else {
                            runnable.run();
                        }

                    } else {
                        // hide cropPanel
                        mFragmentManager.beginTransaction()
                                .remove(mCropFragment)
                                .commitAllowingStateLoss();
                    }
                }
            }

            @Override
            public void onFail() {
                // A failed load disables applying and clears the crop canvas.
                mApplyButton.setEnabled(false);
                mCropFragment.setBitmap(null, null);
            }
        });

        ((AodStyleSelectActivity) mContext).addPhotoAlbumPicker(
                new AodStyleSelectActivity.PhotoAlbumPickerListener() {
                    @Override
                    public void onImageSelected(String cropper_url) {
                        // A new pick resets state first: apply stays disabled and the crop canvas
                        // stays empty until the new image loads and onSucceed runs.
                        mApplyButton.setEnabled(false);
                        mCropFragment.setBitmap(null, null);
                        // The URI is stored before the null check, so a failed pick leaves the
                        // stored URI null.
                        mImageSelectorCategoryInfo.setUriString(cropper_url);
                        if (cropper_url == null) {
                            Log.wtf(TAG, "error acquire imageUrl");
                            return;
                        }

                        int[] location = null;
                        final View content_container = mRootView.findViewById(R.id.content_container);
                        if (content_container != null) {
                            location = new int[2];
                            content_container.getLocationInWindow(location);
                        }

                        // Stores null matrix values for the new image together with the container
                        // location, which is null when the container is absent.
                        mImageSelectorCategoryInfo.setMatrixValues(null, mContext, location);

                        ((ImageSelectorClock)iAodClock).getView().onImageSelected(cropper_url);
                    }

                    @Override
                    public void onImageSelectCancel() {
                        // A cancel with no image chosen yet posts an ExitSelectViewEvent on the
                        // default EventBus; if an image already exists, the cancel does nothing.
                        if (mImageSelectorCategoryInfo.getUriString() == null) {
                            EventBus.getDefault().post(new ExitSelectViewEvent());
                        }
                    }
                });
        return mImageSelectorClock;
    }

    private void onColorSelect(int position, DrawableData drawableData) {
        // An empty name or the current color is ignored; otherwise only the clock mask and
        // gradient layer are updated, with no rebuild of the whole preview.
        String originColorName = mStyleInfo.getColorName();
        if (TextUtils.isEmpty(drawableData.mName) || drawableData.mName.equals(originColorName)) {
            return;
        }

        Log.i(TAG, "onColorSelect: " + drawableData.mName);
        mStyleInfo.setColorName(drawableData.mName);
        mImageSelectorClock.setClockMask(mStyleInfo.getClockColor(), mStyleInfo.getClockMask());
        mImageSelectorClock.getView().mGradientLayout.invalidate();
    }

    private void onBackgroundSelect(int position, DrawableData drawableData) {
        // Backgrounds are compared by resource id; a change stores the name and rebuilds the
        // preview clock through updateStyleInfoForPreview.
        if (mStyleInfo.getClockBgResID() == drawableData.mResId) {
            return;
        }

        Log.i(TAG, "onBackgroundSelect: " + drawableData.mName);
        mStyleInfo.setClockBgName(drawableData.mName);

        this.updateStyleInfoForPreview();
    }

    @Override
    protected void initStyleInfoSelectedInner(StyleInfo styleInfo) {
        // Only image-selector style infos are handled; any other type leaves the panel as it is.
        if (!(styleInfo instanceof ImageSelectorCategoryInfo)) {
            return;
        }
        mImageSelectorCategoryInfo = ((ImageSelectorCategoryInfo) styleInfo);

        // Init ColorSelectView
        if (mColorSelectView != null) {
            List<DrawableData> list = AodDrawables.getPureDrawables();
            mColorSelectView.setDrawableData(list);

            int colorItemCurrent = findDrawableById(list, styleInfo.getColorName());
            // An unknown color name gives -1, which is clamped to 0, so the first color is
            // selected.
            mColorSelectView.setItemSelected(Math.max(colorItemCurrent, 0));
            mColorSelectView.smoothScrollToPosition(mColorSelectView.getSelection());
        }

        // Init BackgroundSelectView
        if (mBackgroundSelectView != null) {
            List<DrawableData> rawDrawables = AodDrawables.getDrawableListByCateName(mCateNameSelected);
            // Background choices are narrowed to the style's cluster; a null or empty result hides
            // both the title and the picker.
            List<DrawableData> sublist = AodUtils.getClusterData(rawDrawables, styleInfo.getBgCluster());
            mBackgroundSelectView.setDrawableData(sublist);
            if (sublist == null || sublist.size() == 0) {
                mBgSelectTitleTv.setVisibility(View.GONE);
                mBackgroundSelectView.setVisibility(View.GONE);
            }

            int bgItemCurrent = findDrawableById(sublist, styleInfo.getClockBgName());
            mBackgroundSelectView.setItemSelected(bgItemCurrent);
            mBackgroundSelectView.smoothScrollToPosition(mBackgroundSelectView.getSelection());
        }

        //Init ImageSelectView
        switch (mImageSelectorCategoryInfo.getExtraInfoShowStyle()) {
            case 0:
                mImageSelectRG.check(R.id.imageselect_rb_none);
                break;
            case 2:
                mImageSelectRG.check(R.id.imageselect_rb_lunar);
                break;
            case 1:
                mImageSelectRG.check(R.id.imageselect_rb_lunar_sling);
                break;
            // Any value other than 0, 1 or 2 falls back to lunar, the same as 2.
            default:
                mImageSelectRG.check(R.id.imageselect_rb_lunar);
                break;
        }
    }

    /**
     * Linear search on mName that returns the first matching index, or -1 for a null list or no
     * match; a null id also gives -1, because equals(null) is false.
     */
    private int findDrawableById(List<DrawableData> drawableDataList, String id) {
        if (drawableDataList == null) {
            return -1;
        }
        int size = drawableDataList.size();
        for (int i = 0; i < size; i++) {
            if (drawableDataList.get(i).mName.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onPreViewTranslateY(float y) {
        // Forwards only the change in translation: calls with 10 and then 25 move the crop bound
        // by 10 and then by 15.
        float dy = y - mTransY;
        mTransY = y;
        if (mCropFragment != null && mCropFragment.isAdded()) {
            mCropFragment.CanvasBoundTranslate(dy);
        }
    }

    @Override
    public RectF initCanvasBound() {
        int[] location = new int[2];
        mImageSelectorClock.getView().mImageShowerContainer.getLocationInWindow(location);
        int locationY = location[1];
        return new RectF(location[0], locationY, location[0] + getDimensionPixelSize(R.dimen.mi_preview_width),
                locationY + getDimensionPixelSize(R.dimen.mi_preview_height));
    }

    private int getDimensionPixelSize(int dimenResId) {
        return mContext.getResources().getDimensionPixelSize(dimenResId);
    }

    @Override
    public void applyStyle() {
        // While the crop panel is showing, applying goes through the export dialog, which calls
        // doExport and then onExported; without cropping, the cropped URI is cleared and the base
        // apply runs directly.
        if (mFragmentManager != null && mCropFragment.isAdded()) {
            ExportFragment exportFragment = new ExportFragment();
            exportFragment.setCallbacks(this);
            exportFragment.show(mFragmentManager, "export_dialog");
        } else {
            mImageSelectorCategoryInfo.setCroppedUriString(null);
            super.applyStyle();
        }
    }

    @Override
    public void onTab(boolean withAction) {
        if (withAction) {
            if (mPreviewMode) {
                // quit preview mode and allow cropping again
                showPreviewMode(!mPreviewMode);
                mCropFragment.mEditorView.setCropable(true);
            } else {
                selectPicture();
            }
        } else {
            boolean pre = mPreviewMode;
            if (pre) {
                // quit preview mode, cropping is allowed again
                mCropFragment.mEditorView.setCropable(true);
            } else {
                // enter preview, disable dragging/rotating the picture
                mCropFragment.mEditorView.setCropable(false);
            }
            showPreviewMode(!pre);
        }
    }

    private void selectPicture() {
        Utils.selectPicture(mContext);
    }

    @Override
    public boolean doExport() {
        try {
            // save the transform info of bitmap so we can restore by them
            File cropFile = mCropFragment.clip();
            if (cropFile != null && cropFile.exists()) {
                String path = cropFile.getAbsolutePath();

                // The nine values of the 3x3 bitmap-to-canvas matrix, which setMatrixValues stores
                // so that the placement can be rebuilt later.
                float[] values = new float[9];
                mCropFragment.mEditorView.mBitmapToCanvas.getValues(values);

                int[] location = null;
                final View content_container = mRootView.findViewById(R.id.content_container);
                if (content_container != null) {
                    location = new int[2];
                    content_container.getLocationInWindow(location);
                }

                mImageSelectorCategoryInfo.setMatrixValues(values, mContext, location);
                mImageSelectorCategoryInfo.setCroppedUriString(path);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "error...", e);
        }
        return false;
    }

    public void applyStyleAsync() {
        // The current style is serialized before clipping, so the background task rebuilds its own
        // info object from this JSON and does not touch the live one.
        String originParam = new Gson().toJson(mImageSelectorCategoryInfo);
        EditorView editorView = mCropFragment.mEditorView;
        if (editorView == null) {
            Log.e(TAG, "applyStyleAsync: mCropFragment.mEditorView == null");
            return;
        }
        EditorView.ImageClipTask imageClipTask = editorView
                .createClipTask(mContext);
        // The container location is read here, before posting, so the background task gets it as
        // plain values.
        int[] location = null;
        final View content_container = mRootView.findViewById(R.id.content_container);
        if (content_container != null) {
            location = new int[2];
            content_container.getLocationInWindow(location);
        }
        // The clip and save run on the shared background handler, not on the calling thread.
        BackgroundThread.getHandler().post(new AsyncApplyTask(mContext, mCateNameSelected, originParam, imageClipTask, location));
    }

    @Override
    public void onExported(boolean isSuccess) {
        super.applyStyle();
    }

    @Override
    public void onCancelled(boolean byUser) {

    }

    /**
     * Background job: it runs the clip, rebuilds the style from JSON and, only if the clip output
     * exists, stores the matrix and path, saves the style as the in-use category, clears the super
     * wallpaper flag, tries to enable AOD and records a history entry.
     */
    static class AsyncApplyTask implements Runnable {
        private final Context mContext;
        private final String mParam;
        private final String mCate;
        private final EditorView.ImageClipTask mTask;
        private final int[] content_container_location;

        public AsyncApplyTask(Context context, String cate, String param, EditorView.ImageClipTask task, int[] content_container_location) {
            // Holds the application context, so the queued task does not keep the activity alive.
            mContext = context.getApplicationContext();
            mParam = param;
            mCate = cate;
            mTask = task;
            this.content_container_location = content_container_location;
        }

        @Override
        public void run() {
            mTask.run();
            ImageSelectorCategoryInfo styleInfo = (ImageSelectorCategoryInfo) CategoryFactory
                    .createStyleInfo(mContext, mCate, mParam);
            // mDir is the clip's output path; if no file was written there, nothing is saved.
            File file = new File(mTask.mDir);
            if (file.exists()) {
                float[] values = new float[9];
                mTask.mBitmapToCanvas.getValues(values);

                styleInfo.setMatrixValues(values, mContext, content_container_location);
                styleInfo.setCroppedUriString(mTask.mDir);
                String param = new Gson().toJson(styleInfo);
                Utils.setAodUsingCategory(mContext, mCate, param);
                Utils.setUsingSuperWallpaperStyleState(mContext, false);
                RouterActivity.tryToEnableAod(AODApplication.sInstance, "ImageSelectorStyleSelectView");

                HistoryProviderHelper.getInstance(mContext).insert(mCate, param);
            }
        }
    }
}
