package com.melrolio.android.melrolio.document.viewer

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.soldebex.common.PDFNetException
import com.soldebex.pdf.PDFDoc
import com.soldebex.pdf.PDFViewCtrl
import com.soldebex.pdf.controls.FindTextOverlay
import com.soldebex.pdf.controls.ReflowControl
import com.soldebex.pdf.tools.ToolManager
import com.soldebex.pdf.utils.g_2
import com.soldebex.pdf.utils.t
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.bus.event.DocumentReflowEvent
import com.melrolio.android.melrolio.browse.action.DocumentSearchEvent
import com.melrolio.android.melrolio.ui.gestures.DocumentFullscreenHelper
import com.melrolio.android.melrolio.scroll.FullScreenModule
import com.melrolio.android.melrolio.ui.mvp.MvpFragment
import com.melrolio.android.melrolio.presenter.document.PdfDocumentPresenter
import com.melrolio.android.melrolio.presenter.document.PdfDocumentPresenterModule
import com.melrolio.android.melrolio.presentation.browse.BaseBrowseView
import com.melrolio.android.melrolio.ui.widget.document.DocumentPasswordViewLayout
import com.melrolio.android.melrolio.ui.widget.document.DocumentSearchResultsView
import com.melrolio.android.melrolio.util.bindFragmentView
import com.melrolio.android.melrolio.util.hideKeyboard
import com.melrolio.android.melrolio.util.translateInFromTop
import com.melrolio.android.melrolio.util.translateOffToTop
import java.io.File
import java.util.Locale
import org.apache.commons.io.FilenameUtils
import org.kodein.di.DI
import org.kodein.di.instance

class PdfDocumentFragment : MvpFragment<BaseBrowseView, PdfDocumentPresenter>(), BaseBrowseView {

    // region ------;> UI references

    private val pdfView by bindFragmentView<PDFViewCtrl>(R.id.pdf_view)
    private val findTextOverlay by bindFragmentView<FindTextOverlay>(R.id.find_text_overlay)
    private val searchResultsView by bindFragmentView<DocumentSearchResultsView>(R.id.search_results_view)
    private val reflowControlContainer by bindFragmentView<View>(R.id.reflow_control_container)
    private val reflowControl by bindFragmentView<ReflowControl>(R.id.reflow_control)
    private val signatureTimerContainer by bindFragmentView<View>(R.id.signature_timer_container)
    private val signatureTimerTextView by bindFragmentView<TextView>(R.id.signature_timer)
    // endregion

    // region ------;> Other fields

    private val documentFullscreenHelper by instance<DocumentFullscreenHelper>()
    private val cacheDir by instance<File>(tag = "CACHE_DISK_FILE")
    override val presenter by instance<PdfDocumentPresenter>()
    private val disposables = j.a.e0.a()
    private var timerDisposable: j.a.e0.b = j.a.e0.c.a()

    private val passwordInputView by lazy { DocumentPasswordViewLayout(requireContext()) }
    private val passwordDialog by lazy {
        AlertDialog.Builder(requireContext(), R.style.PasswordInputDialogTheme)
                .setView(passwordInputView)
                .setOnCancelListener { activity?.onBackPressed() }
                .create()
    }

    // endregion

    // region ------;> DI creation

    override val emptyContext: DI.Module
        get() = DI.Module("PdfDocumentFragmentModule") {
            import(PdfDocumentPresenterModule.getPdfPresenterModule())
            import(FullScreenModule.getModule())
        }

    // endregion

    // region ------;> Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_view_pdf, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The tool manager is installed before any document is opened, so the first loaded
        // document already uses the restricted tool set.
        setupToolManager()
        openDocument()
    }

    override fun onResume() {
        super.onResume()

        pdfView.e4()
    }

    override fun onPause() {
        super.onPause()

        pdfView.x4()
    }

    override fun onLowMemory() {
        super.onLowMemory()

        pdfView.i4()
    }

    /**
     * Subscriptions are cleared before the view and dialog are torn down, so no queued event
     * touches views that are being released.
     */
    override fun onDestroyView() {
        disposables.e()
        pdfView.R1()
        // Referencing the lazy dialog here creates it if it was never shown, so requireContext
        // must still be valid at this point.
        passwordDialog.dismiss()
        super.onDestroyView()
    }
    // endregion

    // region ------;> Event subscriptions

    private fun subscribeSearchEvents(): j.a.e0.b =
            presenter.searchEventObservable.t0(j.a.d0.b.a.a()).H0(::handleSearchEvent)

    private fun subscribeReflowEvents(): j.a.e0.b =
            presenter.documentReflowObservable.t0(j.a.d0.b.a.a()).H0(::handleDocumentReflowEvent)

    private fun subscribeSearchResults(): j.a.e0.b =
            searchResultsView.resultsSubject.t0(j.a.d0.b.a.a()).H0(presenter::searchFinished)

    // endregion

    // region ------;> UI interaction (input listeners)

    private fun handleDocumentReflowEvent(reflowEvent: DocumentReflowEvent) {
        when (reflowEvent) {
            DocumentReflowEvent.ReflowEnded -> showReflowMode()
            DocumentReflowEvent.ReflowRefreshed -> hideReflowMode()
            is DocumentReflowEvent.OnTextSizeChanged -> {
                reflowControl.textSizeInPercent = reflowEvent.percentage
                reflowControl.Z()
            }
        }
    }

    private fun ignoreSearchEvent() {}

    private fun handleSearchEvent(event: DocumentSearchEvent) {
        when (event) {
            is DocumentSearchEvent.OnSearch -> runSearch(event.searchedText)
            // A cleared query needs no action here; the results stay until a new search or close
            // resets them.
            DocumentSearchEvent.SearchCleared -> ignoreSearchEvent()
            // Starting a new search first clears any previous query and highlights.
            DocumentSearchEvent.SearchStarted -> closeSearch()
            DocumentSearchEvent.NextResult -> findTextOverlay.N0()
            DocumentSearchEvent.PreviousResult -> findTextOverlay.S0()
            DocumentSearchEvent.SearchClosed -> resetSearch()
        }
    }

    // endregion

    // region ------;> Private helpers and libraries
    private fun closeSearch() = resetSearch()

    private fun resetSearch() {
        findTextOverlay.D0()
        findTextOverlay.H0()
        findTextOverlay.setSearchQuery("")
        searchResultsView.clearResults()
        searchResultsView.hide()
    }

    private fun setupToolManager() {
        g_2.c(pdfView)
        pdfView.setUrlExtraction(true)
        // Scrolling and tapping both feed the fullscreen helper and close the soft keyboard, which
        // may still be up from the search field.
        pdfView.toolManager = object : ToolManager(pdfView) {
            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                super.onScrollChanged(l, t, oldl, oldt)
                documentFullscreenHelper.onScroll(l, t, oldl, oldt)
                pdfView.hideKeyboard()
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                documentFullscreenHelper.onTap()
                pdfView.hideKeyboard()
                return super.onSingleTapUp(e)
            }
        }.apply {
            isAutoSelectAnnotation = true
            setCurrentActivity(activity)
            isShowAnnotIndicators

            // Disable every tool except text selection, highlighting and links
            disableToolMode(
                    ToolManager.ToolMode.values().toSet().minus(
                            arrayOf(
                                    ToolManager.ToolMode.TEXT_SELECT,
                                    ToolManager.ToolMode.TEXT_HIGHLIGHTER,
                                    ToolManager.ToolMode.LINK_ACTION
                            )
                    ).toTypedArray()
            )
        }
    }

    /**
     * Search wiring happens only after a PDF document is set, so search events are never received
     * before the overlay and results view have a PDFViewCtrl.
     */
    private fun connectPdfView() {
        presenter.showSearchableMenu()

        findTextOverlay.setPdfViewCtrl(pdfView)
        searchResultsView.setPdfViewCtrl(pdfView)
        disposables.d(subscribeSearchEvents(), subscribeSearchResults())
    }

    private fun showReflowMode() {
        // The reflow control is set up only once, against the document currently in the view.
        // Later reflow events only toggle visibility and reuse that setup.
        if (!reflowControl.Y()) {
            reflowControl.setup(pdfView.doc)
            reflowControl.setOrientation(1)
        }

        reflowControlContainer.visibility = View.VISIBLE

        presenter.setReflowMode(true)
        val signatureTimerDisposable = presenter.signatureTimerObservable
                .t0(j.a.d0.b.a.a())
                .I0({ showTimerState(it) }) {
                    com.toxicbakery.logging.Arbor.d("Reflow view signature timer failure", it)
                }
        // The handle is kept separately so that showTimerState and hideReflowMode can remove and
        // dispose this one subscription without clearing the search and reflow subscriptions.
        timerDisposable = signatureTimerDisposable
        disposables.b(signatureTimerDisposable)
    }

    private fun showTimerState(timeRemaining: Long) {

        if (timeRemaining > 0) {
            // Worked example: timeRemaining is in seconds, so 125 gives 125 / 60 = 2 and 125 % 60
            // = 5, shown as "02:05". Locale.ENGLISH keeps the digits ASCII whatever the device
            // locale.
            val minutes = timeRemaining / 60
            val seconds = timeRemaining % 60
            val timeInSeconds = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)
            signatureTimerTextView.text = timeInSeconds

            if (signatureTimerContainer.visibility != View.VISIBLE)
                signatureTimerContainer.translateInFromTop()
        } else {

            if (signatureTimerContainer.visibility == View.VISIBLE)
                signatureTimerContainer.translateOffToTop()

            // Once the count reaches zero or below, the timer subscription is removed from the
            // composite and disposed so no further ticks update the hidden banner.
            disposables.a(timerDisposable)
            timerDisposable.dispose()
        }
    }

    private fun hideReflowMode() {
        reflowControlContainer.visibility = View.GONE
        if (signatureTimerContainer.visibility == View.VISIBLE)
            signatureTimerContainer.translateOffToTop()

        presenter.setReflowMode(false)
        // Called even if no timer was started; the initial value is an already-made handle, so
        // removing and disposing it is harmless.
        disposables.a(timerDisposable)
        timerDisposable.dispose()
    }

    private fun openDocument() {
        try {
            // The extension is taken from the whole URI string and lower-cased, so "PDF" and "pdf"
            // both reach the PDF branch. Any other extension is handed to the view without a
            // password check or search wiring.
            when (fileExtension) {
                "pdf" -> openPdfDocument()
                "html" -> openHtmlDocument()
                else -> pdfView.X3(fileUri, null)
            }

            // Single continuous page mode is applied after any of the three branches. For HTML the
            // converted file is loaded later in a callback, so this mode is set before that
            // document arrives.
            pdfView.pagePresentationMode = PDFViewCtrl.r.SINGLE_CONT
        } catch (exception: PDFNetException) {
            com.toxicbakery.logging.Arbor.e(exception, "Password-protected PDFs not currently supported.")
        }
    }

    private fun openHtmlDocument() {

        val filePath = fileUri.path.orEmpty()
        val file = File(filePath)

        val stringBuilder = StringBuilder()

        // Lines are joined without their line breaks. Markup that relies on newlines, such as
        // preformatted text, loses them in the converted output.
        file.forEachLine {
            stringBuilder.append(it)
        }

        val htmlString = stringBuilder.toString()
        t(requireContext()).apply {
            i(cacheDir)
            h(object : t.c {
                // The string is the path of the converted output file. When it is null, only the
                // log message is written and nothing is opened.
                override fun a(s: String?, z: Boolean) {
                    com.toxicbakery.logging.Arbor.d(s ?: "pdfOutput is null.")
                    s?.apply { pdfView.Y3(Uri.fromFile(File(this)), null) }
                }

                override fun b(s: String?) {
                    com.toxicbakery.logging.Arbor.d(s ?: "Failed to convert to PDF.")
                }
            })
        }.g(null, htmlString)
    }

    private fun openPdfDocument() {
        // This constructor throws PDFNetException for unreadable files, and openDocument catches
        // it and only logs it.
        val pdfDoc = PDFDoc(fileUri.path)
        // An encrypted document that does not open with the empty password needs user input;
        // otherwise it is shown directly. An encrypted file that accepts "" never reaches the
        // password dialog.
        if (pdfDoc.C() && !pdfDoc.w("")) {
            promptForPassword(pdfDoc)
        } else
            showPdfDocument(pdfDoc)
    }

    private fun showPdfDocument(pdfDoc: PDFDoc) {
        pdfView.doc = pdfDoc
        connectPdfView()
        disposables.b(subscribeReflowEvents())
    }

    private fun promptForPassword(pdfDoc: PDFDoc) {
        passwordInputView.setup(documentName) {
            // A null value from the password view means the user gave up, which leaves the screen
            // just as cancelling the dialog does.
            if (it == null) activity?.onBackPressed()
            else checkPassword(pdfDoc, it)
        }.also { passwordDialog.show() }
    }

    private fun checkPassword(pdfDoc: PDFDoc, password: String) {
        // A wrong password keeps the dialog open so the user can retry. Only a success dismisses
        // it and shows the document.
        if (pdfDoc.x(password)) {
            passwordDialog.dismiss()
            showPdfDocument(pdfDoc)
        } else {
            passwordInputView.showIncorrectPassword()
        }
    }

    private fun runSearch(searchTerm: String) {
        findTextOverlay.Y0(searchTerm)
        searchResultsView.search(searchTerm)
    }

    // endregion

    // region ------;> Helper extensions

    private val fileUri get() = arguments?.getParcelable<Uri>("ARG_FILE_URI") ?: throw Exception("Mission Argument: ARG_FILE_URI")

    /**
     * Accessing fileUri throws when the argument is missing, so the fragment must be built through
     * newInstance.
     */
    private val fileExtension get() = FilenameUtils.getExtension(fileUri.toString()).toLowerCase(Locale.getDefault())

    private val documentName get() = arguments?.getString("ARG_DOC_NAME") ?: throw Exception("Missing Argument: ARG_DOC_NAME")

    // endregion

    // region ------;> Public API

    val textSizeInPercent get() = reflowControl.textSizeInPercent

    // endregion

    // region ------;> Factory

    companion object Factory {

        fun newInstance(uri: Uri, documentName: String) = PdfDocumentFragment().apply {
            arguments = Bundle().apply {
                putParcelable("ARG_FILE_URI", uri)
                putString("ARG_DOC_NAME", documentName)
            }
        }
    }

    // endregion

}
