/*
 * Hosts a document viewer screen that a presenter drives by pushing view actions into a
 * BehaviorSubject, which the activity handles on the main thread alongside a stream of reflow
 * events from presenter.observeStatus(). Three delegates (requirements, search, fullscreen) are
 * built in onCreate and rebuilt in onNewIntent, and both subscriptions are held in
 * compositeDisposable and cleared on destroy or on a new intent. Lifecycle changes are also
 * published on reflowEventSubject. When the presenter reports the document as downloaded, the
 * document and its revision are saved as Gson JSON; onCreate restores from that JSON when it finds
 * a non-empty "document" string, and otherwise starts from the intent's document id. Reader mode,
 * entered and left through reflow events, swaps the title, home icon and revision selector, and
 * changes how touches and back presses behave.
 */
package com.melrolio.android.melrolio.ui.activities.document

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.events.StateCallbacks
import com.melrolio.android.melrolio.browse.action.DocumentGestureEvent
import com.melrolio.android.melrolio.browse.action.ReflowEvent as DocumentReflowEvent
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.ui.activities.ActivityLifecycleEvent as ActivityEvent
import com.melrolio.android.melrolio.ui.activities.test.TestReviewActivity
import com.melrolio.android.melrolio.ui.adapters.revision.RevisionSpinnerAdapter
import com.melrolio.android.melrolio.document.viewer.PdfDocumentFragment
import com.melrolio.android.melrolio.documentviewer.DocumentViewerFragment
import com.melrolio.android.melrolio.ui.fragments.document.DocumentViewerOverflowFragment
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.document.presenter.DocumentViewerParentPresenter
import com.melrolio.android.melrolio.document.presenter.DocumentViewerParentPresenterModule
import com.melrolio.android.melrolio.presentation.browse.bottomsheet.BottomSheetState
import com.melrolio.android.melrolio.documentviewer2.DocumentLoadStep
import com.melrolio.android.melrolio.documentviewer2.DocumentViewerView as DocumentViewerParentView
import com.melrolio.android.melrolio.documentviewer2.DocumentViewerView.DocumentViewerAction as ViewAction
import com.melrolio.android.melrolio.documentviewer2.DocumentViewerView.DocumentViewerAction.HandleDocumentTouchEvent
import com.melrolio.android.melrolio.documentviewer2.DocumentViewerView.DocumentViewerAction.InitDocumentRequirements
import com.melrolio.android.melrolio.documentviewer2.DocumentViewerView.DocumentViewerAction.InitDocumentViewer
import com.melrolio.android.melrolio.documentviewer2.DocumentViewerView.DocumentViewerAction.InitRevisionSelector
import com.melrolio.android.melrolio.documentviewer2.DocumentViewerView.DocumentViewerAction.SetTitle
import com.melrolio.android.melrolio.documentviewer2.DocumentViewerView.DocumentViewerAction.ShowMenuWithId
import com.melrolio.android.melrolio.documentviewer2.DocumentViewerView.DocumentViewerAction.ToggleRequirementsForMedia
import com.melrolio.android.melrolio.documentviewer2.DocumentViewerView.DocumentViewerAction.ToggleRevisionSelector
import com.melrolio.android.melrolio.ui.widget.document.TextSizeDialogFragment
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.getEnum
import com.melrolio.android.melrolio.util.putEnum
import com.melrolio.android.melrolio.util.translateInFromBottom
import com.melrolio.android.melrolio.util.translateOffToBottom
import com.toxicbakery.logging.Arbor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.text.DateFormat
import org.kodein.di.DI
import org.kodein.di.instance

/**
 * The activity is its own view: the presenter calls sendViewAction, and the options menu content
 * comes from whatever id the last ShowMenuWithId action set.
 */
class DocumentViewerActivity : BaseMvpActivity<DocumentViewerParentView, DocumentViewerParentPresenter>(), DocumentViewerParentView {

    // DI

    private val gson: Gson by instance()

    /**
     * Both tagged formats are used only to build DocumentRequirementsController.
     */
    private val dateFormat: DateFormat by instance(tag = "DATE_FORMAT_DATE")

    private val timeFormat: DateFormat by instance(tag = "DATE_FORMAT_TIME")

    /**
     * Resolved from the DI module returned by provideOverridingModule.
     */
    override val presenter: DocumentViewerParentPresenter by instance()

    // State fields

    private var isInReaderMode = false

    /**
     * Set only by a ReflowReset event and handed to the overflow fragment each time it opens.
     */
    private var isReflowPending = false
    /**
     * Zero means no menu resource; onPrepareOptionsMenu then leaves the menu empty.
     */
    private var optionsMenuId = 0

    /**
     * The three lateinit delegates must be assigned in onCreate before anything reads them, and
     * onNewIntent replaces them with fresh instances.
     */
    lateinit var requirementViewDelegate: DocumentRequirementsController

    lateinit var searchViewDelegate: SearchViewDelegate

    lateinit var fullScreenViewDelegate: FullscreenController

    /**
     * Backs isRequirementsShowing and setRequirementsShowing, and is saved under
     * "has_toggled_revision".
     */
    private var hasToggledRevision = false
    // View fields

    private val titleView: TextView by bindView(R.id.title)

    private val revisionSpinner: Spinner by bindView(R.id.spinner_revision)

    private val bottomSheetPadding: View by bindView(R.id.bottom_sheet_padding)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    /**
     * Its visibility alone defines search mode in isSearchMode.
     */
    private val searchViewAppBarLayout: View by bindView(R.id.search_view_app_bar_layout)

    // RxJava subscription

    private val compositeDisposable = CompositeDisposable()

    // Subjects

    private var viewActionSubject = BehaviorSubject.create<ViewAction>()

    /**
     * Receives Create, Resume, Pause and Destroy as the lifecycle runs; onNewIntent emits Destroy
     * followed by Create to mark the rebuilt state.
     */
    val reflowEventSubject = PublishSubject.create<ActivityEvent>()

    /**
     * An error is logged with Arbor and ends this subscription, so no further reflow events arrive
     * until onNewIntent subscribes again.
     */
    private fun observeReflowEvents(): Disposable =
        presenter.observeStatus().observeOn(AndroidSchedulers.mainThread()).subscribe((::handleDocumentReflowEvent)) { Arbor.e(it) }

    /**
     * The cast throws if no fragment is attached under "document_tag" or if it is of another type.
     */
    private val pdfDocumentFragment: PdfDocumentFragment
        get() = supportFragmentManager.findFragmentByTag("document_tag") as PdfDocumentFragment

    /**
     * onActivityResult branches on the result code alone, so request code 100 is not checked
     * there.
     */
    private fun launchTestReview() {
        startActivityForResult(Intent(this, TestReviewActivity::class.java), 100)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    /**
     * ReflowReset only records that a reflow is pending; ReflowStarted switches to reader view and
     * ReflowEnded switches back.
     */
    private fun handleDocumentReflowEvent(reflowEvent: DocumentReflowEvent) {
        when (reflowEvent) {
            DocumentReflowEvent.ReflowReset -> {
                isReflowPending = true
            }
            DocumentReflowEvent.ReflowStarted -> {
                enterReaderView()
            }
            DocumentReflowEvent.ReflowEnded -> {
                restoreDocumentView()
            }
            else -> Unit // text size changes are the PDF fragment's
        }
    }

    /**
     * Gestures are ignored in reader mode; otherwise a tap toggles fullscreen and the two scroll
     * directions call hide or show.
     */
    private fun handleDocumentTouch(documentTouchEvent: DocumentGestureEvent) {
        if (isInReaderMode)
            return
        when (documentTouchEvent) {
            DocumentGestureEvent.DOCUMENT_TAPPED -> fullScreenViewDelegate.toggleFullscreen()
            DocumentGestureEvent.DOCUMENT_SCROLLED_UP -> fullScreenViewDelegate.hideFullscreen()
            DocumentGestureEvent.DOCUMENT_SCROLLED_DOWN -> fullScreenViewDelegate.showFullscreen()
            else -> {} // do nothing
        }
    }

    /**
     * The revision selector is shown again only once the presenter is ready, and the title goes
     * back to the document name.
     */
    private fun restoreDocumentView() {
        isInReaderMode = false
        requirementViewDelegate.peekingView.translateInFromBottom()
        if (presenter.isReady) {
            sendViewAction(ToggleRevisionSelector(true))
        }
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
        setTitleText(presenter.document.name)
    }

    /**
     * The requirements view slides off only when it is visible, and the reader title and close
     * icon replace the document name and back arrow.
     */
    private fun enterReaderView() {
        isInReaderMode = true
        if (requirementViewDelegate.peekingView.visibility == View.VISIBLE) {
            requirementViewDelegate.peekingView.translateOffToBottom()
        }
        if (presenter.isReady) {
            sendViewAction(ToggleRevisionSelector(false))
        }
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
        setTitleText(getString(R.string.document_viewer_reader_view_title))
    }

    /**
     * DocumentViewerFragment gets the current intent's extras as its arguments; commit() schedules
     * the replacement rather than running it immediately.
     */
    private fun showInitialFragment() {
        supportFragmentManager.beginTransaction().run {
            replace(R.id.container, DocumentViewerFragment().apply { arguments = intent.extras })
            commit()
        }
    }

    /**
     * Restores fullscreen state first, then binds the saved document to the presenter, then the
     * requirements flag, search bar visibility and search term; missing booleans default to false.
     */
    private fun restoreState(savedInstanceState: Bundle) {
        fullScreenViewDelegate.restoreState(savedInstanceState)
        restoreDocument(savedInstanceState)
        setRequirementsShowing(savedInstanceState.getBoolean("has_toggled_revision", false))
        searchViewDelegate.setSearchBarVisible(savedInstanceState.getBoolean("extra_in_search_mode", false))
        searchViewDelegate.searchInput.setText(savedInstanceState.getString("extra_search_term"))
    }

    /**
     * Both JSON strings are required; a missing one makes error() throw IllegalStateException, and
     * onCreate only checks that "document" is present.
     */
    private fun restoreDocument(savedInstanceState: Bundle) {
        val document = gson.fromJson(savedInstanceState.getString("document") ?: error("Missing argument document"), Document::class.java)
        val documentRevision = gson.fromJson(savedInstanceState.getString("document_revision") ?: error("Missing argument document_revision"), DocumentRevision::class.java)
        val documentState = savedInstanceState.getEnum("document_state", DocumentLoadStep.values())
        presenter.bindDocument(document, documentRevision, documentState)
    }

    /**
     * Adapter row 0 is not a revision, so every revision sits one position later than its list
     * index. For example, with [A, B, C] and B selected, index 1 becomes position 2; if no id
     * matches, revisions[0] is used, giving position 1, and an empty list makes revisions[0]
     * throw.
     */
    private fun showRevisionSpinner(revisions: List<DocumentRevision>, selectedRevision: DocumentRevision) {
        val adapter = RevisionSpinnerAdapter(this, R.layout.spinner_dropdown_item_document_revision, R.layout.spinner_item_document_revision, revisions)
        revisionSpinner.adapter = adapter

        val selectedRevisionIdx = revisions.indexOf(revisions.find { revision -> revision.id == selectedRevision.id } ?: revisions[0])
        val adapterPosition = selectedRevisionIdx + 1 // the first adapter row is not a revision
        // The initial selection is set on both the spinner and the adapter's highlight before the
        // listener is attached.
        revisionSpinner.setSelection(adapterPosition, false)
        adapter.setSelectedPosition(adapterPosition)

        revisionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }

            // Position 2, for example, maps to revisions[1], which is sent to the presenter, and
            // the highlight moves to position 2.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position == 0) // first row is not a revision
                    return
                val adapterIndex = position - 1
                val revision = revisions[adapterIndex]
                presenter.setRevision(revision)
                adapter.setSelectedPosition(position)
            }
        }
    }

    /**
     * Clicks on the up arrow arrive in onOptionsItemSelected as android.R.id.home.
     */
    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Errors are logged and end the subscription; being a BehaviorSubject, it hands the latest
     * action to a new subscriber.
     */
    private fun observeViewActions(): Disposable =
        viewActionSubject.observeOn(AndroidSchedulers.mainThread()).subscribe((::onViewAction)) { Arbor.e(it) }

    private fun onViewAction(viewAction: ViewAction) {
        when (viewAction) {
            is InitDocumentViewer -> showInitialFragment()
            is InitDocumentRequirements -> requirementViewDelegate.peekingView.bind(viewAction.document)
            is ToggleRequirementsForMedia -> setBottomSheetPaddingVisible(viewAction.showing)
            is ToggleRevisionSelector -> setRevisionSpinnerVisible(viewAction.showing)
            is InitRevisionSelector -> showRevisionSpinner(viewAction.revisions, viewAction.selectedRevision)
            is HandleDocumentTouchEvent -> handleDocumentTouch(viewAction.documentTouchEvent)
            is ShowMenuWithId -> setMenuId(viewAction.menuId)
            is SetTitle -> setTitleText(viewAction.title)
        }
    }

    /**
     * Clearing the framework title leaves titleView as the only visible title text.
     */
    private fun setTitleText(title: String) {
        setTitle("")
        titleView.text = title
    }

    /**
     * The fragment receives the document and current revision as JSON; becoming active reloads the
     * revision, becoming inactive tells the presenter to hide the overflow menu, and the favourite
     * click goes to presenter.showFavorite.
     */
    private fun showOverflowMenu() {
        val fragment = DocumentViewerOverflowFragment()
        val args = Bundle()
        args.putString("document", gson.toJson(presenter.document))
        args.putString("document_revision", gson.toJson(presenter.currentDocumentRevision))
        fragment.arguments = args

        fragment.stateCallbacks = object : StateCallbacks {
            override fun onActive() {
                presenter.reloadRevision()
            }

            override fun onInactive() {
                presenter.hideOverflowMenu()
            }

        }
        fragment.onFavoriteClicked = {
            presenter.showFavorite()
        }
        fragment.setReflowPending(isReflowPending)
        fragment.show(supportFragmentManager, "DocumentViewerOverflow")
    }

    /**
     * Re-invalidates only on a change; invalidateOptionsMenu leads to onPrepareOptionsMenu, which
     * inflates the new id.
     */
    private fun setMenuId(menuId: Int) {
        if (optionsMenuId == menuId) {
            return
        }
        optionsMenuId = menuId
        invalidateOptionsMenu()
    }

    /**
     * GONE rather than INVISIBLE, so the padding takes no layout space while hidden.
     */
    private fun setBottomSheetPaddingVisible(isShowing: Boolean) {
        if (isShowing)
            bottomSheetPadding.visibility = View.VISIBLE
        else
            bottomSheetPadding.visibility = View.GONE
    }

    private fun setRevisionSpinnerVisible(isShowing: Boolean) {
        if (isShowing)
            revisionSpinner.visibility = View.VISIBLE
        else
            revisionSpinner.visibility = View.GONE
    }

    /**
     * The dialog starts at the PDF fragment's current text size percent, so that fragment must be
     * attached; the chosen size is passed to presenter.setPosition.
     */
    private fun showTextSizeDialog() {
        val dialog = TextSizeDialogFragment()
        dialog.onTextSizeSelected = { size -> presenter.setPosition(size) }
        dialog.textSizePercent = pdfDocumentFragment.textSizeInPercent
        dialog.show(supportFragmentManager, "TextSizeSelectorDialogFragment")
    }

    /**
     * Callers may emit from any thread, because onViewAction runs on the main thread through
     * observeOn.
     */
    override fun sendViewAction(viewAction: ViewAction) {
        viewActionSubject.onNext(viewAction)
    }

    override fun isRequirementsShowing(): Boolean = hasToggledRevision

    override fun setRequirementsShowing(toggled: Boolean) {
        hasToggledRevision = toggled
    }

    /**
     * Result code 20 needs non-null data and selects the page from "result_extra_question_id"
     * (default 0); 110 opens the viewer again for this intent's document id; 120 behaves like
     * back; other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            20 -> presenter.selectPage(data!!.getIntExtra("result_extra_question_id", 0))
            110 -> {
                val documentId = intent.getStringExtra(EXTRA_DOCUMENT_ID)!!
                startDocumentViewerForResult(this, documentId)
            }
            120 -> onBackPressed()
        }
    }

    /**
     * Checks run in priority order: search mode, then reader mode, then the requirements sheet
     * state. If that state has no value, or is a state not listed below, the press does nothing.
     */
    override fun onBackPressed() {
        if (isSearchMode()) {
            presenter.clearSelection()
        } else if (isInReaderMode) {
            presenter.showShareDialog()
        } else {
            requirementViewDelegate.requirementStateSubject.value?.let {
                when (it) {
                    // An expanded sheet is collapsed to Peeking rather than leaving the screen,
                    // and which presenter calls are made first depends on which test fragment tag
                    // is attached.
                    BottomSheetState.Expanded -> {
                        if (supportFragmentManager.findFragmentByTag("TestBeginFragment") != null) {
                            presenter.onShareCompleted()
                        } else if (supportFragmentManager.findFragmentByTag("TestRootFragment") != null) {
                            presenter.dismissOverflow()
                            presenter.onShareCompleted()
                        }
                        requirementViewDelegate.requirementStateSubject.onNext(BottomSheetState.Peeking)
                    }
                    // Only a hidden or peeking sheet lets the press reach the default handling,
                    // after presenter.onDocumentLoaded.
                    BottomSheetState.Hidden,
                    BottomSheetState.Peeking -> {
                        presenter.onDocumentLoaded()
                        super.onBackPressed()
                    }
                    else -> Unit
                }
            }
        }
    }

    fun isSearchMode(): Boolean {
        return searchViewAppBarLayout.visibility == View.VISIBLE
    }

    /**
     * The layout is set before the delegates are built, and the delegates are assigned before
     * subscribing, because onViewAction and the reflow handlers read the lateinit fields, which
     * throw if read unassigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_viewer)
        requirementViewDelegate = DocumentRequirementsController(this, presenter, gson, dateFormat, timeFormat)
        searchViewDelegate = SearchViewDelegate(this, presenter)
        fullScreenViewDelegate = FullscreenController(this)
        reflowEventSubject.onNext(ActivityEvent.Create)
        compositeDisposable.addAll(observeViewActions(), observeReflowEvents())
        setupToolbar()
        // A restored document returns early, so showTitle and the intent's search term are
        // skipped; an absent or empty "document" falls through to a fresh start.
        if (savedInstanceState != null) {
            val document = savedInstanceState.getString("document")
            if (!document.isNullOrEmpty()) {
                restoreState(savedInstanceState)
                return
            }
        }
        // A missing extra is passed to showTitle as an empty string.
        val documentId = intent.getStringExtra(EXTRA_DOCUMENT_ID) ?: ""
        presenter.showTitle(documentId)
        val searchTerm = intent.getStringExtra("extra_search_term")
        searchViewDelegate.searchInput.setText(searchTerm ?: "")
    }

    /**
     * The presenter is refreshed each time the menu is created.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        presenter.refresh()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Subscriptions are cleared before Destroy is published, so this activity handles no further
     * events while tearing down.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        reflowEventSubject.onNext(ActivityEvent.Destroy)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        compositeDisposable.clear()
        presenter.refreshView()
        reflowEventSubject.onNext(ActivityEvent.Destroy)
        // A fresh subject keeps the previous document's last action from being replayed to the new
        // subscription.
        viewActionSubject = BehaviorSubject.create()
        presenter.attachView(this)
        requirementViewDelegate = DocumentRequirementsController(this, presenter, gson, dateFormat, timeFormat)
        searchViewDelegate = SearchViewDelegate(this, presenter)
        fullScreenViewDelegate = FullscreenController(this)
        reflowEventSubject.onNext(ActivityEvent.Create)
        compositeDisposable.addAll(observeViewActions(), observeReflowEvents())
        // getIntent() is replaced first, so DocumentViewerFragment in showInitialFragment receives
        // the extras of the new intent.
        if (intent != null) {
            setIntent(intent)
            showInitialFragment()
        }
        // Runs after the new fragment has been scheduled.
        presenter.refresh()
    }

    /**
     * Unhandled ids return false so the framework keeps looking for a handler; the open-document
     * action and home both go through onBackPressed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_text_size -> showTextSizeDialog()
            R.id.action_open_document -> onBackPressed()
            android.R.id.home -> onBackPressed()
            R.id.action_review -> launchTestReview()
            R.id.action_overflow -> showOverflowMenu()
            R.id.action_search -> searchViewDelegate.showSearchBar()
            else -> return false
        }
        return true
    }

    override fun onPause() {
        reflowEventSubject.onNext(ActivityEvent.Pause)
        super.onPause()
    }

    /**
     * The menu is cleared and rebuilt every time, so it always matches the current optionsMenuId.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.clear()
        if (optionsMenuId != 0) {
            menuInflater.inflate(optionsMenuId, menu)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        reflowEventSubject.onNext(ActivityEvent.Resume)
    }

    /**
     * State is written only when the presenter reports the document as downloaded; otherwise the
     * bundle has no "document" entry and onCreate starts again from the intent.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (presenter.isDownloaded()) {
            outState.putString("document", gson.toJson(presenter.document))
            outState.putString("document_revision", gson.toJson(presenter.currentDocumentRevision))
            outState.putEnum("document_state", presenter.presenterState.documentViewerState)
            outState.putBoolean("has_toggled_revision", isRequirementsShowing())
            outState.putBoolean("arg_in_fill_screen_mode", fullScreenViewDelegate.isFullscreen)
            outState.putBoolean("extra_in_search_mode", isSearchMode())
            outState.putString("extra_search_term", searchViewDelegate.searchInput.text.toString())
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Swaps in the parent presenter module, which provides the presenter injected above.
     */
    override fun provideOverridingModule(): DI.Module =
        DocumentViewerParentPresenterModule.parentPresenterModule

    companion object {
        /** The id of the document to show (the extra every caller puts). */
        const val EXTRA_DOCUMENT_ID = "document_id"
    }
}
