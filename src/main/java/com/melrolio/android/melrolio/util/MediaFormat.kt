/*
 * Sorts supported file extensions into playable media and everything else.
 */
package com.melrolio.android.melrolio.util

import com.melrolio.android.melrolio.models.ccmp.document.SupportedFileExtension

/**
 * Checks whether the [SupportedFileExtension] points
 * to playable media.
 */
val SupportedFileExtension.isMediaFormat: Boolean
    get() = when (this) {
        // Only these nine audio and video extensions count as playable; every other value falls to
        // false.
        SupportedFileExtension.AVI,
        SupportedFileExtension.FLV,
        SupportedFileExtension.MOV,
        SupportedFileExtension.MP3,
        SupportedFileExtension.MP4,
        SupportedFileExtension.MPG,
        SupportedFileExtension.MPEG,
        SupportedFileExtension.SWF,
        SupportedFileExtension.WMV -> true
        else -> false
    }
