/*
 * Resolves the icon drawn for a notification and reads MIUI-specific fields from a notification.
 * getAppIcon picks one of three routes: the posting app's launcher icon (getAppIconByPackageName
 * and tryGetAppIconWithComponent, with the notification's small icon as a fallback), a themed icon
 * carried in the notification extras, or the small icon drawn over a tinted circle by
 * createIconWithBackground. The circle color comes from calculateContrastColor, which reaches the
 * platform's ContrastColorUtil through reflection and falls back to the background color on any
 * failure. The title and target-class readers return an empty string rather than null when data is
 * absent.
 */
package com.miui.aod.notification;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.UserHandle;
import android.os.UserManager;
import android.service.notification.NotificationListenerService;
import android.text.TextUtils;
import android.util.Log;

import com.miui.aod.AODApplication;
import com.miui.aod.util.ReflectUtil;
import com.miui.maml.util.AppIconsHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import miui.content.res.IconCustomizer;
import miui.os.Build;

import miuix.mgl.R;

public final class NotificationUtils {

    private static final String TAG = "NotificationUtils";

    /**
     * Picked once at class load: one of two mail packages, depending on whether this is an
     * international build.
     */
    public static final String MAIL_ICON_PKG = Build.IS_INTERNATIONAL_BUILD ? "com.google.android.gm" : "com.android.email";

    /**
     * Non-default themes always use the app's own launcher icon. With the default theme,
     * mUseSmallIcon takes priority and builds the tinted circular badge from the small icon.
     * Otherwise a custom icon from the extras is tried, and if that yields null the launcher icon
     * path is used after all.
     */
    public static Drawable getAppIcon(Context context, final NotificationController.NotificationData notificationData,
                                      Notification notification) {
        if (!notificationData.mIsDefaultTheme) {
            return getAppIconInner(context, notification, notificationData.mPackageName, notificationData.mClassName);
        }

        if (notificationData.mUseSmallIcon) {
            return createIconWithBackground(AODApplication.sInstance, notification.getSmallIcon().loadDrawable(context), notificationData.mColor, notificationData.mIsNightMode);
        }

        Drawable customAppIcon = getCustomAppIcon(context, notification, notificationData.mPackageName);
        if (customAppIcon == null) {
            return getAppIconInner(context, notification, notificationData.mPackageName, notificationData.mClassName);
        }

        return customAppIcon;
    }

    /**
     * Returns null at the first failing step. That happens when the controller disallows custom
     * icons for the package, when the extras carry no Icon under "miui.appIcon", when the Icon
     * cannot load, or when IconCustomizer throws. Each null sends getAppIcon back to the launcher
     * icon.
     */
    public static Drawable getCustomAppIcon(Context context, Notification notification, String packageName) {
        if (!NotificationController.getInstance(context).canCustomAppIcon(packageName)) {
            return null;
        }

        Icon miuiAppIcon = getMiuiAppIcon(notification);
        if (miuiAppIcon == null) {
            return null;
        }

        Drawable drawable = miuiAppIcon.loadDrawable(context);
        if (drawable == null) {
            return null;
        }

        return getIconStyleDrawable(drawable, true);
    }

    /**
     * Falls back to the notification's small icon only when neither a launcher nor a package icon
     * was found.
     */
    private static Drawable getAppIconInner(Context context, Notification notification, String packageName, String className) {
        Drawable appIcon = getAppIconByPackageName(context, packageName, className);
        if (appIcon == null) {
            return notification.getSmallIcon().loadDrawable(context);
        }

        return appIcon;
    }

    private static Icon getMiuiAppIcon(Notification notification) {
        // A missing entry, or any value other than an Icon under this key, is treated as absent.
        Parcelable parcelable = notification.extras.getParcelable("miui.appIcon");
        if (parcelable instanceof Icon) {
            return (Icon) parcelable;
        }

        return null;
    }

    /**
     * Any exception from the theme styling call becomes a null result logged under TAG; callers
     * read null as no custom icon.
     */
    public static Drawable getIconStyleDrawable(Drawable drawable, boolean forceCompatible) {
        try {
            return IconCustomizer.generateIconStyleDrawable(drawable, forceCompatible);
        } catch (Exception e) {
            Log.e(TAG, "getIconStyleDrawable.e", e);
            return null;
        }
    }

    /**
     * Maps the package and activity to the app whose icon should stand for it, then tries two
     * lookups in a build-dependent order. For example, on a non-international build a telecom
     * notification becomes com.android.contacts with the dialer activity. The component lookup
     * runs first, and the plain package icon is used only if that returns null.
     */
    public static Drawable getAppIconByPackageName(Context context, String packageName, String className) {
        String pkg;
        String cls;
        // System telecom and calendar notifications are redirected to a fixed launcher activity of
        // the corresponding app.
        if ("com.android.server.telecom".equals(packageName)) {
            pkg = "com.android.contacts";
            cls = "com.android.contacts.activities.TwelveKeyDialer";
        } else if ("com.android.calendar".equals(packageName)) {
            pkg = "com.android.calendar";
            cls = "com.android.calendar.homepage.AllInOneActivity";
        } else {
            pkg = packageName;
            cls = className;
        }

        Drawable drawable;
        // International builds prefer the Google dialer and messaging apps. Their activity class
        // is cleared, so only a package-level icon can be found for them.
        if (Build.IS_INTERNATIONAL_BUILD) {
            if ("com.android.contacts".equals(pkg)) {
                pkg = "com.google.android.dialer";
                cls = null;
            } else if ("com.android.mms".equals(pkg)) {
                pkg = "com.google.android.apps.messaging";
                cls = null;
            }

            try {
                // PackageManager reports a missing package by throwing, so drawable is null below
                // only after the catch.
                drawable = context.getPackageManager().getApplicationIcon(pkg);
            } catch (PackageManager.NameNotFoundException e) {
                drawable = null;
                Log.e(TAG, "error...", e);
            }

            if (drawable == null) {
                // Fall back to the stock apps when the Google replacements are missing
                String fallbackPkg;
                String fallbackCls;
                // Undoes the substitution above, so a device without the replacement app still
                // shows the stock dialer or messaging icon. Other packages retry with the
                // component lookup.
                if ("com.google.android.dialer".equals(pkg)) {
                    fallbackPkg = "com.android.contacts";
                    fallbackCls = "com.android.contacts.activities.TwelveKeyDialer";
                } else if ("com.google.android.apps.messaging".equals(pkg)) {
                    fallbackPkg = "com.android.mms";
                    fallbackCls = null;
                } else {
                    fallbackPkg = pkg;
                    fallbackCls = cls;
                }
                drawable = tryGetAppIconWithComponent(context, fallbackPkg, fallbackCls);
            }
        } else {
            // The exact launcher activity is tried first; the package-wide icon from
            // PackageManager is the second attempt.
            drawable = tryGetAppIconWithComponent(context, pkg, cls);
            if (drawable == null) {
                try {
                    drawable = context.getPackageManager().getApplicationIcon(pkg);
                } catch (PackageManager.NameNotFoundException e) {
                    drawable = null;
                    Log.e(TAG, "error...", e);
                }
            }
        }

        return drawable;
    }

    /**
     * Searches every profile returned by UserManager for a launcher activity of pkg whose class
     * equals cls. When none matches, including when cls is null, it returns the package-level
     * customized icon, which may itself be null. It returns null without any lookup for an empty
     * pkg or a missing system service.
     */
    private static Drawable tryGetAppIconWithComponent(Context context, String pkg, String cls) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }

        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        if (launcherApps == null) {
            return null;
        }

        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (userManager == null) {
            return null;
        }

        Drawable drawable = null;
        // A null profile list is treated as empty, which skips straight to the package-level
        // fallback.
        List<UserHandle> userProfiles = userManager.getUserProfiles();
        if (userProfiles == null) {
            userProfiles = Collections.emptyList();
        }

        // There is no break, so if several profiles hold a matching activity, the icon from the
        // last one visited wins.
        for (UserHandle userHandle : userProfiles) {
            for (LauncherActivityInfo launcherActivityInfo : launcherApps.getActivityList(pkg, userHandle)) {
                String className = launcherActivityInfo.getComponentName().getClassName();
                if (cls != null && cls.equals(className)) {
                    // Sources are tried in this order: the icon helper with the given constant,
                    // then the per-activity customized icon, then the package-level customized
                    // icon, then the launcher's raw icon at density 0. The package-level icon is
                    // tried only when this user has exactly one launcher activity for pkg.
                    Drawable appIconDrawable = AppIconsHelper.getIconDrawable(context, pkg, cls, 3600000L, launcherActivityInfo.getUser());
                    if (appIconDrawable == null) {
                        appIconDrawable = IconCustomizer.getCustomizedIcon(context, pkg, cls, null);
                    }

                    if (appIconDrawable == null && launcherApps.getActivityList(pkg, launcherActivityInfo.getUser()).size() == 1) {
                        appIconDrawable = IconCustomizer.getCustomizedIcon(context, pkg, null, null);
                    }

                    if (appIconDrawable == null) {
                        appIconDrawable = launcherActivityInfo.getIcon(0);
                    }

                    drawable = appIconDrawable;
                }
            }
        }
        if (drawable == null) {
            return IconCustomizer.getCustomizedIcon(context, pkg, null, null);
        }
        return drawable;
    }

    /**
     * Null-safe at both levels. A missing notification, extras or title gives "". A non-String
     * title, such as styled text, is flattened with toString and loses any spans.
     */
    public static String getNotificationTitle(Notification notification) {
        if (notification != null) {
            Bundle extras = notification.extras;
            if (extras != null) {
                Object object = extras.get(Notification.EXTRA_TITLE);
                if (object instanceof String) {
                    return (String) object;
                }

                return object != null ? object.toString() : "";
            }
        }

        return "";
    }

    /**
     * Prefers the "miui.targetPkg" extra. Otherwise it reads the private extraNotification field
     * and calls its getTargetPkg by reflection. Any failure, including a missing field or a null
     * field value that throws inside the try, is logged and yields "".
     */
    public static CharSequence getTargetPkg(Notification notification) {
        if (notification.extras.containsKey("miui.targetPkg")) {
            return notification.extras.getCharSequence("miui.targetPkg");
        }

        try {
            Field extraNotification = notification.getClass().getDeclaredField("extraNotification");
            extraNotification.setAccessible(true);
            Object extra = extraNotification.get(notification);

            Method getTargetPkg = extra.getClass().getDeclaredMethod("getTargetPkg");
            getTargetPkg.setAccessible(true);
            return (CharSequence) getTargetPkg.invoke(extra);
        } catch (Exception e) {
            Log.e(TAG, "error...", e);
            return "";
        }
    }

    /**
     * Uses the same two-step lookup as getTargetPkg, with "miui.messageClassName" and
     * getMessageClassName. A null from either source also becomes "", so the result is never null.
     */
    public static String getTargetClass(Notification notification) {
        CharSequence charSequence = null;
        if (notification.extras.containsKey("miui.messageClassName")) {
            charSequence = notification.extras.getCharSequence("miui.messageClassName");
        } else {
            try {
                Field extraNotification = notification.getClass().getDeclaredField("extraNotification");
                extraNotification.setAccessible(true);
                Object extra = extraNotification.get(notification);

                Method getMessageClassName = extra.getClass().getDeclaredMethod("getMessageClassName");
                getMessageClassName.setAccessible(true);
                charSequence = (CharSequence) getMessageClassName.invoke(extra);
            } catch (Exception e) {
                Log.e(TAG, "error...", e);
            }
        }

        if (charSequence == null) {
            return "";
        }

        return charSequence.toString();
    }

    /**
     * Forwards unchanged to the helper of the same name in com.miui.aod.utils; a RemoteException
     * propagates to the caller.
     */
    public static void registerAsSystemService(NotificationListenerService notificationListenerService, Context context, ComponentName componentName, int userId) throws android.os.RemoteException {
        com.miui.aod.utils.NotificationUtils.registerAsSystemService(notificationListenerService, context, componentName, userId);
    }

    /**
     * Forwards unchanged to the same helper class in com.miui.aod.utils.
     */
    public static Uri maybeAddUserId(Uri uri, int userId) {
        return com.miui.aod.utils.NotificationUtils.maybeAddUserId(uri, userId);
    }

    /**
     * Builds a circle filled with the contrast color and centers the icon, tinted with the surface
     * color, inside it. The inset equals the padding dimension: with a 48px background and 8px
     * padding, iconSize is 32 and (48 - 32) / 2 = 8 on every side. Colors are read from
     * AODApplication.sysuiContext and its theme, while sizes come from the given context.
     */
    public static LayerDrawable createIconWithBackground(Context context, Drawable icon, int notificationColor, boolean isNightMode) {
        int backgroundSize = context.getResources().getDimensionPixelSize(R.dimen.notification_right_icon_size);
        int iconSize = backgroundSize - 2 * context.getResources().getDimensionPixelSize(R.dimen.notification_small_icon_background_padding);
        // Night mode selects the dark variants of both the surface color and the primary color.
        int color = AODApplication.sysuiContext.getResources().getColor(isNightMode ? android.R.color.system_surface_container_high_dark : android.R.color.system_surface_container_high_light, AODApplication.sysuiContext.getTheme());
        int contrastColor = calculateContrastColor(context, notificationColor, AODApplication.sysuiContext.getResources().getColor(isNightMode ? android.R.color.system_primary_dark : android.R.color.system_primary_light, AODApplication.sysuiContext.getTheme()), color, isNightMode);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(contrastColor);

        // SRC_ATOP keeps the icon's alpha shape but paints every visible pixel in the surface
        // color. This mutates the drawable passed in, so other holders of the same instance see
        // the tint too.
        icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));

        int iconBackgroundWidthDiff = (backgroundSize - iconSize) / 2;
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{gradientDrawable, icon});
        // Layer 1 is the icon; layer 0, the circle, fills the full square set just below.
        layerDrawable.setLayerInset(1, iconBackgroundWidthDiff, iconBackgroundWidthDiff, iconBackgroundWidthDiff, iconBackgroundWidthDiff);
        layerDrawable.setBounds(0, 0, backgroundSize, backgroundSize);
        return layerDrawable;
    }

    /**
     * A nonzero notificationColor is adjusted for contrast against backgroundColor. Otherwise any
     * primaryColor other than 1 is used as given, and primaryColor equal to 1 falls back to the
     * default color. The result is always made opaque over backgroundColor.
     */
    private static int calculateContrastColor(Context context, int notificationColor, int primaryColor, int backgroundColor, boolean isNightMode) {
        int resolveDefaultColor;
        // Zero is the notification's default, unset color, so it skips the contrast adjustment.
        if (notificationColor != 0) {
            resolveDefaultColor = resolveContrastColor(context, notificationColor, backgroundColor, isNightMode);
        } else if (primaryColor != 1) {
            resolveDefaultColor = primaryColor;
        } else {
            resolveDefaultColor = resolveDefaultColor(context, backgroundColor, isNightMode);
        }

        return flattenAlpha(resolveDefaultColor, backgroundColor);
    }

    /**
     * Only translucent colors are composited. A color with alpha 128 is blended over
     * backgroundColor into a result, while alpha 255 passes through untouched.
     */
    private static int flattenAlpha(int color, int backgroundColor) {
        return Color.alpha(color) != 255 ? compositeColors(color, backgroundColor) : color;
    }

    /**
     * This is a reflective call into an internal platform class. If it fails, the background color
     * backgroundColor is returned instead.
     */
    private static int resolveDefaultColor(Context context, int backgroundColor, boolean isNightMode) {
        try {
            // The cast unboxes the returned Integer; a null result throws inside the try and takes
            // the fallback path.
            return (int) ReflectUtil.callStaticObjectMethod(Class.forName("com.android.internal.util.ContrastColorUtil"), Integer.class, "resolveDefaultColor", new Class[]{Context.class, Integer.TYPE, Boolean.TYPE}, new Object[]{context, backgroundColor, isNightMode});
        } catch (Throwable th) {
            Log.d(TAG, "resolveDefaultColor ERROR", th);
            return backgroundColor;
        }
    }

    /**
     * Makes a reflective call into the same internal platform class as resolveDefaultColor. Any
     * Throwable, including a missing class or method, is logged at debug level. The background
     * color is then returned in place of the adjusted notification color.
     */
    private static int resolveContrastColor(Context context, int notificationColor, int backgroundColor, boolean isNightMode) {
        try {
            return (int) ReflectUtil.callStaticObjectMethod(Class.forName("com.android.internal.util.ContrastColorUtil"), Integer.class, "resolveContrastColor", new Class[]{Context.class, Integer.TYPE, Integer.TYPE, Boolean.TYPE}, new Object[]{context, notificationColor, backgroundColor, isNightMode});
        } catch (Throwable th) {
            Log.d(TAG, "resolveContrastColor ERROR", th);
            return backgroundColor;
        }
    }

    /**
     * If the reflective call fails, the background is returned and the foreground is dropped.
     */
    private static int compositeColors(int foreground, int background) {
        try {
            return (int) ReflectUtil.callStaticObjectMethod(Class.forName("com.android.internal.util.ContrastColorUtil"), Integer.class, "compositeColors", new Class[]{Integer.TYPE, Integer.TYPE}, new Object[]{foreground, background});
        } catch (Throwable th) {
            Log.d(TAG, "compositeColors ERROR", th);
            return background;
        }
    }
}
