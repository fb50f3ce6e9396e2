/*
 * Extension helpers that derive local file names, cache files, remote content URLs and format
 * checks for a StorageProviderContainer. A file name is the id plus the extension picked by
 * fileExtensionName, and getTempDocumentFile places that name in the given cache directory.
 */
package com.melrolio.android.melrolio.models.storageproviders

import com.melrolio.android.melrolio.models.ccmp.document.SupportedFileExtension
import com.melrolio.android.melrolio.models.storageprovider.StorageProviderContainer
import com.melrolio.android.melrolio.util.isMediaFormat
import java.io.File
import java.util.Locale

// Office formats are delivered converted to PDF
private val StorageProviderContainer.fileExtensionName: String
    get() {
        // A DOCX entry yields pdf, while any other constant's name is lowercased with English
        // locale rules, so the result does not change with the device language.
        return when (fileExtension) {
            SupportedFileExtension.PDF,
            SupportedFileExtension.DOC,
            SupportedFileExtension.DOCX,
            SupportedFileExtension.DOT,
            SupportedFileExtension.DOTX,
            SupportedFileExtension.PPT,
            SupportedFileExtension.PPTX,
            SupportedFileExtension.PPS,
            SupportedFileExtension.PPSX,
            SupportedFileExtension.XLS,
            SupportedFileExtension.XLSX -> "pdf"
            else -> fileExtension.name.lowercase(Locale.ENGLISH)
        }
    }

fun StorageProviderContainer.getFileName(): String {
        // For id 42 with a DOCX extension this gives 42.pdf.
        return "${id}.${fileExtensionName}"
    }

fun StorageProviderContainer.getMediaUrl(baseUrl: String, providerId: String): String {
    // baseUrl is joined as is, so it must end with a slash because path has no leading one.
    val path = "v1/users/me/storage-providers/$providerId/files/$id/contents"
    return baseUrl + path
}

fun StorageProviderContainer.getTag(): String {
        return "${this.name}_$id"
    }

fun StorageProviderContainer.getTempDocumentFile(cacheDir: File): File {
    return File(cacheDir, getFileName())
}

val StorageProviderContainer.isMediaFormat: Boolean
    get() {
        return fileExtension.isMediaFormat
    }

fun StorageProviderContainer.isPdfConversionFileType(): Boolean {
        return fileExtension.isPdfConversionFileType()
    }
