/*
 * Lists the file extensions the app recognizes, each with the mixed-case string Gson uses for it
 * in JSON. An UNSUPPORTED constant has no JSON name and an empty serializedName. A single
 * predicate marks which types belong to the PDF-conversion group.
 */
package com.melrolio.android.melrolio.models.ccmp.document

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class SupportedFileExtension(val serializedName:String = "") {
    @SerializedName("Asp")
    ASP("Asp"), @SerializedName("Avi")
    AVI("Avi"), @SerializedName("Bmp")
    BMP("Bmp"), @SerializedName("Doc")
    DOC("Doc"), @SerializedName("Docx")
    DOCX("Docx"), @SerializedName("Dot")
    DOT("Dot"), @SerializedName("Dotx")
    DOTX("Dotx"), @SerializedName("Flv")
    FLV("Flv"), @SerializedName("Gif")
    GIF("Gif"), @SerializedName("Htm")
    HTM("Htm"), @SerializedName("Html")
    HTML("Html"), @SerializedName("Jpg")
    JPG("Jpg"), @SerializedName("Jpeg")
    JPEG("Jpeg"), @SerializedName("Keynote")
    KEYNOTE("Keynote"), @SerializedName("M4v")
    M4V("M4v"), @SerializedName("Mp3")
    MP3("Mp3"), @SerializedName("Mp4")
    MP4("Mp4"), @SerializedName("Mpeg")
    MPEG("Mpeg"), @SerializedName("Mov")
    MOV("Mov"), @SerializedName("Mpg")
    MPG("Mpg"), @SerializedName("Numbers")
    NUMBERS("Numbers"), @SerializedName("Odp")
    ODP("Odp"), @SerializedName("Ods")
    ODS("Ods"), @SerializedName("Odt")
    ODT("Odt"), @SerializedName("Pages")
    PAGES("Pages"), @SerializedName("Pdf")
    PDF("Pdf"), @SerializedName("Png")
    PNG("Png"), @SerializedName("Pps")
    PPS("Pps"), @SerializedName("Ppsx")
    PPSX("Ppsx"), @SerializedName("Ppt")
    PPT("Ppt"), @SerializedName("Pptx")
    PPTX("Pptx"), @SerializedName("Rtf")
    RTF("Rtf"), @SerializedName("Swf")
    SWF("Swf"), @SerializedName("Tif")
    TIF("Tif"), @SerializedName("Tiff")
    TIFF("Tiff"), @SerializedName("Txt")
    TXT("Txt"), @SerializedName("Wav")
    WAV("Wav"), @SerializedName("Wma")
    WMA("Wma"), @SerializedName("Wmv")
    WMV("Wmv"), @SerializedName("Wpd")
    WPD("Wpd"), @SerializedName("Xls")
    XLS("Xls"), @SerializedName("Xlsx")
    XLSX("Xlsx"),
    UNSUPPORTED();

    /**
     * True for PDF and for the doc, dot, ppt, pps and xls types along with their x variants,
     * eleven constants in all. For example, DOCX gives true, while ODT, PNG and UNSUPPORTED give
     * false.
     */
    fun isPdfConversionFileType(): Boolean {
        return when (this) {
            PDF, DOC, DOCX, DOT, DOTX, PPT, PPTX, PPS, PPSX, XLS, XLSX -> true
            else -> false
        }
    }
}
