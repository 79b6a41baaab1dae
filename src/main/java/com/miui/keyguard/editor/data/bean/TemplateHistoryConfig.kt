/*
 * Describes one saved lock-screen template as a row of the Room table template_history_config,
 * with its config URI, screenshot URIs per screen layout and flags. The getters take a
 * screen-status code and return the matching screenshot or wallpaper-screenshot URI. The @Ignore
 * fields hold runtime-only state that is not written to the table or the parcel. The Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.miui.keyguard.editor.data.bean

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

private const val TAG = "TemplateHistoryConfig"

@Entity(tableName = "template_history_config")
@Suppress("LongParameterList")
data class TemplateHistoryConfig(
    val templateId: String,
    val configUri: String,
    val loadingColor: Int,
    val smallScreenshotUri: String?,
    val largePortraitScreenshotUri: String?,
    val largeLandscapeScreenshotUri: String?,
    val smallWallpaperScreenshotUri: String?,
    val largePortWallpaperScreenshotUri: String?,
    val largeLandWallpaperScreenshotUri: String?,
    val isDualClock: Boolean,
    val isThirdPartyWallpaper: Boolean,
    val resourceType: String,
    var originResourcePath: String?,
    val lastModifiedTime: Long,
    val templateName: String?,
    val isCurrent: Int,
    val hideFlag: Int,
    val magicType: Int,
    val isDarkWallpaper: Int,
    val isAiGenerated: Boolean
) : Parcelable {
    /**
     * With autoGenerate, the default 0 lets Room assign the key on insert; the body property sits
     * outside the constructor, so the parcel code carries it separately.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    @Ignore
    var isLoadCompleted: Boolean = false

    @Ignore
    var loadingDrawable: Drawable? = null

    @Ignore
    var screenshotImage: Bitmap? = null

    @Ignore
    var homeScreenshot: Bitmap? = null

    @Ignore
    var accessConfig: CommonConfig? = null

    // screenStatus: 1 = small screen, 2 = large portrait, 3 = large landscape
    fun getCurrentScreenshotUri(screenStatus: Int): String? {
        return when (screenStatus) {
            1 -> smallScreenshotUri
            2 -> largePortraitScreenshotUri
            3 -> largeLandscapeScreenshotUri
            else -> {
                Log.w(TAG, "getCurrentScreenshotUri: error screenStatus=$screenStatus")
                null
            }
        }
    }

    /**
     * Uses the same screen-status codes as getCurrentScreenshotUri; for example 3 returns
     * largeLandWallpaperScreenshotUri, while 0 logs a warning and returns null.
     */
    fun getCurrentWallpaperScreenshotUri(screenStatus: Int): String? {
        return when (screenStatus) {
            1 -> smallWallpaperScreenshotUri
            2 -> largePortWallpaperScreenshotUri
            3 -> largeLandWallpaperScreenshotUri
            else -> {
                Log.w(TAG, "getCurrentWallpaperScreenshotUri: error screenStatus=$screenStatus")
                null
            }
        }
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. The !! reads expect templateId,
     * configUri and resourceType, which are non-null properties and so are always written as
     * strings.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() == 1
    ) {
        // id is written last, after every constructor value, so it is read only after delegating
        // to the primary constructor.
        id = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(templateId)
        parcel.writeString(configUri)
        parcel.writeInt(loadingColor)
        parcel.writeString(smallScreenshotUri)
        parcel.writeString(largePortraitScreenshotUri)
        parcel.writeString(largeLandscapeScreenshotUri)
        parcel.writeString(smallWallpaperScreenshotUri)
        parcel.writeString(largePortWallpaperScreenshotUri)
        parcel.writeString(largeLandWallpaperScreenshotUri)
        // The two flags are written as bytes and read back as byte != 0.
        parcel.writeByte(if (isDualClock) 1 else 0)
        parcel.writeByte(if (isThirdPartyWallpaper) 1 else 0)
        parcel.writeString(resourceType)
        parcel.writeString(originResourcePath)
        parcel.writeLong(lastModifiedTime)
        parcel.writeString(templateName)
        parcel.writeInt(isCurrent)
        parcel.writeInt(hideFlag)
        parcel.writeInt(magicType)
        parcel.writeInt(isDarkWallpaper)
        // Unlike the earlier flags, isAiGenerated is an Int, and the reader treats only 1 as true.
        parcel.writeInt(if (isAiGenerated) 1 else 0)
        parcel.writeLong(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds a Parcelable's creator through a static CREATOR field, which this named
     * companion object provides.
     */
    companion object CREATOR : Parcelable.Creator<TemplateHistoryConfig> {
        override fun createFromParcel(parcel: Parcel): TemplateHistoryConfig {
            return TemplateHistoryConfig(parcel)
        }

        override fun newArray(size: Int): Array<TemplateHistoryConfig?> {
            return arrayOfNulls(size)
        }
    }
}
