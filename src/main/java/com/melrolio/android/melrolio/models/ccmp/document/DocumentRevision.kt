/*
 * Extension helpers that derive a revision's cached file name, tag and display URL, and classify
 * it by file type. getFileName joins the document, revision and file ids with an extension from
 * fileExtension, which turns office formats and PDF into "pdf". getTempDocumentFile places that
 * name in a cache directory, and the existence, delete and media checks all rest on the same name
 * or mapping.
 */
package com.melrolio.android.melrolio.models.ccmp.document

import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.models.ccmp.file.CCMPFile
import java.io.File
import java.util.Locale

fun DocumentRevision.getTempDocumentFile(cacheDir: File) = File(cacheDir, getFileName())

fun DocumentRevision.deleteTempDocument(cacheDir: File): Boolean {
    val tempDocumentFile = getTempDocumentFile(cacheDir)

    return tempDocumentFile.run {
        // Returns false both when the file is absent and when deletion fails, so callers cannot
        // tell the two apart.
        exists() && delete()
    }
}

fun DocumentRevision.tempDocumentFileExists(cacheDir: File) = getTempDocumentFile(cacheDir).exists()

fun DocumentRevision.getTag(): String =
    "${documentId}_$id"

fun DocumentRevision.getMediaUrl(baseUrl: String) = baseUrl + "v1/documents/$documentId/revisions/$id" + "/display"

// Office formats are served converted to PDF, so they share the "pdf" extension.
private val DocumentRevision.fileExtension
    get() : String {
        // A revision without a file falls back to a default-constructed CCMPFile, so this never
        // throws on a null file.
        val file = this.file ?: CCMPFile()
        return when (file.fileExtension) {
            SupportedFileExtension.DOC, SupportedFileExtension.DOCX, SupportedFileExtension.DOT,
            SupportedFileExtension.DOTX, SupportedFileExtension.PDF, SupportedFileExtension.PPS,
            SupportedFileExtension.PPSX, SupportedFileExtension.PPT, SupportedFileExtension.PPTX,
            SupportedFileExtension.XLS, SupportedFileExtension.XLSX -> {
                "pdf"
            }
            else -> file.fileExtension.name.toLowerCase(Locale.ENGLISH)
        }
    }

fun DocumentRevision.getFileName(): String {
        return "$documentId.$id.$fileId.$fileExtension"
    }

val documentRevisionSupportedMediaFormats: Array<String> get() = arrayOf(
    "avi",
    "flv",
    "mov",
    "mp3",
    "mp4",
    "mpg",
    "mpeg",
    "swf",
    "wmv"
)

/**
 * Uses the mapped extension, so office formats, mapped to "pdf", never count as media.
 */
fun DocumentRevision.isMediaFormat(): Boolean = documentRevisionSupportedMediaFormats.contains(fileExtension)
