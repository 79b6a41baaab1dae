/*
 * Answers cross-process call() requests with rendered AOD previews and mode strings, while the
 * table operations of the ContentProvider return null or 0. call() dispatches on the method name
 * and writes each result into the caller's own Bundle. The image methods share one pattern. Each
 * reads the current StyleInfo, picks an AODStyleController mode by its subclass, and inflates,
 * measures and lays out an offscreen view at a fixed size. It then draws that view into an
 * ARGB_8888 bitmap, and either returns the bitmap or saves it under files/images and returns a
 * FileProvider URI that the calling package may read.
 */
package com.miui.aod.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miui.aod.AODStyleController;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.BlankSuperWallpaperCategoryInfo;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.category.LinkageClockCategoryInfo;
import com.miui.aod.category.MamlCategoryInfo;
import com.miui.aod.category.SmartCoverStyleInfo;
import com.miui.aod.category.SuperWallpaperCategoryInfo;
import com.miui.aod.category.SuperWallpaperInfo;
import com.miui.aod.category.TextStyleCategoryInfo;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.DrawableData;
import com.miui.aod.components.view.AODBatteryMeterView;
import com.miui.aod.components.view.SquareVerticalTextView;
import com.miui.aod.util.BatteryController;
import com.miui.aod.util.BitmapFactoryUtils;
import com.miui.aod.util.DeviceInfo;
import com.miui.aod.util.MMKVUtils;
import com.miui.aod.util.ScreenResolutionUtils;
import com.miui.aod.util.WallPaperUtils;
import com.miui.aod.widget.AODSettings;
import com.miui.aod.widget.IAodClock;
import com.miui.aod.widget.SignatureAodView;
import com.miui.aod.widget.SignatureClock;
import com.miui.aod.widget.SuperWallpaperClock;
import com.miui.aod.widget.notification.NotificationStyleManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import miuix.pickerwidget.date.Calendar;

public class SettingsProvider extends ContentProvider {
    private static final String TAG = "SettingsProvider";

    @Override
    public boolean onCreate() {
        // Nothing is set up here; MMKV is initialized in call() instead, so it is ready before any
        // branch there runs.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Table access is not served: query, getType and insert return null, and delete and update
        // report 0 rows, so all work goes through call().
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // A null extras yields null, since every result is written back into this Bundle rather
        // than a new one.
        if (extras == null) {
            Log.d(TAG, "extras = null");
            return null;
        }
        Log.d(TAG, "call " + method + " " + getCallingPackage());
        MMKVUtils.initialize(getContext().getApplicationContext());
        // Results go into extras under the keys "uri", "modeTip", "thumbnail" and
        // "notifyStyleName"; an unknown method returns extras unchanged.
        switch (method) {
            case "getThumbnail":
                extras.putParcelable("uri", getThumbnail());
                break;
            case "getThumbnailForWallpaper":
                extras.putParcelable("uri", getThumbnailForWallpaper(extras));
                break;
            case "getAodModeTip":
                extras.putString("modeTip", getAodModeTip());
                break;
            case "getShowModeTip":
                extras.putString("modeTip", getShowModeTip(getContext()));
                break;
            case "getAodThumbnail":
                extras.putParcelable("thumbnail", getAodThumbnailBitmap());
                break;
            case "getNotifyThumbnail":
                String notificationStyleName = NotificationStyleManager.getSelectedStyleName(
                        getContext());
                extras.putString("notifyStyleName", notificationStyleName);
                // The thumbnail may be null when the name matches no style or its drawable is
                // neither a bitmap nor a vector; the name is put in either way.
                extras.putParcelable("thumbnail",
                        getNotifyThumbnailBitmap(notificationStyleName));
                break;
            case "getClockImageForSuperWallpaper":
                // The value is a JSON string parsed later in getClockImageForSuperWallpaper; a
                // missing key makes that method return a null URI.
                String category = extras.getString("super_wallpaper_bean");
                Log.w(TAG, "getClockImageForSuperWallpaper call: " + category);
                extras.putParcelable("uri",
                        getClockImageForSuperWallpaper(category, extras));
                break;
            default:
                break;
        }
        Log.d(TAG, "call end " + method);
        return extras;
    }

    /**
     * Renders the current style into a rounded, framed thumbnail aod_thumbnail_width pixels wide,
     * saves it as images/thumbnail.png and returns a FileProvider URI the caller is allowed to
     * read.
     */
    private Uri getThumbnail() {
        // The view and the thumbnail share one aspect ratio, because each height is its width
        // times this float; e.g. a factor of 0.5 with a 400 px view width gives a 200 px view
        // height.
        final float resizeFactor = getContext().getResources().getFloat(
                R.dimen.miui_interpolator_focus_alpha);
        int width = Utils.getSmallViewWidth(getContext());
        int height = (int) (width * resizeFactor);
        final int thumbnailWidth = getContext().getResources()
                .getDimensionPixelSize(R.dimen.aod_thumbnail_width);
        final int thumbnailHeight = (int) (thumbnailWidth * resizeFactor);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.aod_thumbnail_view, null, false);
        v.setForeground(null);
        // SMALL is the default mode; the branches below swap it for REAL or THUMBNAIL_PROVIDER
        // depending on the style subclass.
        AODStyleController style = new AODStyleController(CategoryConstants.SMALL);
        StyleInfo current = AODStyleController.getStyleInfo(getContext());
        // The label is cleared on the StyleInfo before inflation, so the inflated view is built
        // without it.
        current.setLabel(null);
        // Text styles render from the time container of the aod_text layout instead, with extra
        // info turned off and a width taken from aod_thumbnail_text_view_width.
        if (current instanceof TextStyleCategoryInfo) {
            style = new AODStyleController(CategoryConstants.REAL);
            TextStyleCategoryInfo textStyle = (TextStyleCategoryInfo) current;
            textStyle.setCanShowExtraInfo(false);
            v = inflater.inflate(R.layout.aod_text, null, false)
                    .findViewById(R.id.aod_time_container);
            style.inflateView(v, current);
            width = getContext().getResources().getDimensionPixelOffset(
                    R.dimen.aod_thumbnail_text_view_width);
            height = (int) (width * resizeFactor);
        } else if (current instanceof MamlCategoryInfo && Utils.isLayoutRtl()) {
            style = new AODStyleController(CategoryConstants.THUMBNAIL_PROVIDER);
            style.inflateView(v, current);
        } else {
            if (current instanceof LinkageClockCategoryInfo && Looper.myLooper() == null) {
                // Linkage clock views need a Looper on the calling thread
                Looper.prepare();
            }
            style.inflateView(v, current);
        }
        // The time is pushed once, using the device's 12/24-hour setting, before the view is
        // measured.
        style.handleUpdateTime(DateFormat.is24HourFormat(getContext()));
        // Both specs are EXACTLY, so the parentless view takes the computed size whatever its
        // layout params say.
        v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        v.layout(0, 0, width, height);
        final Bitmap thumbnail = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumbnail);
        final RectF rectF = new RectF(0, 0, thumbnailWidth, thumbnailHeight);
        final int cornerRadius = getContext().getResources().getDimensionPixelSize(
                R.dimen.aod_thumbnail_round_radius);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The anti-aliased round rect acts as a mask: the layer saved next with a SRC_ATOP paint
        // is composited only where this rect is opaque, which rounds the corners of the view.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        int layerId = canvas.saveLayer(rectF, paint);
        // Maps view pixels to thumbnail pixels; e.g. drawing a 400 px wide view into a 200 px
        // thumbnail scales by 0.5, and the heights use the same ratio.
        canvas.scale(1.0f * thumbnailWidth / width, 1.0f * thumbnailHeight / height);
        v.draw(canvas);
        // Restoring composites the layer through SRC_ATOP onto the mask; the frame drawn next is
        // not clipped and covers the whole thumbnail.
        canvas.restoreToCount(layerId);
        final Drawable frame = ResourcesCompat.getDrawable(getContext().getResources(),
                R.drawable.aod_thumbnail_frame, null);
        if (frame != null) {
            frame.setBounds(new Rect(0, 0, thumbnailWidth, thumbnailHeight));
            frame.draw(canvas);
        }
        // Files go under files/images, and the FileProvider authority must cover that folder for
        // getUriForFile to succeed.
        final File imageFolder = new File(getContext().getFilesDir(), "images");
        if (!imageFolder.exists()) {
            imageFolder.mkdirs();
        }
        final File file = new File(imageFolder, "thumbnail.png");
        try {
            // A failed save is only logged; the URI below is still built and returned for this
            // path.
            BitmapFactoryUtils.INSTANCE.saveToFile(thumbnail, file.getPath(), true);
        } catch (IOException e) {
            Log.e(TAG, "error...", e);
        }
        Uri uri = FileProvider.getUriForFile(getContext(), "com.miui.aod.fileprovider", file);
        // Read access goes to the calling package, so the caller can open the URI without any
        // permission of its own.
        getContext().grantUriPermission(getCallingPackage(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }

    /**
     * Builds the same preview as getThumbnail but returns the bitmap itself, with no round mask,
     * frame or file, and with its own handling of blank super wallpapers and linkage clocks.
     */
    private Bitmap getAodThumbnailBitmap() {
        final float resizeFactor = getContext().getResources().getFloat(
                R.dimen.miui_interpolator_focus_alpha);
        int width = Utils.getSmallViewWidth(getContext());
        int height = (int) (width * resizeFactor);
        final int thumbnailWidth = getContext().getResources()
                .getDimensionPixelSize(R.dimen.aod_thumbnail_width);
        final int thumbnailHeight = (int) (thumbnailWidth * resizeFactor);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View aodView = inflater.inflate(R.layout.aod_thumbnail_view, null, false);
        aodView.setForeground(null);
        AODStyleController styleController =
                new AODStyleController(CategoryConstants.SMALL);
        StyleInfo current = AODStyleController.getStyleInfo(getContext());
        current.setLabel(null);
        // Blank super wallpapers skip rendering and return the WallPaperUtils thumbnail; by then
        // the label has already been cleared on the style.
        if (current instanceof BlankSuperWallpaperCategoryInfo) {
            return WallPaperUtils.getBlankSuperWallpaperThumbnail();
        }
        if (current instanceof TextStyleCategoryInfo) {
            styleController = new AODStyleController(CategoryConstants.REAL);
            TextStyleCategoryInfo textStyle = (TextStyleCategoryInfo) current;
            textStyle.setCanShowExtraInfo(false);
            aodView = inflater.inflate(R.layout.aod_text, null, false)
                    .findViewById(R.id.aod_time_container);
            styleController.inflateView(aodView, current);
            width = getContext().getResources().getDimensionPixelOffset(
                    R.dimen.aod_thumbnail_text_view_width);
            height = (int) (width * resizeFactor);
        } else if (current instanceof MamlCategoryInfo && Utils.isLayoutRtl()) {
            styleController = new AODStyleController(CategoryConstants.THUMBNAIL_PROVIDER);
            styleController.inflateView(aodView, current);
        } else if (current instanceof LinkageClockCategoryInfo) {
            // Linkage clock views need a Looper on the calling thread
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            // Unlike in getThumbnail, linkage clocks here also switch to the THUMBNAIL_PROVIDER
            // mode once the Looper check has run.
            styleController = new AODStyleController(CategoryConstants.THUMBNAIL_PROVIDER);
            styleController.inflateView(aodView, current);
        } else {
            styleController.inflateView(aodView, current);
        }
        styleController.handleUpdateTime(DateFormat.is24HourFormat(getContext()));
        aodView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        aodView.layout(0, 0, width, height);
        final Bitmap thumbnail = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumbnail);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // Scales the measured view to the bitmap size as getThumbnail does, but with no layer, so
        // the corners stay square.
        canvas.scale(1.0f * thumbnailWidth / width, 1.0f * thumbnailHeight / height);
        aodView.draw(canvas);
        return thumbnail;
    }

    /**
     * Finds the notification style by name in the NotificationStyleManager list and turns its
     * drawable into a bitmap; a null name, no match or any other drawable type gives null.
     */
    private Bitmap getNotifyThumbnailBitmap(String styleName) {
        Bitmap notifyThumbnail = null;
        if (styleName == null) {
            Log.d(TAG, "notify thumbnail is null.");
            return null;
        }
        for (int i = 0; i < NotificationStyleManager.getStyleList().size(); i++) {
            DrawableData data = NotificationStyleManager.getStyleList().get(i);
            if (styleName.equals(data.mName)) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), data.mResId);
                // A BitmapDrawable hands back its own bitmap, while vector drawables are drawn
                // into a new bitmap at their intrinsic pixel size.
                if (drawable instanceof BitmapDrawable) {
                    notifyThumbnail = ((BitmapDrawable) drawable).getBitmap();
                } else if (drawable instanceof VectorDrawable
                        || drawable instanceof VectorDrawableCompat) {
                    notifyThumbnail = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(notifyThumbnail);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }
                // The loop stops at the first matching name, so a duplicate name resolves to the
                // earliest entry.
                break;
            }
        }
        return notifyThumbnail;
    }

    /**
     * Renders the whole fake AOD screen at the display's real size, with battery state and time
     * but no label or notification icons. Saves it as images/thumbnail_wallpaper.png and returns
     * its URI; when the save works, the bitmap also goes into extras.
     */
    private Uri getThumbnailForWallpaper(Bundle extras) {
        ScreenResolutionUtils.cleanRealSize();
        Point point = DeviceInfo.getRealSize();
        final int height = point.y;
        final int width = point.x;
        final int thumbnailHeight = (int) (height * 1.0F / width * width);
        final float resizeFactor = 1.0F * width / width;
        View fakeAodView = LayoutInflater.from(getContext()).inflate(
                R.layout.miui_aod_view_fake, null);
        fakeAodView.setForeground(null);
        View fakeAodContainer = fakeAodView.findViewById(R.id.fake_aod_container);
        AODStyleController styleController =
                new AODStyleController(CategoryConstants.THUMBNAIL_REAL);
        View clockContainer = fakeAodView.findViewById(R.id.aod_time_container);
        StyleInfo current = AODStyleController.getStyleInfo(getContext());
        current.setLabel(null);
        current.switchOnNotificationIcon(false);
        boolean isLinkageClock = current instanceof LinkageClockCategoryInfo;
        if (isLinkageClock) {
            // Linkage clock views need a Looper on the calling thread
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
        }
        // The returned clock is kept because text styles reach their signature view through it
        // below.
        IAodClock clock = styleController.inflateView(clockContainer, current);
        AODBatteryMeterView batteryMeterView = fakeAodView.findViewById(R.id.aod_battery_icon);
        // The battery icon is filled in from BatteryController only when the layout contains it.
        if (batteryMeterView != null) {
            BatteryController.getInstance(getContext())
                    .notifyBatteryStatus(getContext(), batteryMeterView);
        }
        styleController.handleUpdateTime(DateFormat.is24HourFormat(getContext()));
        fakeAodView.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        fakeAodView.layout(0, 0, width, height);
        // For text styles the signature text mask is computed and the text layout changed from it,
        // after the view has been measured and laid out.
        if (current instanceof TextStyleCategoryInfo) {
            SignatureAodView signatureAodView = ((SignatureClock) clock).getView();
            SquareVerticalTextView t = signatureAodView.getSignatureContent();
            Rect bounds = new Rect();
            t.onPreDraw();
            signatureAodView.changeTextViewLayout(t.initDrawMask(bounds));
        }
        Bitmap bitmap = Bitmap.createBitmap(width, thumbnailHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF rectF = new RectF(0.0F, 0.0F, 1.0F * width, 1.0F * thumbnailHeight);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int layerId = canvas.saveLayer(rectF, paint);
        // By operator precedence this reads as (not super wallpaper and not smart cover) or
        // linkage clock. Those styles are shifted down so the container sits in the vertical
        // middle; e.g. a height of 2400 and a container of 800 give an offset of 800, and with no
        // container the offset is 200.
        if (!(current instanceof SuperWallpaperCategoryInfo)
                && !(current instanceof SmartCoverStyleInfo) || isLinkageClock) {
            float centerHeightOffset = (float) (fakeAodContainer != null ? (height - fakeAodContainer.getHeight()) / 2 :
                    200);
            canvas.translate(0, centerHeightOffset);
        }
        canvas.scale(resizeFactor, resizeFactor);
        fakeAodView.draw(canvas);
        canvas.restoreToCount(layerId);
        final File imageFolder = new File(getContext().getFilesDir(), "images");
        if (!imageFolder.exists()) {
            imageFolder.mkdirs();
        }
        final File file = new File(imageFolder, "thumbnail_wallpaper.png");
        try {
            BitmapFactoryUtils.INSTANCE.saveToFile(bitmap, file.getPath(), true);
            // The bitmap goes into extras only after the file is saved. An IOException or
            // OutOfMemoryError skips that step and is only logged, and the URI is still returned.
            extras.putParcelable("image", bitmap);
        } catch (IOException e) {
            Log.e(TAG, "error...", e);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "getThumbnailForWallpaper: ", e);
        }
        Uri uri = FileProvider.getUriForFile(getContext(), "com.miui.aod.fileprovider", file);
        getContext().grantUriPermission(getCallingPackage(), uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }

    /**
     * Renders a full-screen clock image for the super wallpaper described by the category JSON,
     * saves it as images/clock_img.png and returns its URI; a null category or a blank super
     * wallpaper gives null.
     */
    private Uri getClockImageForSuperWallpaper(String category, Bundle extras) {
        if (category == null) {
            return null;
        }
        Point point = DeviceInfo.getRealSize();
        final int width = point.x;
        final int height = point.y;
        View fakeAodView = LayoutInflater.from(getContext()).inflate(
                R.layout.miui_aod_view_fake, null);
        fakeAodView.setForeground(null);
        AODStyleController styleController =
                new AODStyleController(CategoryConstants.THUMBNAIL_REAL);
        View clockContainer = fakeAodView.findViewById(R.id.aod_time_container);
        StyleInfo current = null;
        try {
            // The JSON is parsed twice: first as SuperWallpaperInfo only to check its AOD
            // category, then as SuperWallpaperCategoryInfo to get the style.
            if ("blank_super_wallpaper".equals(
                    new Gson().fromJson(category, SuperWallpaperInfo.class).getMAodCategory())) {
                return null;
            }
            current = new Gson().fromJson(category, SuperWallpaperCategoryInfo.class);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "getClockImageForSuperWallpaper: ", e);
        }
        if (current != null) {
            current.setLabel(null);
            // Date, time, notification and battery elements are switched off, which leaves them
            // out of the saved image.
            current.switchOnDateAndTime(false);
            current.switchOnNotificationIcon(false);
            current.switchOnBatteryIcon(false);
        }
        IAodClock clock = styleController.inflateView(clockContainer, current);
        // With dual clocks the latch needs two countdowns, one per zone-name completion callback.
        // If both arrive within 1 second the wait ends at once; otherwise it gives up after 1
        // second and rendering goes ahead.
        if (AODSettings.isDualClock(getContext()) && clock instanceof SuperWallpaperClock) {
            CountDownLatch countDownLatch = new CountDownLatch(2);
            ((SuperWallpaperClock) clock).setGetZoneNameCompleteListener(zoneName -> {
                countDownLatch.countDown();
            });
            try {
                countDownLatch.await(1L,
                        TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, "getClockImageForSuperWallpaper: ", e);
            }
        }
        styleController.handleUpdateTime(DateFormat.is24HourFormat(getContext()));
        View giftContainer = fakeAodView.findViewById(R.id.fake_aod_gift_msg_container);
        if (giftContainer != null) {
            // INVISIBLE rather than GONE keeps the space of the gift message in the layout, so the
            // other views keep their positions.
            giftContainer.setVisibility(View.INVISIBLE);
        }
        fakeAodView.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        fakeAodView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Unlike in getThumbnailForWallpaper, the view is drawn with no translation or scaling, so
        // the image matches screen coordinates.
        fakeAodView.draw(canvas);
        final File imageFolder = new File(getContext().getFilesDir(), "images");
        if (!imageFolder.exists()) {
            imageFolder.mkdirs();
        }
        final File file = new File(imageFolder, "clock_img.png");
        try {
            BitmapFactoryUtils.INSTANCE.saveToFile(bitmap, file.getPath(), true);
            extras.putParcelable("image", bitmap);
        } catch (IOException e) {
            Log.e(TAG, "error...", e);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "getClockImageForSuperWallpaper: ", e);
        }
        Uri uri = FileProvider.getUriForFile(getContext(), "com.miui.aod.fileprovider", file);
        getContext().grantUriPermission(getCallingPackage(), uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }

    /**
     * Returns text for the current show style: a start-end time range for style 1, otherwise the
     * matching entry of the show-style list, or null when the mapped index is out of range.
     */
    public static String getShowModeTip(Context context) {
        CharSequence[] showStyleArray = AODSettings.getShowStyleEntries(context);
        int value = Utils.getShowStyle(context);
        value = Utils.verifyShowStyle(context, value);
        String showModeTip;
        if (value == 1) {
            Calendar calendar = new Calendar();
            String format;
            if (DateFormat.is24HourFormat(context)) {
                format = context.getResources().getString(R.string.preference_show_time_box_time_24);
            } else {
                format = context.getResources().getString(R.string.preference_show_time_box_time);
            }
            long start = Utils.getAodStartTime(context);
            long end = Utils.getAodEndTime(context);
            // Start and end are millisecond offsets split into hours and minutes; e.g. 27,000,000
            // ms is 7 hours with 1,800,000 ms left over, which is 30 minutes, so 7:30.
            calendar.set(Calendar.HOUR, (int) (start / DateUtils.HOUR_IN_MILLIS));
            calendar.set(Calendar.MINUTE, (int) (start % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS));
            // One Calendar is reused, so the start must be formatted before its fields are
            // overwritten with the end.
            showModeTip = calendar.format(context, format);
            calendar.set(Calendar.HOUR, (int) (end / DateUtils.HOUR_IN_MILLIS));
            calendar.set(Calendar.MINUTE, (int) (end % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS));
            showModeTip += "-" + calendar.format(context, format);
        } else {
            int index = AODSettings.translateShowStyleValue2Index(value);
            if (index >= 0 && index < showStyleArray.length) {
                showModeTip = showStyleArray[index].toString();
            } else {
                showModeTip = null;
            }
        }
        return showModeTip;
    }

    /**
     * Reports only whether AOD is enabled, as either the always-show string or the hide string.
     */
    public String getAodModeTip() {
        return Utils.isAodEnable(getContext()) ?
                getContext().getString(R.string.aod_setting_always_show) :
                getContext().getString(R.string.aod_setting_hide);
    }
}
