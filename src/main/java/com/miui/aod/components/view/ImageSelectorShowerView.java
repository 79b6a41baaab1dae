/*
 * Shows a picked still image or GIF inside a style preview tile, next to a header of clock, date,
 * battery and notification icons. update() takes the style info and a size code. It lays out the
 * header through updatePosition(), then either shows the add icon with a picker click handler or
 * starts loadBitmap(). loadBitmap() turns the URI into a File, reading it directly, from a cache
 * path, or from a content-provider call that also returns a bitmap; the Glide load in
 * getImageFutureDrawable() runs inside an Rx observable, and the result is applied to the views in
 * the subscriber. The fields file, fileExist and bitmap are set in loadBitmap() and read later by
 * getImageFutureDrawable(), so the order of those calls matters. A playing GIF holds a wake lock
 * kept in mGifWakeLock, which is released when its animation ends, when the next load succeeds, or
 * when the view is detached.
 */
package com.miui.aod.components.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.miui.aod.AODApplication;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.ImageSelectorCategoryInfo;
import com.miui.aod.common.BackgroundThread;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.notification.NotificationUtils;
import com.miui.aod.part.PartProvider;
import com.miui.aod.settings.AodStyleSelectActivity;
import com.miui.aod.util.AodUtils;
import com.miui.aod.util.BitmapFactoryUtils;
import com.miui.aod.util.BitmapUtils;
import com.miui.aod.util.FileUtils;
import com.miui.aod.util.InvertBitmapTransformation;
import com.miui.aod.util.ReflectUtil;
import com.miui.aod.util.WindowUtils;
import com.miui.aod.util.wakelock.WakeLock;
import com.miui.aod.utils.ContentProviderUtils;
import com.miui.aod.utils.UserHandleUtils;
import com.miui.aod.widget.AODSettings;
import com.miui.aod.widget.GradientLinearLayout;
import com.miui.getalpha.GetAlpha;
import com.miui.keyguard.editor.utils.DeviceUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

/**
 * Implements the picker listener so that a chosen image comes back through onImageSelected() and
 * is loaded right away.
 */
public class ImageSelectorShowerView extends LinearLayout implements IPreAodView, AodStyleSelectActivity.PhotoAlbumPickerListener {
    public static final String TAG = "ImageSelectorShowerView";

    public SquareFrameLayout mImageShowerContainer;
    public LinearLayout mHeaderLL;
    public GradientLinearLayout mGradientLayout;
    public TextView mDateView;
    public TextView mClockHorizontal;
    public TextView mDateLunar;
    public TextView mDateDual;
    public TextView mCity2;
    private View mClockHorizontalContainer;
    public View mDateDualContainer;
    private View mBatteryContainer;
    private View mInflatedNotificationIcons;

    /**
     * Size code passed to update(). Code branches on 1, 2 and 3: 2 builds a square horizontal
     * tile, 1 enables the invert button and notification icons, and 3 allows the grayscale alpha
     * step.
     */
    private int mSize;
    /**
     * Twice the stroke width, taken off the small view width so that a size-2 tile fits inside its
     * border. For example, a stroke of 3 px gives 6, so a 200 px small view becomes a 194 px
     * square.
     */
    private float mSmallWidthLess;
    private ImageSelectorCategoryInfo mPicSelectCategoryInfo;
    private ImageView mImageShowerIv;
    private View mAddIcon;
    private boolean mInPreview;
    /**
     * Last show style applied. Starting at -1 makes the first updatePosition() call lay out the
     * header for any non-negative style.
     */
    private int mShowStyle = -1;
    private ImageView mInvertBtn;
    private ImageLoadListener mImageLoadListener;
    /**
     * Set when the picker returns a URI and cleared after a load succeeds. A non-empty value tells
     * onResourceReady that a GIF was just picked, which gates the duration toast.
     */
    private String mSelectedImageUri;
    /**
     * Set by loadBitmap() and read by getImageFutureDrawable(). fileExist and bitmap are only
     * filled on the content-provider branch.
     */
    private File file;
    private boolean fileExist = false;
    private Bitmap bitmap;
    /**
     * Wake lock held by the GIF that is currently playing, or null.
     */
    private WakeLock mGifWakeLock;

    /**
     * onSucceed receives the drawable and the isInvert flag of that load. onFail comes from
     * getImageFutureDrawable() when Glide throws, which can be on an io thread.
     */
    public interface ImageLoadListener {
        void onFail();

        void onSucceed(Drawable drawable, boolean isInvert);
    }

    public void setImageLoadListener(ImageLoadListener listener) {
        mImageLoadListener = listener;
    }

    public ImageSelectorShowerView(Context context) {
        super(context);
    }

    public ImageSelectorShowerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageSelectorShowerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds the child views. The header is inflated but not attached; updatePosition() decides
     * where, and whether, it goes.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageShowerContainer = findViewById(R.id.full_image_container);
        mImageShowerIv = findViewById(R.id.full_image_shower);
        mImageShowerContainer.setClickable(true);
        // Reports the container as a clickable, non-checkable node with a click action, and takes
        // its description from the container, so accessibility services announce it the same way
        // in every state.
        mImageShowerContainer.setAccessibilityDelegate(new AccessibilityDelegate(){
           @Override
           public void onInitializeAccessibilityNodeInfo(
                   @NonNull View host, @NonNull AccessibilityNodeInfo info) {
               super.onInitializeAccessibilityNodeInfo(host, info);
               info.setClickable(true);
               info.setContentDescription(mImageShowerContainer.getContentDescription());
               info.setCheckable(false);
               info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
           }
        });
        mAddIcon = findViewById(R.id.add_icon);
        mInvertBtn = findViewById(R.id.invert_icon);
        // Flips the stored invert flag and reloads the original URI with isInvert true.
        // getImageFutureDrawable() then reads the new flag for its invert transform.
        mInvertBtn.setOnClickListener(v -> {
            mPicSelectCategoryInfo.setInvert(!mPicSelectCategoryInfo.isInvert());
            loadBitmap(mPicSelectCategoryInfo.getUriString(), true);
        });
        // Dims the button to 0.6 on touch down and restores it on up. Returning false lets the
        // click listener still receive the event.
        mInvertBtn.setOnTouchListener((v, e) -> {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN){
                mInvertBtn.setAlpha(0.6f);
            } else if (e.getActionMasked() == MotionEvent.ACTION_UP){
                mInvertBtn.setAlpha(1.0f);
            }
            return false;
        });
        // Passing this as the parent with attachToRoot false gives the header LinearLayout params
        // without adding it to the view tree.
        mHeaderLL = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.pre_header_lockscreen, this, false);
        mGradientLayout = mHeaderLL.findViewById(R.id.bg);
        mDateView = mHeaderLL.findViewById(R.id.date_view);

        mDateLunar = mHeaderLL.findViewById(R.id.date_view_lunar);
        mDateLunar.setAlpha(0.6f);

        mClockHorizontal = mHeaderLL.findViewById(R.id.clock_view);
        mClockHorizontalContainer = mHeaderLL.findViewById(R.id.clock_view_container);
        mHeaderLL.findViewById(R.id.signature).setAlpha(0.6f);
        mInflatedNotificationIcons = mHeaderLL.findViewById(R.id.notification_icons_container);
        mBatteryContainer = mHeaderLL.findViewById(R.id.battery);
        mDateDualContainer = mHeaderLL.findViewById(R.id.vice_city_container);
        // The dual-city container may be missing from the header layout, so its children are only
        // looked up when it exists.
        if (mDateDualContainer != null) {
            mDateDual = mDateDualContainer.findViewById(R.id.date2);
            mCity2 = mDateDualContainer.findViewById(R.id.city2);
        }

        mSmallWidthLess = (int) (Utils.getImageShowStrokeWidth() * 2);
    }

    @Override
    public void update(StyleInfo styleInfo, int size) {
        // Other style types are ignored, which leaves the current state untouched.
        if(!(styleInfo instanceof ImageSelectorCategoryInfo)){
            return;
        }
        mSize = size;
        mPicSelectCategoryInfo = (ImageSelectorCategoryInfo) styleInfo;
        updatePosition();
        // With no original or cropped URI there is nothing to load, so the tile shows the add icon
        // and a click opens the picker.
        if (TextUtils.isEmpty(mPicSelectCategoryInfo.getUriString()) &&
                TextUtils.isEmpty(mPicSelectCategoryInfo.getCroppedUriString())) {
            mInvertBtn.setVisibility(GONE);
            mAddIcon.setVisibility(VISIBLE);
            mImageShowerContainer.setOnClickListener(this::choosePhoto);
        } else {
            // Sizes other than 1 prefer the cropped URI when one exists. Size 1 always loads the
            // original.
            refreshShowerView(
                    mSize != 1 && !TextUtils.isEmpty(mPicSelectCategoryInfo.getCroppedUriString())
                            ? mPicSelectCategoryInfo.getCroppedUriString() : mPicSelectCategoryInfo.getUriString());
        }
        // Tiles other than size 1 never show the focus border or the invert button.
        if(mSize != 1){
            mImageShowerContainer.setForeground(null);
            mInvertBtn.setVisibility(GONE);
        }
    }

    public void updatePosition() {
        // Does work only when the show style has changed, so repeated update() calls with the same
        // style skip the layout.
        if (mShowStyle != mPicSelectCategoryInfo.getExtraInfoShowStyle()) {
            mShowStyle = mPicSelectCategoryInfo.getExtraInfoShowStyle();
            removeView(mHeaderLL);
            // For sizes other than 2 the header is inserted at index style-1, or at 1 for style 0.
            // For example, style 1 puts it at index 0, above the image, and style 2 puts it at
            // index 1.
            if (mSize != 2) {
                LayoutParams LLLayoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                LLLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                if(mPicSelectCategoryInfo.getExtraInfoShowStyle() != 0){
                    addView(mHeaderLL, mPicSelectCategoryInfo.getExtraInfoShowStyle() - 1);
                }else {
                    addView(mHeaderLL, 1);
                }
                // Style 0 hides the lunar date, clock and dual-city rows. The lunar date also
                // needs its switch on, and the dual row needs dual clock enabled.
                mDateLunar.setVisibility(mShowStyle == 0 || !mPicSelectCategoryInfo.isLunarSwitchOn(getContext()) ? GONE : VISIBLE);
                mClockHorizontalContainer.setVisibility(mShowStyle == 0 ? GONE : VISIBLE);

                if (mDateDualContainer != null) {
                    mDateDualContainer.setVisibility(mShowStyle != 0 && AODSettings.isDualClock(getContext()) ? VISIBLE : GONE);
                }
                mBatteryContainer.setVisibility(!mPicSelectCategoryInfo.isBatterySwitchOn() ? GONE : VISIBLE);

                setupNotificationIcons(mPicSelectCategoryInfo);
            } else {
                // Size 2 leaves the header out, switches to a horizontal row, and makes the image
                // container a square of the small width minus the strokes.
                int smallViewWidth = Utils.getSmallViewWidth(getContext());
                setOrientation(HORIZONTAL);
                LayoutParams LLLayoutParams = new LayoutParams(
                        (int) (smallViewWidth - mSmallWidthLess),
                        (int) (smallViewWidth - mSmallWidthLess)
                );
                LLLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                if (mPicSelectCategoryInfo.isForAodNotification()) {
                    int startPadding = getContext().getResources().getDimensionPixelSize(R.dimen.perview_clock_padding_start);
                    if (Utils.inLargeScreen(getContext())) {
                        startPadding = getContext().getResources().getDimensionPixelSize(R.dimen.perview_clock_padding_start_large_screen_new);
                    }
                    // Centres the tile vertically within the screen width. For example, width
                    // 1080, start padding 40, small width 400 and top dimen 100 give
                    // (1080-80-400)/2-100 = 200 px.
                    int paddingTop = (WindowUtils.INSTANCE.getWidthPixel(getContext()) -
                            startPadding * 2 - smallViewWidth) / 2 -
                            getContext().getResources().getDimensionPixelSize(R.dimen.aod_notification_top);
                    ViewGroup parent = (ViewGroup) mImageShowerContainer.getParent();
                    parent.setPadding(0, paddingTop, 0, 0);
                }
                mImageShowerContainer.setLayoutParams(LLLayoutParams);
                // The image view fills the square container so that the Glide result is scaled to
                // the tile.
                mImageShowerContainer.setIsSquare(true);
                FrameLayout.LayoutParams flLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mImageShowerIv.setLayoutParams(flLayoutParams);
            }
        }
    }

    /**
     * Clicks are ignored in preview mode, so the picker only opens from the editable tile.
     */
    private void choosePhoto(View v){
        if(!mInPreview){
            Utils.selectPicture(getContext());
        }
    }

    @Override
    public void onImageSelected(String uriString) {
        mImageShowerIv.setImageBitmap(null);
        mImageShowerContainer.setContentDescription(getContext().getString(R.string.full_image_selected));
        mPicSelectCategoryInfo.setInvert(false);
        mSelectedImageUri = uriString;
        mImageShowerIv.requestFocus();
        refreshShowerView(uriString);
    }

    private void refreshShowerView(String uriString) {
        if (uriString != null) {
            loadBitmap(uriString);
        }
    }

    private void loadBitmap(String uriString) {
        loadBitmap(uriString, false);
    }

    /**
     * Builds the path "<cache>/select_image/<last path segment>". For example, "/x/y/pic.jpg"
     * gives ".../select_image/pic.jpg". A URI ending in a separator returns early and leaves file
     * as it was.
     */
    private void getImageFile(String uriString) {
        int indexSeparator = uriString.lastIndexOf(File.separator);
        String substring_DestDir = "select_image";
        int index = indexSeparator + 1;
        if (index >= uriString.length()) {
            return;
        }
        substring_DestDir += "/" + uriString.substring(index);
        String substring_DestPath = AODApplication.sysuiContext.getCacheDir().getAbsolutePath() + "/" + substring_DestDir;
        file = new File(substring_DestPath);
    }

    /**
     * Finds the file, aborts if it is missing, then loads on a worker and applies the result. The
     * isInvert flag is only passed through to the listener.
     */
    private void loadBitmap(String uriString, boolean isInvert) {
        if (uriString == null) {
            return;
        }
        try {
            // Prefers sysuiContext when it is set and falls back to the application instance.
            Context context = AODApplication.sysuiContext != null ?
                    AODApplication.sysuiContext : AODApplication.sInstance;
            // In the AOD process the URI is used as a path. Outside it, isGteAndroidW uses the
            // cache path, a non-zero current user asks the provider, and user 0 uses the path.
            if (!Utils.isAodProcess()) {
                if (DeviceUtil.INSTANCE.isGteAndroidW()) {
                    getImageFile(uriString);
                } else if (UserHandleUtils.USER_CURRENT != 0) {
                    // The provider call runs under the current user's id and returns the file, an
                    // exists flag and a decoded bitmap. The bitmap becomes the Glide model later.
                    Bundle bundle = context
                            .getContentResolver()
                            .call(ContentProviderUtils.maybeAddUserId(PartProvider.URI_PART,
                                            UserHandleUtils.USER_CURRENT),
                                    "provideFile",
                                    uriString,
                                    null);
                    file = bundle.getSerializable("provideFile", File.class);
                    fileExist = bundle.getBoolean("fileExist");
                    bitmap = bundle.getParcelable("bitmap", Bitmap.class);
                } else {
                    file = new File(uriString);
                }
            } else {
                file = new File(uriString);
            }
            if (file == null) {
                Log.i(TAG, "loadBitmap file is null: " + uriString);
                return;
            }
            // Goes on if the file exists locally or the provider reported that it exists.
            if (!file.exists() && fileExist == false) {
                Log.i(TAG, "loadBitmap file is not exit: " + uriString);
                return;
            }

            Context finalContext = context;
            final boolean[] finalIsInvert = {isInvert};
            CompositeDisposable drawableCompositeDisposable = new CompositeDisposable();
            // Resolves the drawable and its alpha inside the observable so that, on the UI thread,
            // the blocking Glide get() runs off the main thread.
            drawableCompositeDisposable.add(Observable.<DrawableWithAlpha>create(emitter -> {
                String imageBakedPath;
                // images from external storage are copied into the image cache dir
                if (uriString.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    String cacheDir = ImageSelectorCategoryInfo.getImageCacheDir(getContext());
                    imageBakedPath = cacheDir + File.separator + "baked_file_"
                            + uriString.substring(uriString.lastIndexOf(File.separator) + 1);
                    if (UserHandleUtils.USER_CURRENT != 0 && ! Utils.isAodProcess()) {
                        Bundle bundle = finalContext
                                .getContentResolver()
                                .call(PartProvider.URI_PART,
                                        "provideFile",
                                        imageBakedPath,
                                        null);
                        File bakedFile = bundle.getSerializable("provideFile", File.class);
                    } else {
                        File bakedFile = new File(imageBakedPath);
                        if (bakedFile.exists()) {
                            bakedFile.delete();
                        }
                        FileUtils.copy(file, bakedFile);
                        mPicSelectCategoryInfo.setUriString(imageBakedPath);
                    }
                }
                // Blocks until Glide finishes. Returning here emits nothing and does not complete,
                // so neither subscribe callback runs; failure is reported only through onFail.
                Drawable drawable = getImageFutureDrawable(uriString);
                if (drawable == null) {
                    return;
                }

                Float alpha = 1f;
                // Only size 3 with grayscale enabled gets a computed alpha. It is measured from
                // the GIF's first frame or from the bitmap of a still image; otherwise the alpha
                // stays 1.
                if (mSize == 3 && Utils.isNeedToGrayScale()) {
                    Bitmap bitmap = null;
                    if (drawable instanceof GifDrawable) {
                        bitmap = ((GifDrawable) drawable).getFirstFrame();
                    } else {
                        bitmap = BitmapUtils.getBitmapFromDrawable(drawable);
                    }
                    if (bitmap != null) {
                        alpha = GetAlpha.GetAlphaFromBitmap(bitmap);
                    }
                }
                emitter.onNext(new DrawableWithAlpha(drawable,  alpha));
                emitter.onComplete();
            }).compose(o -> Utils.isUiThread(Thread.currentThread()) ?
                    o.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()) : o)
                    .subscribe(drawableWithAlpha -> {
                        // A successful load ends the just-picked state and drops any earlier GIF's
                        // wake lock. It also makes the container unclickable.
                        mSelectedImageUri = null;
                        releaseGifWakeLock();
                        mImageShowerContainer.setClickable(false);
                        Drawable drawable = drawableWithAlpha.mDrawable;
                        mImageShowerIv.setAlpha(drawableWithAlpha.mAlpha);
                        // A still image at size 1 is not drawn here and is only handed to the
                        // listener. Every other case shows it in the image view.
                        if (mSize != 1 || drawable instanceof GifDrawable) {
                            mImageShowerIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            mImageShowerIv.setImageDrawable(drawable);
                            boolean isGif = false;
                            if (drawable instanceof GifDrawable) {
                                isGif = true;
                                mImageShowerIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                // A fresh wake lock is taken for each GIF load. It is released
                                // when this drawable's animation ends, when a later load replaces
                                // it, or when the view is detached.
                                WakeLock wakeLock = WakeLock.createDrawInner(getContext(), "GifWakeLock");
                                WakeLock gifWakeLock = WakeLock.wrap(wakeLock);
                                // Reads Glide's internal frameLoader isRunning flag by reflection.
                                // A running loader is resumed with start(); otherwise playback
                                // restarts from the first frame.
                                if ((boolean) ReflectUtil.getObjectField(
                                        ReflectUtil.getObjectField(
                                                drawable.getConstantState(),
                                                "frameLoader"), "isRunning", null)) {
                                    ((GifDrawable) drawable).start();
                                } else {
                                    ((GifDrawable) drawable).startFromFirstFrame();
                                }
                                gifWakeLock.acquire("GifWakeLock");
                                mGifWakeLock = gifWakeLock;
                                ((GifDrawable) drawable).registerAnimationCallback(
                                        new Animatable2Compat.AnimationCallback() {
                                    @Override
                                    public void onAnimationEnd(Drawable drawable) {
                                        // Releases only if this lock is still the current one, so
                                        // a late end event from an old GIF cannot drop the lock of
                                        // a newer GIF.
                                        if (mGifWakeLock == gifWakeLock) {
                                            releaseGifWakeLock();
                                        }
                                    }
                                });
                            }
                            mImageShowerIv.setVisibility(VISIBLE);
                            // A GIF at size 1 gets the picker click back. setOnClickListener also
                            // makes the container clickable again.
                            if (isGif && mSize == 1) {
                                mImageShowerContainer.setOnClickListener(this::choosePhoto);
                            }
                        } else {  // size == 1 and not a gif
                            mImageShowerIv.setVisibility(GONE);
                        }
                        mAddIcon.setVisibility(GONE);
                        if (mImageLoadListener != null) {
                            mImageLoadListener.onSucceed(drawable, finalIsInvert[0]);
                        }
                        updateInvertIcon(true);
                    }, throwable -> {
                        updateInvertIcon(false);
                        Log.i(TAG, "on error:", throwable);
                    }));
        } catch (Exception e) {
            Log.e(TAG, "error...", e);
            mInvertBtn.setVisibility(GONE);
        }
    }

    /**
     * Safe to call more than once, because the field is nulled after release.
     */
    private void releaseGifWakeLock() {
        if (mGifWakeLock != null) {
            mGifWakeLock.release("GifWakeLock");
            mGifWakeLock = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the wake lock of a GIF still playing when the view leaves the window.
        releaseGifWakeLock();
    }

    /**
     * Shows the button only when there is an image, the size is 1 and preview mode is off. It
     * shows the moon icon when inverted and the sun when not.
     */
    private void updateInvertIcon(boolean hasBg) {
        if(hasBg && mSize == 1 && !mInPreview){
            mInvertBtn.setVisibility(VISIBLE);
            mInvertBtn.setImageDrawable(ContextCompat.getDrawable(getContext(),
                    mPicSelectCategoryInfo.isInvert() ? R.drawable.moon : R.drawable.sun));
        }else {
            mInvertBtn.setVisibility(GONE);
        }
    }

    /**
     * Preview drops the focus border and the invert button. Leaving preview restores the border
     * and lets updateInvertIcon() decide on the button.
     */
    public void enterPreviewMode(boolean inPreview){
        mInPreview = inPreview;
        if(inPreview){
            mImageShowerContainer.setForeground(null);
            mInvertBtn.setVisibility(GONE);
        }else {
            mImageShowerContainer.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.border_focus));
            updateInvertIcon(true);
        }
    }

    /**
     * Waits on submit().get(). The target is the stroke-reduced square for size 2 and the image
     * dimens for other sizes.
     */
    private Drawable getImageFutureDrawable(String uriString) throws ExecutionException,
            InterruptedException {
        int width, height;
        if (mSize == 2) {
            // reduce stroke width in pixel
            width = (int) (Utils.getSmallViewWidth(getContext()) - mSmallWidthLess);
            height = width;
        } else {
            width = getContext().getResources().getDimensionPixelSize(R.dimen.aod_image_width);
            height = getContext().getResources().getDimensionPixelSize(R.dimen.aod_image_height);
        }
        Context context = AODApplication.sysuiContext != null ?
                AODApplication.sysuiContext : AODApplication.sInstance;
        // Loads from the File in the AOD process, when isGteAndroidW, or for user 0. Otherwise it
        // loads the bitmap the provider returned.
        RequestBuilder builder = Utils.isAodProcess() ? Glide.with(context).load(file): DeviceUtil.INSTANCE.isGteAndroidW() ? Glide.with(context).load(file) : UserHandleUtils.USER_CURRENT == 0 ? Glide.with(context).load(file) : Glide.with(context).load(bitmap);
        try {
            return (Drawable) builder
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.i(TAG, "getImageFutureDrawable load failed: "
                                    + uriString + ", size: " + mSize, e);
                            // Clearing both URIs makes the next update() show the add icon again
                            // instead of retrying.
                            mPicSelectCategoryInfo.setUriString(null);
                            mPicSelectCategoryInfo.setCroppedUriString(null);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.i(TAG, "getImageFutureDrawable resource ready: " + uriString
                                    + ", resource: " + resource);
                            if(resource instanceof GifDrawable){
                                GifDrawable gifDrawable = (GifDrawable) resource;
                                // The GIF plays once, which is what lets onAnimationEnd release
                                // the wake lock.
                                gifDrawable.setLoopCount(1);
                                // The toast check needs a freshly picked GIF, a temporary-style
                                // duration of 5000 and show-temporary enabled. Returning false
                                // lets Glide deliver the resource normally.
                                if(TextUtils.isEmpty(mSelectedImageUri) //only do that when gif first selected
                                        || Utils.getTemporaryStyleDuration() != 5000
                                        || !Utils.isShowTemporary(getContext())){
                                    return false;
                                }
                                // The GIF duration is measured on a background thread, and the
                                // toast is posted to the main handler only when it is longer than
                                // 5000 ms.
                                BackgroundThread.post(() -> {
                                    if(BitmapFactoryUtils.INSTANCE.getGifDuration(gifDrawable)
                                            > 5000){
                                        int seconds = 5;
                                        String message = getResources().getQuantityString(R.plurals.image_selector_short_toast,
                                                seconds, seconds);
                                        AodUtils.getMainHandler().post(() -> Toast.makeText(AODApplication.sInstance, message, Toast.LENGTH_SHORT).show());
                                    }
                                });
                            }
                            return false;
                        }
                    }).apply(new RequestOptions()
                            .transform(new InvertBitmapTransformation(TextUtils.equals(uriString, mPicSelectCategoryInfo.getCroppedUriString()) || !mPicSelectCategoryInfo.isInvert() ? false : true))
                            .signature(new ObjectKey(file.exists() ? file.getAbsolutePath() + file.lastModified() : UUID.randomUUID())))
                    .submit(width, height).get();
        } catch (Exception e) {
            // Any load failure notifies the listener and returns null, which stops the observable
            // without emitting.
            if (mImageLoadListener != null) {
                mImageLoadListener.onFail();
            }
            return null;
        }
    }

    private void setupNotificationIcons(StyleInfo styleInfo) {
        if (mInflatedNotificationIcons == null) {
            return;
        }
        // Icons appear only for size 1 with the notification switch on. The calls, messages and
        // mail icons come from installed apps, and the "more" icon is always hidden.
        if (styleInfo.isNotificationSwitchOn() && mSize == 1) {
            ImageView callsIcon = mInflatedNotificationIcons.findViewById(R.id.calls_icomedia);
            setNotificationIconDrawable(callsIcon, NotificationUtils.getAppIconByPackageName(
                    getContext(), "com.android.contacts", "com.android.contacts.activities.TwelveKeyDialer"));
            ImageView messagesIcon = mInflatedNotificationIcons.findViewById(R.id.message_icon);
            setNotificationIconDrawable(messagesIcon, NotificationUtils.getAppIconByPackageName(
                    getContext(), "com.android.mms", ""));
            ImageView mailIcon = mInflatedNotificationIcons.findViewById(R.id.mail);
            setNotificationIconDrawable(mailIcon, NotificationUtils.getAppIconByPackageName(
                    getContext(), NotificationUtils.MAIL_ICON_PKG, ""));
            ImageView moreIcon = mInflatedNotificationIcons.findViewById(R.id.more_icomedia);
            moreIcon.setVisibility(GONE);
            mInflatedNotificationIcons.setVisibility(VISIBLE);
        } else {
            mInflatedNotificationIcons.setVisibility(GONE);
        }
    }

    /**
     * A missing icon hides its view instead of leaving a blank slot.
     */
    private void setNotificationIconDrawable(ImageView view, Drawable drawable) {
        if (view == null) {
            return;
        }
        if (drawable != null) {
            view.setVisibility(VISIBLE);
            view.setImageDrawable(drawable);
        } else {
            view.setVisibility(GONE);
        }
    }

    /**
     * Carries the drawable and the alpha from the worker to the subscriber. The alpha is 1 unless
     * the grayscale step computed one.
     */
    private static class DrawableWithAlpha {
        public Drawable mDrawable;
        public Float mAlpha;

        public DrawableWithAlpha(Drawable drawable, Float alpha) {
            mDrawable = drawable;
            mAlpha = alpha;
        }
    }

}
