/*
 * Shows a bottom-sheet layout of share actions for one document revision. The Document and the
 * DocumentRevision arrive as JSON strings in the fragment arguments and are parsed with Gson each
 * time they are read. onViewCreated sets up four rows: copy an internal link, copy a public link
 * (shown only for public documents), share the presenter's local file through FileProvider, and
 * share the revision's original file through a content URI built from document metadata. The
 * presenter supplies the local file, the base URLs, the site key and the analytics calls.
 */
package com.melrolio.android.melrolio.documentviewer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider

import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.document.SupportedFileExtension
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.document.presenter.DocumentSharePresenter
import com.melrolio.android.melrolio.document.presenter.DocumentSharePresenterModule
import com.melrolio.android.melrolio.documentviewer2.SelectedRevisionView
import com.melrolio.android.melrolio.ui.mvp.BaseMvpFragment
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.copyToClipboard
import com.toxicbakery.logging.Arbor

import java.util.Locale

import org.kodein.di.DI
import org.kodein.di.instance

class DocumentShareSheet : BaseMvpFragment<SelectedRevisionView, DocumentSharePresenter>(), SelectedRevisionView {

    // DI module that provides the share presenter
    override val diModule: DI.Module get() = DocumentSharePresenterModule.getModule()

    /**
     * Injected by Kodein and used only to turn the JSON fragment arguments back into model
     * objects.
     */
    private val gson: Gson by instance()

    override val presenter: DocumentSharePresenter by instance()

    private val copyInternalLinkView: View by bindView(R.id.copy_internal_link_layout)

    private val copyPublicLinkView: View by bindView(R.id.copy_public_link_layout)

    private val shareView: View by bindView(R.id.share_layout)

    private val shareTextView: TextView by bindView(R.id.share_name)

    private val shareImageView: ImageView by bindView(R.id.share_icon)

    private val shareOriginalView: View by bindView(R.id.share_original_layout)

    private val shareOriginalImageView: ImageView by bindView(R.id.share_original_icon)

    private val shareOriginalTextView: TextView by bindView(R.id.share_original_name)

    /**
     * Parses the "document" argument again on every call and keeps no cache. A missing argument
     * throws, which would fail view setup or a click handler.
     */
    private fun getDocument(): Document {
        arguments?.getString("document")?.let {
            return gson.fromJson(it, Document::class.java)
        } ?: throw Exception("Missing argument document")
    }

    /**
     * Also serves SelectedRevisionView, so the presenter reads the same argument-backed revision.
     * A missing "document_revision" argument throws.
     */
    override fun getSelectedRevision(): DocumentRevision {
        arguments?.getString("document_revision")?.let {
            return gson.fromJson(it, DocumentRevision::class.java)
        }
            ?: throw Exception("Missing argument: document_revision")
    }

    /**
     * Returns null when the selected revision carries no file.
     */
    private fun currentFileExtension(): SupportedFileExtension? {
        return getSelectedRevision().file?.fileExtension
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCopyInternalLinkClick()
        setupCopyPublicLinkClick()
        setupShareClick()
        setupShareOriginalClick()
    }

    /**
     * Copies the internal link, shows a confirmation toast, records the share through the
     * presenter and then closes the sheet.
     */
    private fun setupCopyInternalLinkClick() {
        copyInternalLinkView.setOnClickListener {
            activity?.copyToClipboard(
                getString(R.string.document_copy_internal_link),
                buildInternalLinkUrl()
            )
            Toast.makeText(
                context,
                getString(R.string.document_copy_notification),
                Toast.LENGTH_LONG
            ).show()
            presenter.trackShareAction()
            dismiss()
        }
    }

    /**
     * Public status is checked once, at view creation. For a private document the row is hidden
     * and gets no click listener.
     */
    private fun setupCopyPublicLinkClick() {
        if (getDocument().isPublic) {
            copyPublicLinkView.setOnClickListener {
                activity?.copyToClipboard(
                    getString(R.string.document_copy_public_link),
                    buildPublicLinkUrl()
                )
                Toast.makeText(
                    context,
                    getString(R.string.document_copy_public_notification),
                    Toast.LENGTH_LONG
                ).show()
                // Unlike the internal-link row, this handler makes no presenter tracking call
                // before dismissing.
                dismiss()
            }
        } else {
            copyPublicLinkView.visibility = View.GONE
        }
    }

    private fun setupShareClick() {
        shareView.setOnClickListener {
            shareFile()
            // Analytics are enabled only when the shared local file has the same extension as the
            // revision's own file. For example, a local PDF of a DOCX revision gives false.
            presenter.setAnalyticsEnabled(findMatchingFileExtension() == currentFileExtension())
            dismiss()
        }
        // Throws during view setup if the local file's extension matches no SupportedFileExtension
        // name, so an unknown extension fails before any row is tapped.
        shareTextView.text = getString(
            R.string.document_menu_share_as,
            findMatchingFileExtension()?.name ?: throw Exception("Doc type missing")
        )
        shareImageView.setImageResource(
            iconForFileType(
                findMatchingFileExtension() ?: throw Exception("Doc type missing")
            )
        )
    }

    /**
     * FileProvider.getUriForFile needs an authority declared by a provider in the manifest and a
     * file under that provider's configured paths. Otherwise it throws IllegalArgumentException.
     */
    private fun shareFile() {
        val context = context ?: throw Exception("No Context found.")
        val uri = FileProvider.getUriForFile(
            context,
            "com.melrolio.android.melrolio.fileprovider",
            presenter.documentFile
        )
        val builder = ShareCompat.IntentBuilder.from(requireActivity())
        builder.setStream(uri)
        val intent = builder.intent
        // A wildcard type is set because no specific MIME type is worked out for the file.
        intent.type = "*/*"
        // Assigning flags replaces any flags the builder set. The read grant lets the receiving
        // app open the content URI.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

        startActivity(
            Intent.createChooser(
                intent,
                getString(R.string.document_share_chooser_title_share_via)
            )
        )
    }

    private fun setupShareOriginalClick() {
        // setupShareClick runs first and throws on an unmatched local extension, so the right-hand
        // side is non-null here. A revision without a file yields null, which differs, so the row
        // is shown and the label lookup below then throws.
        if (currentFileExtension() == findMatchingFileExtension()) {
            shareOriginalView.visibility = View.GONE
        } else {
            shareOriginalView.setOnClickListener {
                shareFileWithUri()
                presenter.setAnalyticsEnabled(true)
                dismiss()
            }
            //Set share text
            shareOriginalTextView.text = getString(
                R.string.document_menu_share_original,
                currentFileExtension()?.name ?: throw Exception("Doc type original missing")
            )
            //Set share icon
            shareOriginalImageView.setImageResource(
                iconForFileType(
                    currentFileExtension() ?: throw Exception("Doc type original missing")
                )
            )
        }
    }

    /**
     * Shares the revision's original file through a separate content provider instead of a local
     * file. requireNotNull throws IllegalArgumentException when the revision has no file.
     */
    private fun shareFileWithUri() {
        val file = requireNotNull(getSelectedRevision().file)

        // Uri.Builder encodes each query value. With document id "d1", revision "r2", size 1024,
        // serializedName "DOCX" and name "Report", the query becomes
        // doc_id=d1&doc_revision_id=r2&doc_file_size=1024&file_type=docx&file_name=Report.docx.
        val uri = Uri.Builder()
            .authority("com.melrolio.android.melrolio.filestreamprovider.provider")
            .scheme("content")
            .path("/files")
            .appendQueryParameter("doc_id", getDocument().id)
            .appendQueryParameter(
                "doc_revision_id",
                getSelectedRevision().id
            )
            .appendQueryParameter("doc_file_size", file.size.toString())
            .appendQueryParameter(
                "file_type",
                file.fileExtension.serializedName.lowercase(Locale.ENGLISH)
            )
            .appendQueryParameter(
                "file_name",
                getDocument().name + "." + file.fileExtension.serializedName.lowercase(Locale.ENGLISH)
            )
            .build()

        Arbor.d("Created FileProvider URI $uri")

        val builder = ShareCompat.IntentBuilder.from(requireActivity())
        builder.setStream(uri)
        val intent = builder.intent
        intent.type = "*/*"
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

        startActivity(
            Intent.createChooser(
                intent,
                getString(R.string.document_share_chooser_title_share_via)
            )
        )
    }

    /**
     * Matches enum constant names case-insensitively against the text after the last dot of the
     * presenter's file name, so "report.PDF" gives PDF. A file with no extension, or an unlisted
     * one, gives null. Locale.ENGLISH keeps lowercasing the same under every device locale.
     */
    private fun findMatchingFileExtension(): SupportedFileExtension? {
        for (fileExtension in SupportedFileExtension.values()) {
            if (fileExtension.name.lowercase(Locale.ENGLISH) == presenter.documentFile.extension.lowercase(Locale.ENGLISH)) {
                return fileExtension
            }
        }
        return null
    }

    /**
     * The when is an exhaustive expression with no else branch, so a new SupportedFileExtension
     * constant must get a branch here or the code will not compile.
     */
    private fun iconForFileType(docType: SupportedFileExtension): Int {
        return when (docType) {
            SupportedFileExtension.AVI, SupportedFileExtension.FLV, SupportedFileExtension.M4V,
            SupportedFileExtension.MP4, SupportedFileExtension.MPEG, SupportedFileExtension.MOV,
            SupportedFileExtension.WMV, SupportedFileExtension.MPG -> {
                R.drawable.ic_mp4_icon0
            }
            SupportedFileExtension.WAV, SupportedFileExtension.WMA, SupportedFileExtension.MP3 -> {
                R.drawable.ic_mp3_icon0
            }
            SupportedFileExtension.JPEG, SupportedFileExtension.BMP, SupportedFileExtension.JPG,
            SupportedFileExtension.TIFF, SupportedFileExtension.TIF, SupportedFileExtension.PNG,
            SupportedFileExtension.GIF -> {
                R.drawable.ic_img_icon0
            }
            SupportedFileExtension.SWF -> {
                R.drawable.ic_swf_icon0
            }
            SupportedFileExtension.XLS, SupportedFileExtension.XLSX -> {
                R.drawable.ic_excel_icon0
            }
            SupportedFileExtension.DOC, SupportedFileExtension.DOCX, SupportedFileExtension.DOT,
            SupportedFileExtension.DOTX -> {
                R.drawable.ic_word_icon0
            }
            SupportedFileExtension.PPS, SupportedFileExtension.PPSX,
            SupportedFileExtension.PPTX, SupportedFileExtension.PPT -> {
                R.drawable.ic_powerpoint_icon0
            }
            SupportedFileExtension.PDF -> {
                R.drawable.ic_pdf_icon0
            }
            SupportedFileExtension.HTML, SupportedFileExtension.HTM, SupportedFileExtension.ASP -> {
                R.drawable.ic_html_icon0
            }
            SupportedFileExtension.KEYNOTE -> {
                R.drawable.ic_keynote_icon0
            }
            SupportedFileExtension.NUMBERS -> {
                R.drawable.ic_numbers_icon0
            }
            SupportedFileExtension.PAGES -> {
                R.drawable.ic_pages_icon0
            }
            SupportedFileExtension.ODP -> {
                R.drawable.ic_odp_icon0
            }
            SupportedFileExtension.ODS -> {
                R.drawable.ic_ods_icon0
            }
            // UNSUPPORTED falls back to the generic document icon along with the plain-text
            // formats.
            SupportedFileExtension.RTF, SupportedFileExtension.WPD, SupportedFileExtension.TXT,
            SupportedFileExtension.UNSUPPORTED, SupportedFileExtension.ODT -> {
                R.drawable.ic_doc_icon
            }
        }
    }

    /**
     * The parts are joined with no separator before "link/", so baseUrl must end in a slash to
     * form a path. With site key "s" and id "42", the result is baseUrl + "link/s/42".
     */
    private fun buildInternalLinkUrl(): String {
        return presenter.baseUrl + "link/" + presenter.site.key + "/" + getDocument().id
    }

    /**
     * Built the same way from publicUrl. With site key "s" and id "42", the result is publicUrl +
     * "public/s/documents/42".
     */
    private fun buildPublicLinkUrl(): String {
        return "${presenter.publicUrl}public/${presenter.site.key}/documents/${getDocument().id}"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.bottom_sheet_document_share, container, false)
    }
}
