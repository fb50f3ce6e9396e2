/*
 * Shows a document's details (name, description, folder, tags, related standards, status dates and
 * signature state) and drives the screen through Rx subjects. The document comes from a JSON
 * intent extra, from saved state, or from the presenter after loadDocument is called. Presenter
 * view actions pass through viewActionSubject onto the main thread. A DisplayDocumentInfo action
 * pushes info into documentInfoSubject, which is paired with the latest document to fill the
 * fields, and moves the state from PROGRESS to VIEW. The state switches between the progress
 * container, the content and an error dialog, and back presses read the current state before
 * finishing.
 */
package com.melrolio.android.melrolio.ui.activities.document

import android.app.AlertDialog
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.models.search.Breadcrumbs
import com.melrolio.android.melrolio.presenter.document.DocumentInfoPresenter
import com.melrolio.android.melrolio.presenter.document.DocumentInfoPresenter.Companion.DocumentViewAction
import com.melrolio.android.melrolio.presenter.document.DocumentInfoPresenter.DocumentInfo.SignatureDue
import com.melrolio.android.melrolio.presenter.document.DocumentInfoPresenter.DocumentInfo.SignatureDue.DueOn
import com.melrolio.android.melrolio.presenter.document.DocumentInfoPresenter.DocumentInfo.SignatureDue.DueOnOverdue
import com.melrolio.android.melrolio.presenter.document.DocumentInfoPresenter.DocumentInfo.SignatureDue.NotRequired
import com.melrolio.android.melrolio.presenter.document.DocumentInfoPresenter.DocumentInfo.SignatureDue.Required
import com.melrolio.android.melrolio.presenter.document.DocumentInfoPresenter.DocumentInfo.SignatureDue.SignedOn
import com.melrolio.android.melrolio.presenter.document.documentInfoPresenterModule
import com.melrolio.android.melrolio.presenter.document.toDocumentInfo
import com.melrolio.android.melrolio.presentation.browse.DocumentInfoView
import com.melrolio.android.melrolio.presentation.browse.DocumentInfoView.Companion.ViewAction
import com.melrolio.android.melrolio.presentation.browse.DocumentInfoView.Companion.ViewAction.DisplayDocumentInfo
import com.melrolio.android.melrolio.presentation.browse.DocumentInfoView.Companion.ViewAction.SetDocument
import com.melrolio.android.melrolio.presentation.browse.DocumentInfoView.Companion.ViewAction.ViewActionNone
import com.melrolio.android.melrolio.ui.activities.document.ViewMode as State
import com.melrolio.android.melrolio.ui.activities.document.ViewMode.ERROR
import com.melrolio.android.melrolio.ui.activities.document.ViewMode.PROGRESS
import com.melrolio.android.melrolio.ui.activities.document.ViewMode.VIEW
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.getColorCompat
import com.melrolio.android.melrolio.util.getEnum
import com.melrolio.android.melrolio.util.orIfBlank
import com.melrolio.android.melrolio.util.putEnum
import com.melrolio.android.melrolio.util.resolveColorAttr
import io.reactivex.rxkotlin.withLatestFrom
import com.toxicbakery.logging.Arbor
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.kodein.di.DI
import org.kodein.di.instance
import java.text.DateFormat
import java.util.Date

class DocumentInfoActivity : BaseMvpActivity<DocumentInfoView, DocumentInfoPresenter>(), DocumentInfoView {

  override val presenter: DocumentInfoPresenter by instance()
  private val gson: Gson by instance()
  private val dateFormat: DateFormat by instance("DATE_FORMAT_DATE")
  private val timeFormat: DateFormat by instance("DATE_FORMAT_TIME")

  private val notSetText by lazy { getString(R.string.document_info_txt_not_set) }
  private val noneText by lazy { getString(R.string.document_info_txt_none) }

  private val progressContainer: View by bindView(R.id.document_info_progress_container)
  private val scrollContainer: View by bindView(R.id.document_info_scroll_container)
  private val statusText: TextView by bindView(R.id.document_info_status_text)
  private val nameText: TextView by bindView(R.id.document_info_name_text)
  private val descriptionText: TextView by bindView(R.id.document_info_description_text)
  private val folderText: TextView by bindView(R.id.document_info_folder_text)
  private val taggedWithText: TextView by bindView(R.id.document_info_tagged_with_text)
  private val relatedStandardsText: TextView by bindView(R.id.document_info_related_standards_text)
  private val signatureDueOnText: TextView by bindView(R.id.document_info_signature_due_on_text)

  private val disposables = CompositeDisposable()
  /**
   * A BehaviorSubject, so observeDocument subscribers get the latest document and
   * onSaveInstanceState can read its current value.
   */
  private val documentSubject: BehaviorSubject<Document> = BehaviorSubject.create()
  private val folderIdSubject: BehaviorSubject<String> = BehaviorSubject.create()
  /**
   * A PublishSubject keeps no history, so actions sent before bindViewActions subscribes in
   * onCreate are lost.
   */
  private val viewActionSubject: Subject<ViewAction> = PublishSubject.create()
  /**
   * Holds the current screen mode so back presses, publishDocumentInfo and onSaveInstanceState can
   * read it; saving throws if it was never set.
   */
  private val stateSubject: BehaviorSubject<State> = BehaviorSubject.create()
  private val backPressSubject: Subject<Unit> = PublishSubject.create()
  /**
   * The default value is emitted when bindDocumentInfo subscribes, before any document exists, so
   * withLatestFrom discards it.
   */
  private val documentInfoSubject: BehaviorSubject<DocumentInfoPresenter.DocumentInfo>
      = BehaviorSubject.createDefault(DocumentInfoPresenter.DocumentInfo())
  private val scheduler: Scheduler = AndroidSchedulers.mainThread()
  /**
   * Rebuilt on every bindFields call from the info's folder id, the document type and the trimmed
   * breadcrumbs.
   */
  private var folder: Folder = Folder()
  /**
   * Restored from saved state, with true as the fallback; when true, the folder field shows the
   * no-folder string.
   */
  private var isFolderRoot: Boolean = true

  companion object {
    private const val EXTRA_DOCUMENT = "EXTRA_DOCUMENT"
    private const val EXTRA_DOCUMENT_ID = "EXTRA_DOCUMENT_ID"
    private const val EXTRA_STATE = "EXTRA_STATE"
    private const val EXTRA_IS_FOLDER_ROOT = "extra_is_folder_root"
    /**
     * Dates not strictly after this instant count as unset in renderStatus.
     */
    private val EPOCH = Date(0)
  }

  override fun provideOverridingModule(): DI.Module = documentInfoPresenterModule

  /**
   * May be called off the main thread; bindViewActions moves handling onto the main scheduler.
   */
  override fun onViewAction(viewAction: ViewAction) {
    viewActionSubject.onNext(viewAction)
  }

  override fun observeDocument(): Observable<Document> = documentSubject

  /**
   * Only queues the press and sets the transition; the activity actually finishes in
   * handleBackPress, after the current state has been read.
   */
  override fun onBackPressed() {
    backPressSubject.onNext(Unit)
    overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The toolbar's up arrow goes through the same state-checked back path.
    if (item.itemId == android.R.id.home) {
      onBackPressed()
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    // Saves the whole document as JSON when it is known. Otherwise it saves the id from the launch
    // intent, and the !! throws if that intent has no extras.
    val document = documentSubject.value
    if (document != null) {
      outState.putString(EXTRA_DOCUMENT, gson.toJson(document))
    } else {
      outState.putString(EXTRA_DOCUMENT_ID, readDocumentId(intent.extras!!))
    }
    outState.putEnum(EXTRA_STATE, stateSubject.value
        ?: throw Exception("Required state not set"))
    outState.putBoolean(EXTRA_IS_FOLDER_ROOT, isFolderRoot)
    super.onSaveInstanceState(outState)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_document_info)
    setSupportActionBar(findViewById(R.id.document_info_toolbar))
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setTitle(getString(R.string.document_info_activity_title))
    // These subscriptions must exist before the emissions below, or PublishSubject actions would
    // be lost.
    disposables.addAll(bindDocumentInfo(), bindViewActions(), bindState(), bindBackPress())
    if (savedInstanceState == null) {
      stateSubject.onNext(PROGRESS)
      presenter.onAction(DocumentViewAction.Dismiss)
      // A document passed directly is emitted right away, but the state stays PROGRESS until a
      // DisplayDocumentInfo action arrives.
      if (intent.hasExtra(EXTRA_DOCUMENT)) {
        documentSubject.onNext(parseDocumentExtra(intent.extras
            ?: throw Exception("Missing required extras")))
      } else {
        presenter.loadDocument(readDocumentId(intent.extras
            ?: throw Exception("Missing required extras")))
      }
    } else {
      // On restore, the saved state is re-emitted as is. If a document was saved, its info is
      // rebuilt locally instead of being loaded again.
      isFolderRoot = savedInstanceState.getBoolean(EXTRA_IS_FOLDER_ROOT, true)
      stateSubject.onNext(savedInstanceState.getEnum(EXTRA_STATE, State.values()))
      if (savedInstanceState.containsKey(EXTRA_DOCUMENT)) {
        val document = parseDocumentExtra(savedInstanceState)
        documentSubject.onNext(document)
        // Emitted after documentSubject so withLatestFrom has a document to pair with; in the
        // reverse order the info would be dropped.
        documentInfoSubject.onNext(document.toDocumentInfo())
      } else {
        presenter.loadDocument(readDocumentId(savedInstanceState))
      }
    }
  }

  private fun bindBackPress(): Disposable {
    // firstOrError takes the state's current value once per press rather than staying subscribed
    // to it.
    return backPressSubject.flatMapSingle { stateSubject.firstOrError() }
        .subscribe(::handleBackPress)
  }

  private fun handleBackPress(state: State) {
    when (state) {
      // Every current mode finishes the screen the same way.
      VIEW, PROGRESS, ERROR -> super.onBackPressed()
    }
  }

  private fun parseDocumentExtra(bundle: Bundle): Document {
    // Throws when the key is absent, and passes the document JSON to Gson otherwise.
    return gson.fromJson(bundle.getString(EXTRA_DOCUMENT)
        ?: throw Exception("Missing required document"), Document::class.java)
  }

  private fun readDocumentId(bundle: Bundle): String {
    return (bundle.getString(EXTRA_DOCUMENT_ID)
        ?: throw Exception("Missing required SearchCCMPObject"))
  }

  private fun bindDocumentInfo(): Disposable {
    // Each new info emission is paired with the most recent document. Info that arrives before any
    // document is dropped, and a new document alone does not re-render.
    return documentInfoSubject
        .withLatestFrom(documentSubject)
        .observeOn(scheduler)
        .subscribe { (documentInfo, document) ->
          folderIdSubject.onNext(documentInfo.folder.id)
          bindFields(document, documentInfo)
        }
  }

  private fun bindState(): Disposable {
    // distinctUntilChanged stops a repeated mode from redrawing the screen, for example a second
    // ERROR emission showing another dialog.
    return stateSubject
        .distinctUntilChanged()
        .doOnNext { Arbor.d("stateChanged to $it") }
        .observeOn(scheduler)
        .subscribe(::handleStateChange)
  }

  private fun bindViewActions(): Disposable {
    return viewActionSubject
        .observeOn(scheduler)
        .subscribe(::handleViewAction)
  }

  private fun handleViewAction(viewAction: ViewAction) {
    when (viewAction) {
      is ViewActionNone -> {
        // A ViewActionNone is treated as a failed load, which leads to the error dialog.
        stateSubject.onNext(ERROR)
      }
      is SetDocument -> {
        documentSubject.onNext(viewAction.document)
      }
      is DisplayDocumentInfo -> {
        publishDocumentInfo(viewAction.documentInfo)
      }
    }
  }

  private fun handleStateChange(state: State) {
    when (state) {
      PROGRESS -> showProgress()

      ERROR -> {
        showLoadError()
      }

      VIEW -> {
        showContent()
      }
    }
  }

  private fun showLoadError() {
    // The dialog cannot be dismissed by touching outside it. Its button calls super.onBackPressed
    // directly, skipping the state-checked back path.
    AlertDialog.Builder(this)
        .setTitle(R.string.general_error_title)
        .setMessage(
            getString(R.string.error_message_failed_to_load_doc_info))
        .setPositiveButton(R.string.global_okay) { _, _ ->
          super.onBackPressed()
        }
        .setCancelable(false)
        .show()
  }

  private fun showProgress() {
    scrollContainer.visibility = GONE
    progressContainer.visibility = VISIBLE
  }

  private fun showContent() {
    // Also sets the status, related-standards and signature texts to the theme's primary text
    // color.
    invalidateOptionsMenu()

    scrollContainer.visibility = VISIBLE
    progressContainer.visibility = GONE

    supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp_no_day_night)

    nameText.visibility = VISIBLE
    descriptionText.visibility = VISIBLE


    val primaryTextColor = resolveColorAttr(android.R.attr.textColorPrimary)
    statusText.setTextColor(primaryTextColor)
    relatedStandardsText.setTextColor(primaryTextColor)
    signatureDueOnText.setTextColor(primaryTextColor)
  }

  private fun bindFields(document: Document, documentInfo: DocumentInfoPresenter.DocumentInfo) {
    Arbor.d("Updating fields with $documentInfo")
      // Blank values show the none string rather than an empty field.
      nameText.text = documentInfo.documentName.orIfBlank(noneText)
      descriptionText.text = documentInfo.description.orIfBlank(noneText)
      taggedWithText.text = documentInfo.tags.orIfBlank(noneText)
      relatedStandardsText.text = documentInfo.relatedStandards.orIfBlank(noneText)
    // Uses only the first breadcrumb list and drops the last crumb of its trail when there is more
    // than one. For example, the trail A, B, C becomes A, B, and a single A stays A. With no
    // breadcrumbs the list is empty.
    val breadcrumbs =
        document.breadcrumbs.firstOrNull()?.trail?.map { breadcrumb ->
          CCMPObject(name = breadcrumb.name)
          }?.toList()?.let { crumbs ->
            if (crumbs.size > 1) {
              crumbs.subList(0, crumbs.size - 1)
            } else {
              crumbs
            }
        }?.let {
          listOf(Breadcrumbs(it))
        } ?: emptyList()
    document.id
    // The folder's name is taken from the document type, and that name is what updateFolderText
    // displays.
    folder = Folder(breadcrumbs, id = documentInfo.folder.id, name = documentInfo.documentType)
      isFolderRoot = documentInfo.folder.isRoot
      updateFolderText()
      renderStatus(documentInfo)
      renderSignatureDue(documentInfo.signatureDueOn)
    }

  private fun updateFolderText() {
    // Root folders show the no-folder string instead of a name.
    folderText.text = if (isFolderRoot) getString(R.string.document_info_no_folder) else folder.name
  }

  private fun renderStatus(documentInfo: DocumentInfoPresenter.DocumentInfo) {
    // The revised date wins over the published date. If the revised date is the epoch and the
    // published date is later, the published message is shown. If both are at or before the epoch,
    // the status is blank and falls back to notSetText.
    val status = when {
      documentInfo.revisedDate.after(EPOCH) -> {
        getString(R.string.document_info_status_msg_revised,
            dateFormat.format(documentInfo.revisedDate))
      }
      documentInfo.publishedDate.after(EPOCH) -> {
        getString(R.string.document_info_status_msg_published,
            dateFormat.format(documentInfo.publishedDate))
      }
      else -> ""
    }
    statusText.text = status.orIfBlank(notSetText)
  }

  private fun renderSignatureDue(signatureDueOn: SignatureDue) {
    val signatureDueOnString = when (signatureDueOn) {
      is NotRequired -> getString(R.string.document_info_signature_not_required)
      is Required -> getString(R.string.document_info_signature_required)
      is DueOn -> {
        // Due dates show the date only, while signed-on values also include the time.
        getString(R.string.document_info_signature_do_on,
            dateFormat.format(signatureDueOn.date))
      }
      is DueOnOverdue -> {
        getString(R.string.document_info_signature_do_on_overdue,
            dateFormat.format(signatureDueOn.date))
      }
      is SignedOn -> {
        formatSignedOn(signatureDueOn.date)
      }
    }
    signatureDueOnText.text = signatureDueOnString

    // Only an overdue state sets a color here; other states keep whatever color the text already
    // has.
    if (signatureDueOn is DueOnOverdue) {
      signatureDueOnText.setTextColor(getColorCompat(R.color.red))
    }
  }

  private fun formatSignedOn(signedOn: Date): String {
    return getString(R.string.document_info_signature_signed_on,
        dateFormat.format(signedOn),
        timeFormat.format(signedOn))
  }

  private fun publishDocumentInfo(documentInfo: DocumentInfoPresenter.DocumentInfo) {
    documentInfoSubject.onNext(documentInfo)
    // Only PROGRESS moves to VIEW. In VIEW or ERROR, later info updates refresh the fields without
    // changing the mode.
    when (stateSubject.value) {
      PROGRESS -> stateSubject.onNext(VIEW)
      else -> {
        // Do nothing
      }
    }
  }
}
