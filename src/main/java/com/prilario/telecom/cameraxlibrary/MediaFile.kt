/*
 * Holds one media item's file paths, type code, optional video details, coordinates and date, and
 * lets it pass between Android components as a Parcelable. Serialization runs through
 * writeToParcel, and the Parcel constructor, reached via CREATOR, rebuilds the object.
 */
package com.prilario.telecom.cameraxlibrary

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

data class MediaFile(
    val id: String = UUID.randomUUID().toString(),
    val filePath: String?,
    val fileName: String?,
    var fileTypeId: Int = 0,
    var thumbnailPath: String?,
    var videoDuration: String? = null,
    var videoPreviewFilePath: String? = null,
    val latitude: String? = null,
    val longitude: String? = null,
    val date: String? = null
) : Parcelable {

    /**
     * A null id read from the parcel is replaced by a new random UUID rather than kept null.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readString() ?: UUID.randomUUID().toString(),
        filePath = parcel.readString(),
        fileName = parcel.readString(),
        fileTypeId = parcel.readInt(),
        thumbnailPath = parcel.readString(),
        videoDuration = parcel.readString(),
        videoPreviewFilePath = parcel.readString(),
        latitude = parcel.readString(),
        longitude = parcel.readString(),
        date = parcel.readString()
    ) {
    }

    /**
     * Fields are written in the exact order the Parcel constructor reads them; reordering or
     * adding one here without matching it there shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(filePath)
        parcel.writeString(fileName)
        parcel.writeInt(fileTypeId)
        parcel.writeString(thumbnailPath)
        parcel.writeString(videoDuration)
        parcel.writeString(videoPreviewFilePath)
        parcel.writeString(latitude)
        parcel.writeString(longitude)
        parcel.writeString(date)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MediaFile> {
        override fun createFromParcel(parcel: Parcel): MediaFile {
            return MediaFile(parcel)
        }

        /**
         * Returns empty, nullable slots for the caller to fill.
         */
        override fun newArray(size: Int): Array<MediaFile?> {
            return arrayOfNulls(size)
        }
    }
}
