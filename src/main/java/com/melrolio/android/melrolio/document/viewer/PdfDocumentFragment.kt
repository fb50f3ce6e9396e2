/*
 * Displays a local document file in a PDF view control and connects it to a presenter that drives
 * search, reflow and a countdown timer. PDF files open directly, with a password dialog when the
 * document is encrypted and the first unlock attempt fails. HTML files are first converted to a
 * PDF in the cache folder, and any other type is handed to the view by URI. Search and reflow
 * subscriptions start only when a PDF is shown through showPdfDocument, and all of them go into
 * one composite that onDestroyView clears before the view is destroyed.
 */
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
import com.soldebex.pdf.utils.HtmlToPdfConverter
import com.soldebex.pdf.utils.ViewerSetup
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.browse.action.ReflowEvent as DocumentReflowEvent
import com.melrolio.android.melrolio.browse.action.DocumentSearchEvent
import com.melrolio.android.melrolio.scroll.TouchListener as DocumentFullscreenHelper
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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.io.File
import java.util.Locale
import org.apache.commons.io.FilenameUtils
import org.kodein.di.DI
import org.kodein.di.instance

/**
 * Acts as its own BaseBrowseView; the presenter and the fullscreen helper are resolved from the
 * module built in emptyContext.
 */
class PdfDocumentFragment : MvpFragment<BaseBrowseView, PdfDocumentPresenter>(), BaseBrowseView {

    // region ------;> UI references

    private val pdfView by bindFragmentView<PDFViewCtrl>(R.id.pdf_view)
    private val findTextOverlay by bindFragmentView<FindTextOverlay>(R.id.find_text_overlay)
    private val searchResultsView by bindFragmentView<DocumentSearchResultsView>(R.id.search_results_view)
    /**
     * The reflow container is only made visible while the presenter reports reflow mode; it is
     * hidden again with GONE so it takes no layout space.
     */
    private val reflowControlContainer by bindFragmentView<View>(R.id.reflow_control_container)
    private val reflowControl by bindFragmentView<ReflowControl>(R.id.reflow_control)
    /**
     * Slides in from the top while a positive signature time remains and slides back off when the
     * time runs out or reflow ends.
     */
    private val signatureTimerContainer by bindFragmentView<View>(R.id.signature_timer_container)
    private val signatureTimerTextView by bindFragmentView<TextView>(R.id.signature_timer)
    // endregion

    // region ------;> Other fields

    private val documentFullscreenHelper by instance<DocumentFullscreenHelper>()
    /**
     * Injected by tag and used only as the output folder for HTML-to-PDF conversion.
     */
    private val cacheDir by instance<File>(tag = "CACHE_DISK_FILE")
    override val presenter by instance<PdfDocumentPresenter>()
    /**
     * Holds every live Rx subscription of this fragment so that onDestroyView can drop them all at
     * once.
     */
    private val disposables = CompositeDisposable()
    /**
     * Tracks the current reflow timer subscription on its own so it can be disposed without
     * touching the others; it starts as an empty disposable, so disposing it before any reflow has
     * no effect.
     */
    private var timerDisposable: Disposable = Disposables.empty()

    private val passwordInputView by lazy { DocumentPasswordViewLayout(requireContext()) }
    /**
     * Cancelling the dialog, for example with back or an outside tap, leaves the screen through
     * the activity's back handling.
     */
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

    /**
     * The tool manager must exist before the document opens so that scroll and tap handling
     * applies from the first page.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolManager()
        openDocument()
    }

    override fun onResume() {
        super.onResume()

        // The view control is paused and resumed together with the fragment's own lifecycle.
        pdfView.resume()
    }

    override fun onPause() {
        super.onPause()

        pdfView.pause()
    }

    override fun onLowMemory() {
        super.onLowMemory()

        // Lets the view control release cached page data when the system is low on memory.
        pdfView.purgeMemory()
    }

    override fun onDestroyView() {
        // Subscriptions are cleared first so that no presenter event reaches the view control
        // after destroy(); dismissing the dialog also creates it if it was never shown.
        disposables.clear()
        pdfView.destroy()
        passwordDialog.dismiss()
        super.onDestroyView()
    }
    // endregion

    // region ------;> Event subscriptions

    private fun subscribeSearchEvents(): Disposable =
            presenter.searchEvents().observeOn(AndroidSchedulers.mainThread()).subscribe(::handleSearchEvent)

    /**
     * Subscribed only after a PDF is shown, because reflow setup reads pdfView.doc.
     */
    private fun subscribeReflowEvents(): Disposable =
            presenter.reflowEvents().observeOn(AndroidSchedulers.mainThread()).subscribe(::handleDocumentReflowEvent)

    /**
     * Each batch of results the results view produces is passed on to the presenter.
     */
    private fun subscribeSearchResults(): Disposable =
            searchResultsView.resultsSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(presenter::publishSearchResults)

    // endregion

    // region ------;> UI interaction (input listeners)

    private fun handleDocumentReflowEvent(reflowEvent: DocumentReflowEvent) {
        when (reflowEvent) {
            DocumentReflowEvent.ReflowStarted -> showReflowMode()
            DocumentReflowEvent.ReflowEnded -> hideReflowMode()
            is DocumentReflowEvent.OnTextSizeChanged -> {
                // The new size is stored first and then refresh() applies it to the reflowed text.
                reflowControl.textSizeInPercent = reflowEvent.percentage
                reflowControl.refresh()
            }
            else -> Unit // a reset only concerns the viewer activity
        }
    }

    /**
     * Clearing the search text deliberately causes no change in the viewer.
     */
    private fun ignoreSearchEvent() {}

    private fun handleSearchEvent(event: DocumentSearchEvent) {
        when (event) {
            is DocumentSearchEvent.OnSearch -> runSearch(event.searchedText)
            DocumentSearchEvent.SearchCleared -> ignoreSearchEvent()
            DocumentSearchEvent.SearchClosed -> closeSearch()
            // Next and previous steps are handled entirely by the overlay, which moves to the
            // neighbouring match.
            DocumentSearchEvent.NextResult -> findTextOverlay.findNext()
            DocumentSearchEvent.PreviousResult -> findTextOverlay.findPrevious()
            DocumentSearchEvent.SearchReset -> resetSearch()
            else -> Unit // finished searches are reported by the results view itself
        }
    }

    // endregion

    // region ------;> Private helpers and libraries
    private fun closeSearch() = resetSearch()

    /**
     * Stops any running search, removes its highlights, blanks the overlay query and empties and
     * hides the results list; closing a search does the same.
     */
    private fun resetSearch() {
        findTextOverlay.cancelSearch()
        findTextOverlay.clearHighlights()
        findTextOverlay.setSearchQuery("")
        searchResultsView.clearResults()
        searchResultsView.hide()
    }

    private fun setupToolManager() {
        ViewerSetup.applyDefaults(pdfView)
        pdfView.setUrlExtraction(true)
        // Wraps the default tool manager so that every scroll and single tap also goes to the
        // fullscreen helper and hides the soft keyboard.
        pdfView.toolManager = object : ToolManager(pdfView) {
            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                super.onScrollChanged(l, t, oldl, oldt)
                documentFullscreenHelper.onScroll(l, t, oldl, oldt)
                pdfView.hideKeyboard()
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                documentFullscreenHelper.onTap()
                pdfView.hideKeyboard()
                // Default tap handling still runs after the fullscreen helper has been told about
                // the tap.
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
     * Enables the search menu, links the overlay and results view to the same view control and
     * starts both search subscriptions.
     */
    private fun connectPdfView() {
        presenter.showSearchableMenu()

        findTextOverlay.setPdfViewCtrl(pdfView)
        searchResultsView.setPdfViewCtrl(pdfView)
        disposables.addAll(subscribeSearchEvents(), subscribeSearchResults())
    }

    private fun showReflowMode() {
        // The reflow control is set up with the current document only once; later reflow sessions
        // reuse it.
        if (!reflowControl.isReady) {
            reflowControl.setup(pdfView.doc)
            reflowControl.setOrientation(1)
        }

        reflowControlContainer.visibility = View.VISIBLE

        presenter.setReflowMode(true)
        // The timer stream feeds showTimerState on the main thread, and a stream error is only
        // logged.
        val signatureTimerDisposable = presenter.observeSignatureTimeRemaining()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showTimerState(it) }) {
                    com.toxicbakery.logging.Arbor.d("Reflow view signature timer failure", it)
                }
        timerDisposable = signatureTimerDisposable
        disposables.add(signatureTimerDisposable)
    }

    private fun showTimerState(timeRemaining: Long) {

        // Example: 125 seconds gives 125 / 60 = 2 and 125 % 60 = 5, shown as "02:05";
        // Locale.ENGLISH keeps the digits in ASCII.
        if (timeRemaining > 0) {
            val minutes = timeRemaining / 60
            val seconds = timeRemaining % 60
            val timeInSeconds = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)
            signatureTimerTextView.text = timeInSeconds

            if (signatureTimerContainer.visibility != View.VISIBLE)
                signatureTimerContainer.translateInFromTop()
        } else {

            if (signatureTimerContainer.visibility == View.VISIBLE)
                signatureTimerContainer.translateOffToTop()

            // delete removes the subscription from the composite without disposing it, so dispose
            // is called explicitly afterwards.
            disposables.delete(timerDisposable)
            timerDisposable.dispose()
        }
    }

    /**
     * Reverses showReflowMode by hiding the control and timer, telling the presenter, and stopping
     * the timer subscription.
     */
    private fun hideReflowMode() {
        reflowControlContainer.visibility = View.GONE
        if (signatureTimerContainer.visibility == View.VISIBLE)
            signatureTimerContainer.translateOffToTop()

        presenter.setReflowMode(false)
        disposables.delete(timerDisposable)
        timerDisposable.dispose()
    }

    private fun openDocument() {
        try {
            // The branch is chosen by the lower-cased extension of the URI string; for example
            // ".../Report.HTML" gives "html".
            when (fileExtension) {
                "pdf" -> openPdfDocument()
                "html" -> openHtmlDocument()
                else -> pdfView.openUri(fileUri, null)
            }

            // Applied once the open call returns; for an encrypted PDF that is still waiting for a
            // password, it is set before the document is shown.
            pdfView.pagePresentationMode = PDFViewCtrl.PagePresentationMode.SINGLE_CONT
        } catch (exception: PDFNetException) {
            // A PDFNetException from any branch is caught and logged instead of propagating.
            com.toxicbakery.logging.Arbor.e(exception, "Password-protected PDFs not currently supported.")
        }
    }

    private fun openHtmlDocument() {

        val filePath = fileUri.path.orEmpty()
        val file = File(filePath)

        val stringBuilder = StringBuilder()

        // forEachLine drops line terminators, so the lines are joined with no separator between
        // them.
        file.forEachLine {
            stringBuilder.append(it)
        }

        val htmlString = stringBuilder.toString()
        HtmlToPdfConverter(requireContext()).apply {
            setOutputFolder(cacheDir)
            setListener(object : HtmlToPdfConverter.Listener {
                // Conversion reports back through this listener; only a non-null output path is
                // opened in the view, and a null path is only logged.
                override fun onConversionFinished(s: String?, z: Boolean) {
                    com.toxicbakery.logging.Arbor.d(s ?: "pdfOutput is null.")
                    s?.apply { pdfView.openUri(Uri.fromFile(File(this)), null) }
                }

                override fun onConversionFailed(s: String?) {
                    com.toxicbakery.logging.Arbor.d(s ?: "Failed to convert to PDF.")
                }
            })
        }.convert(null, htmlString)
    }

    private fun openPdfDocument() {
        val pdfDoc = PDFDoc(fileUri.path)
        // Only an encrypted document that the first unlock call cannot open asks the user for a
        // password.
        if (pdfDoc.isEncrypted && !pdfDoc.unlock("")) {
            promptForPassword(pdfDoc)
        } else
            showPdfDocument(pdfDoc)
    }

    private fun showPdfDocument(pdfDoc: PDFDoc) {
        // Attaching the document comes first because connectPdfView and reflow setup both use the
        // view's document.
        pdfView.doc = pdfDoc
        connectPdfView()
        disposables.add(subscribeReflowEvents())
    }

    private fun promptForPassword(pdfDoc: PDFDoc) {
        // The callback gets null when the user gives up, which leaves the screen; otherwise it
        // gets the entered password.
        passwordInputView.initWithData(documentName) {
            if (it == null) activity?.onBackPressed()
            else checkPassword(pdfDoc, it)
        }.also { passwordDialog.show() }
    }

    private fun checkPassword(pdfDoc: PDFDoc, password: String) {
        // A correct password closes the dialog and shows the document; a wrong one keeps the
        // dialog open with an error.
        if (pdfDoc.unlock(password)) {
            passwordDialog.dismiss()
            showPdfDocument(pdfDoc)
        } else {
            passwordInputView.showIncorrectPassword()
        }
    }

    /**
     * The same term drives both the in-page highlights and the results list.
     */
    private fun runSearch(searchTerm: String) {
        findTextOverlay.findText(searchTerm)
        searchResultsView.search(searchTerm)
    }

    // endregion

    // region ------;> Helper extensions

    private val fileUri get() = arguments?.getParcelable<Uri>("ARG_FILE_URI") ?: throw Exception("Mission Argument: ARG_FILE_URI")

    private val fileExtension get() = FilenameUtils.getExtension(fileUri.toString()).toLowerCase(Locale.getDefault())

    private val documentName get() = arguments?.getString("ARG_DOC_NAME") ?: throw Exception("Missing Argument: ARG_DOC_NAME")

    // endregion

    // region ------;> Public API

    val textSizeInPercent get() = reflowControl.textSizeInPercent

    // endregion

    // region ------;> Factory

    companion object Factory {

        /**
         * Stores the URI and display name in the arguments bundle, where fileUri and documentName
         * read them back and throw if either is absent.
         */
        fun newInstance(uri: Uri, documentName: String) = PdfDocumentFragment().apply {
            arguments = Bundle().apply {
                putParcelable("ARG_FILE_URI", uri)
                putString("ARG_DOC_NAME", documentName)
            }
        }
    }

    // endregion

}
