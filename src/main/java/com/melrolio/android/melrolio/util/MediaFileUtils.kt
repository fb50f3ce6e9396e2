package com.melrolio.android.melrolio.util

import com.melrolio.android.melrolio.models.ccmp.document.documentRevisionSupportedMediaFormats
import java.io.File

/**
 * Checks whether or not we support the extension
 */
fun File.isSupportedMediaType(): Boolean {
    // The match is case-sensitive and uses only the text after the last dot, so a file with no
    // extension gives an empty string.
    return this.extension in documentRevisionSupportedMediaFormats
}
