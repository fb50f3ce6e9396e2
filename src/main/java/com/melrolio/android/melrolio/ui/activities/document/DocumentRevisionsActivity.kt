/*
 * Shows a document's revisions in a pull-to-refresh list and opens a chosen revision in its own
 * screen. The document comes from one of three sources: Gson JSON in the intent, a bare id that
 * triggers a presenter request, or saved state. Its revisions are sorted on every read and fed to
 * the adapter. Presenter output enters through sendViewAction into a BehaviorSubject observed on
 * the main thread, where onViewAction either shows new revisions or stops the spinner. A flag
 * records whether the revisions changed, so that leaving the screen can return
 * DOCUMENT_REVISIONS_CHANGED_CODE to the caller.
 */
package com.melrolio.android.melrolio.ui.activities.document

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.rxtext.RevisionComparator
import com.melrolio.android.melrolio.ui.adapters.revision.DocumentRevisionAdapter
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.document.presenter.DocumentPasswordPresenter2 as DocumentRevisionsPresenter
import com.melrolio.android.melrolio.document.presenter.DocumentRevisionsPresenterModule
import com.melrolio.android.melrolio.ui.view.document.DocumentRevisionsView
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.pairWithGson
import com.melrolio.android.melrolio.util.withGson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.instance

class DocumentRevisionsActivity :
        BaseMvpActivity<DocumentRevisionsView, DocumentRevisionsPresenter>(), DocumentRevisionsView {

    private val swipeRefreshLayout by bindView<SwipeRefreshLayout>(R.id.security_distribution_swipe_refresh)
    private val recyclerView by bindView<RecyclerView>(R.id.revisions_recycler_view)

    /**
     * Assigned in every onCreate branch before the adapter is built, because getSortedRevisions
     * reads it.
     */
    private lateinit var document: Document
    private lateinit var adapter: DocumentRevisionAdapter
    /**
     * Once true, leaving through back returns DOCUMENT_REVISIONS_CHANGED_CODE; the flag is saved
     * and restored across recreation.
     */
    private var revisionsChanged = false
    /**
     * True only while a document opened by id is waiting for its first load of revisions.
     */
    private var shouldUpdateRevisions = false

    private val gson: Gson by instance()
    /**
     * A BehaviorSubject holds the latest action, so one sent before subscribing is still delivered
     * when the subscription starts.
     */
    private val viewActionSubject = BehaviorSubject.create<DocumentRevisionsView.ViewAction>()
    private val mainScheduler = AndroidSchedulers.mainThread()
    private val disposables = CompositeDisposable()

    public override val presenter: DocumentRevisionsPresenter by instance()

    public override fun provideOverridingModule() = DocumentRevisionsPresenterModule.getModule()

    /**
     * Sorts a fresh copy on every call; click handling depends on this returning the same order
     * the adapter shows.
     */
    private fun getSortedRevisions(): List<DocumentRevision> {
        return document.revisions.sortedWith(RevisionDateComparator(RevisionComparator()))
    }

    private fun subscribeViewActions(): Disposable {
        return viewActionSubject
                .observeOn(mainScheduler)
                .subscribe(::onViewAction)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.document_revisions_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.document_revision_revisions)
    }

    private fun onViewAction(viewAction: DocumentRevisionsView.ViewAction) {
        when (viewAction) {
            is DocumentRevisionsView.ViewAction.RefreshedRevisions -> showRevisions(viewAction.revisions)
            is DocumentRevisionsView.ViewAction.RefreshRevisions -> hideRefreshing()
        }
    }

    private fun showRevisions(revisions: List<DocumentRevision>) {
        swipeRefreshLayout.isRefreshing = false
        // The first load of a document opened by id is not reported as a change.
        if (shouldUpdateRevisions) {
            shouldUpdateRevisions = false
        } else {
            revisionsChanged = true
        }
        document.revisions = revisions
        // Sorting happens after the new list is stored, so the adapter and later clicks see the
        // same order.
        adapter.setDocumentRevisions(getSortedRevisions())
        adapter.notifyDataSetChanged()
    }

    private fun openRevision(documentRevision: DocumentRevision) {
        // Sends the revision as Gson JSON under extra_document_revision, slides the new screen up,
        // and waits for its result.
        startActivityForResult(
                Intent(this, DocumentRevisionActivity::class.java)
                        .putExtra("extra_document_revision",
                                gson.toJson(documentRevision)), DOCUMENT_REVISION_REQUEST_CODE)
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.stay)
    }

    private fun hideRefreshing() {
        swipeRefreshLayout.isRefreshing = false
    }

    override fun sendViewAction(viewAction: DocumentRevisionsView.ViewAction) {
        viewActionSubject.onNext(viewAction)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 150 refreshes the list, and the spinner is shown while it loads.
        if (resultCode == 150) {
            swipeRefreshLayout.isRefreshing = true
            presenter.submitPassword(document.id)
        }
    }

    /**
     * When the revisions changed, the screen finishes with the custom result instead of the
     * default back handling; both paths use the slide-out transition.
     */
    override fun onBackPressed() {
        if (revisionsChanged) {
            setResult(DOCUMENT_REVISIONS_CHANGED_CODE)
            finish()
        } else {
            super.onBackPressed()
        }
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_revisions)

        setupToolbar()
        // The subscription starts before the id branch below sends its first request.
        disposables.add(subscribeViewActions())

        // There are three sources: intent JSON, an intent holding only an id that needs a fetch,
        // or saved state after recreation. A missing extra throws.
        when (savedInstanceState) {
            null -> when {
                intent.hasExtra("extra_document") -> {
                    val (documentIntent, documentGson) = intent.withGson(gson)
                    val documentJson = documentIntent.getStringExtra("extra_document")
                            ?: error("Missing required extra extra_document")
                    document = documentGson.fromJson(documentJson, Document::class.java)
                }
                else -> {
                    val documentId = intent.getStringExtra("extra_document_id")
                            ?: throw Exception("Missing Argument: extra_document_id")
                    // This Document holds only the id; its revisions arrive with the first
                    // RefreshedRevisions action, which clears shouldUpdateRevisions without
                    // marking a change.
                    document = Document(id = documentId)
                    shouldUpdateRevisions = true
                    presenter.submitPassword(document.id)
                }
            }
            else -> {
                // Restoring does not request revisions again; the saved JSON already holds them.
                val (bundle, bundleGson) = savedInstanceState.pairWithGson(gson)
                val documentJson = bundle.getString("extra_document")
                        ?: error("Missing required extra extra_document")
                document = bundleGson.fromJson(documentJson, Document::class.java)
                revisionsChanged = savedInstanceState.getBoolean(EXTRA_REVISIONS_CHANGED)
                shouldUpdateRevisions = savedInstanceState.getBoolean(EXTRA_SHOULD_UPDATE_REVISIONS)
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = DocumentRevisionAdapter(
                getSortedRevisions(),
                object : DocumentRevisionAdapter.OnItemClickListener {
                    // Sorting again here maps the adapter position onto the same order the adapter
                    // was given.
                    override fun onItemClick(position: Int) = openRevision(getSortedRevisions()[position])
        })
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = true
            presenter.submitPassword(document.id)
        }
    }

    override fun onDestroy() {
        // Disposing stops queued view actions from reaching views that are being torn down.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Returns true for every item, not just home.
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored under the same key the restore branch reads, so recreation needs neither the
        // intent nor a fetch.
        outState.putString("extra_document", gson.toJson(document))
        outState.putBoolean(EXTRA_REVISIONS_CHANGED, revisionsChanged)
        outState.putBoolean(EXTRA_SHOULD_UPDATE_REVISIONS, shouldUpdateRevisions)
        super.onSaveInstanceState(outState)
    }

    /**
     * Orders by the wrapped comparator first and breaks ties by revision date, newest first. For a
     * tie between a dated 1 and b dated 2, compare(a, b) returns compareValues(2, 1) > 0, so b
     * comes first. Both arguments are cast to DocumentRevision.
     */
    private class RevisionDateComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {

        override fun compare(t: T, t1: T): Int {
            val comparatorValue = comparator.compare(t, t1)
            return if (comparatorValue == 0) {
                compareValues((t1 as DocumentRevision).revisionDate, (t as DocumentRevision).revisionDate)
            } else comparatorValue
        }
    }

    companion object {
        /**
         * Request code passed when opening a single revision.
         */
        private const val DOCUMENT_REVISION_REQUEST_CODE = 150

        /**
         * Result code set on back when revisions changed; it is public so callers can check for
         * it.
         */
        const val DOCUMENT_REVISIONS_CHANGED_CODE = 110

        /**
         * Bundle keys for the two flags written in onSaveInstanceState.
         */
        private const val EXTRA_REVISIONS_CHANGED = "extra_revisions_changed"
        private const val EXTRA_SHOULD_UPDATE_REVISIONS = "extra_should_update_revisions"
    }
}
