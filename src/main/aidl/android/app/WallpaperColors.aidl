package android.app;

parcelable WallpaperColors;
