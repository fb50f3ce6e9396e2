/*
 * Runs a screen for editing one document and asking the presenter to save it. The editable parts
 * are the name, description, effective date, folder, tags, discussion and public settings, and the
 * archive flag. Screen flow is a small state machine: every mode change is pushed into
 * stateSubject and handled on the main thread by handleStateChange, and onBackPressed and
 * onPrepareOptionsMenu read back the latest value. Presenter results arrive as view actions
 * through postViewAction and a second subject; these drive startEditing, tag and folder updates,
 * errors and closing. The document either comes as JSON in the launch intent or is fetched by id,
 * and a copy taken at load, together with the folder id and archive flag, decides whether leaving
 * asks to discard changes.
 */
package com.melrolio.android.melrolio.ui.activities.document

import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.os.ConfigurationCompat
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.document.Tag
import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.document.presenter.DocumentManagementModule
import com.melrolio.android.melrolio.document.presenter.DocumentManagementPresenter
import com.melrolio.android.melrolio.ui.view.document.DocumentManagementView
import com.melrolio.android.melrolio.ui.widget.browse.selection.folder.FolderSelectionLayoutView as FolderSelectionView
import com.melrolio.android.melrolio.ui.widget.browse.selection.folder.FolderSelectionViewLayout
import com.melrolio.android.melrolio.ui.widget.browse.selection.tag.TagSelectionPresenter
import com.melrolio.android.melrolio.ui.widget.browse.selection.tag.TagSelectionViewLayout
import com.melrolio.android.melrolio.ui.activities.document.DocumentEditState as State
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.copyToClipboard
import com.melrolio.android.melrolio.util.isChromeTabSupported
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import org.kodein.di.instance

/**
 * Acts as both the MVP activity and the DocumentManagementView its presenter posts to; the
 * presenter and Gson come from the Kodein injector, and provideOverridingModule supplies the
 * presenter module.
 */
class DocumentManagementActivity : BaseMvpActivity<DocumentManagementView, DocumentManagementPresenter>(),
        DocumentManagementView {

    override val presenter: DocumentManagementPresenter by instance()

    /**
     * Only hands the action to viewActionSubject; the real handling happens in onViewAction on the
     * main thread, whichever thread posts it.
     */
    override fun postViewAction(viewAction: DocumentManagementView.ViewAction) {
        viewActionSubject.onNext(viewAction)
    }

    override fun provideOverridingModule() = DocumentManagementModule.getPresenterModule()

    private val gson: Gson by instance()

    /**
     * Live document that every text watcher, picker, switch row and spinner writes into; it is
     * lateinit, so onCreate or onDocumentFetched must set it before INIT is handled, or reading it
     * throws.
     */
    private lateinit var document: Document
    /**
     * Snapshot taken right after load; hasChanges compares the live document against it.
     */
    private lateinit var originalDocument: Document

    private val nameEdit by bindView<EditText>(R.id.document_name_edit)
    private val descriptionEdit by bindView<EditText>(R.id.document_description_edit)
    private val effectiveDateContainer by bindView<View>(R.id.document_effective_date_container)
    private val effectiveDateText by bindView<TextView>(R.id.document_effective_date_text)
    private val folderContainer by bindView<View>(R.id.document_folder_container)
    private val folderText by bindView<TextView>(R.id.document_folder_text)
    private val taggedWithContainer by bindView<View>(R.id.document_tagged_with_container)
    private val taggedWithText by bindView<TextView>(R.id.document_tagged_with_text)
    private val discussPublicationSpinner by bindView<Spinner>(R.id.document_discuss_publication_spinner)
    private val publicSettingContainer by bindView<View>(R.id.document_public_setting_container)
    private val publicSettingDivider by bindView<View>(R.id.public_setting_divider)
    private val publicSettingSwitch by bindView<SwitchMaterial>(R.id.document_public_setting_switch)
    private val publicLinkContainer by bindView<View>(R.id.document_public_link_container)
    private val publicLinkDivider by bindView<View>(R.id.public_link_divider)
    private val publicLinkText by bindView<TextView>(R.id.document_public_link_text)
    private val publicDocumentsContainer by bindView<View>(R.id.document_public_documents_container)
    private val publicDocumentsDivider by bindView<View>(R.id.public_documents_divider)
    private val internalLinkContainer by bindView<View>(R.id.document_internal_link_container)
    private val internalLinkText by bindView<TextView>(R.id.document_internal_link_text)
    private val nextReviewDateContainer by bindView<View>(R.id.document_next_review_date_container)
    private val nextReviewDateText by bindView<View>(R.id.document_next_review_date_text)
    private val archiveContainer by bindView<View>(R.id.document_archive_container)
    private val archiveSwitch by bindView<SwitchMaterial>(R.id.document_archive_switch)
    private val folderViewContainer by bindView<FolderSelectionViewLayout>(R.id.document_folder_view_container)
    private val tagsViewContainer by bindView<TagSelectionViewLayout>(R.id.document_tags_view_container)
    private val scrollContainer by bindView<View>(R.id.document_scroll_container)
    private val progressContainer by bindView<View>(R.id.document_progress_container)

    /**
     * Holds both subject subscriptions so onDestroy can drop them together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Latest screen mode; as a BehaviorSubject its value can be read at once by onBackPressed and
     * onPrepareOptionsMenu, and that value is null until onCreate posts INIT or FETCH.
     */
    private val stateSubject = BehaviorSubject.create<State>()
    /**
     * Presenter results posted through postViewAction; it keeps the latest action and is observed
     * on the main thread.
     */
    private val viewActionSubject = BehaviorSubject.create<DocumentManagementView.ViewAction>()
    private val mainThread = AndroidSchedulers.mainThread()

    /**
     * Folder that is shown and sent on save; it starts as an empty Folder and is replaced by
     * UpdateFolder actions or by a pick in the folder selector.
     */
    private var currentFolder = Folder()
    private var archived = false
    /**
     * When true, the folder row shows the no-folder label instead of currentFolder.name.
     */
    private var isRootFolder = true
    /**
     * Baseline folder id for hasChanges; startEditing overwrites it with whatever folder is
     * current at that moment.
     */
    private var originalFolderId = currentFolder.id

    /**
     * Shows the spinner and asks the presenter for the document named by the extra_document_id
     * extra, throwing if that extra is absent; the result comes back through onViewAction as
     * NotifyDocumentFetched.
     */
    private fun fetchDocument() {
        showProgress()

        presenter.getDocument(intent.getStringExtra("extra_document_id")
                ?: throw Exception("Missing Argument: extra_document_id"))
    }

    /**
     * Reached on a SaveAction view action: moves from PROGRESS back to EDIT so the editor and save
     * menu return, then reports the failure.
     */
    private fun showSaveError() {
        stateSubject.onNext(State.EDIT)

        Snackbar.make(scrollContainer, R.string.general_error_save_message, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Same setup as the JSON path in onCreate: store the document, snapshot it for hasChanges,
     * then move to INIT.
     */
    private fun onDocumentFetched(viewAction: DocumentManagementView.ViewAction.NotifyDocumentFetched) {
        document = viewAction.document
        originalDocument = document.copy()
        stateSubject.onNext(State.INIT)
    }

    /**
     * Folds the two flags into a spinner position. Discussion off gives 0 whatever the comments
     * flag is, discussion on without comment viewing gives 1, and both on gives 2; for example
     * canDiscussPublication true and canViewPublicationComments false gives 1.
     */
    private fun discussPublicationIndex(): Int {
        return if (!document.canDiscussPublication) {
            0
        } else if (!document.canViewPublicationComments) {
            1
        } else {
            2
        }
    }

    /**
     * The order must match the positions used by discussPublicationIndex and the spinner listener.
     */
    private fun discussStatusLabels() = arrayOf(
            getString(R.string.document_general_discuss_status_disabled),
            getString(R.string.document_general_discuss_status_make),
            getString(R.string.document_general_discuss_status_make_and_view)
    )

    /**
     * Stores the tags on the document, so they count toward hasChanges and are saved, and shows
     * the none label when the joined text is empty.
     */
    private fun updateTags(tags: List<Tag>) {
        document.tags = tags

        taggedWithText.text = document.tagsAsString.ifEmpty { getString(R.string.document_general_none) }
    }

    private fun updateCurrentFolder(id: String, name: String, rootFolder: Boolean) {
        currentFolder = Folder(id = id, name = name)
        isRootFolder = rootFolder
        showFolderName()
    }

    /**
     * Copies the document fields into the widgets. The public switch is toggled rather than set,
     * so it matches isPublic only if it was unchecked beforehand; checking it fires the onCreate
     * listener that reveals the public link row.
     */
    private fun showDocument() {
        nameEdit.setText(document.name)
        descriptionEdit.setText(document.description)
        effectiveDateText.text = DateFormat.getDateInstance(DateFormat.SHORT).format(document.effectiveOn)
        showFolderName()
        taggedWithText.text = document.tagsAsString.ifEmpty { getString(R.string.document_general_none) }
        showDiscussStatus()
        if (document.isPublic) {
            publicSettingSwitch.toggle()
        }
        publicLinkText.text = publicLink()
        internalLinkText.text = internalLink()
    }

    /**
     * Fills the widgets before attaching listeners, so the text set here does not pass through the
     * watchers; the spinner is guarded separately by the early return in its listener.
     */
    private fun setupViews() {
        showDocument()

        setupDiscussSpinnerListener()
        setupTextWatchers()
        setupClickListeners()
    }

    /**
     * Each keystroke writes straight into document, which is how hasChanges and saveChanges see
     * typed edits; only afterTextChanged does any work.
     */
    private fun setupTextWatchers() {
        nameEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                document.name = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no-op
            }
        })
        descriptionEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                document.description = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no-op
            }
        })
    }

    private fun showFolderName() {
        folderText.text = if (isRootFolder) getString(R.string.document_general_no_folder) else currentFolder.name
    }

    private fun setupClickListeners() {
        // Opens a picker seeded with the current effective date; Calendar.MONTH and the picker
        // both count months from zero.
        effectiveDateContainer.setOnClickListener {
            val effectiveOn = effectiveOnCalendar()
            DatePickerDialog(this,
                    DatePickerDialog.OnDateSetListener { _, year, month, day ->
                        val dateConfiguration = ConfigurationCompat
                                .getLocales(resources.configuration).get(0)
                        // The chosen day is rebuilt as text and parsed with the first configured
                        // locale, which gives a Date at the start of that day. The month gets 1
                        // added because the MM pattern counts from one, so picker month 0 becomes
                        // 1 in the string.
                        val dateFormat = SimpleDateFormat("dd/MM/yyyy", dateConfiguration)
                        val parsedFullDate = "$day/${month + 1}/$year"
                        val date = dateFormat.parse(parsedFullDate)
                        document.effectiveOn = date
                        effectiveDateText.text = DateFormat.getDateInstance(DateFormat.SHORT)
                                .format(date)
                    },
                    effectiveOn.get(Calendar.YEAR),
                    effectiveOn.get(Calendar.MONTH),
                    effectiveOn.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        // Opening the folder or tag panel goes through the state subject so that onBackPressed
        // knows which panel to close.
        folderContainer.setOnClickListener {
            stateSubject.onNext(State.FOLDER)
        }

        taggedWithContainer.setOnClickListener {
            stateSubject.onNext(State.TAGS)
        }

        // Flips the switch and the document flag together so they stay in step, and enables
        // analytics on the presenter only when the document has just become public.
        publicSettingContainer.setOnClickListener {
            publicSettingSwitch.toggle()
            document.isPublic = !document.isPublic
            presenter.setAnalyticsEnabled(document.isPublic)
        }

        publicLinkContainer.setOnClickListener {
            openUrl(publicLink())
        }

        publicDocumentsContainer.setOnClickListener {
            openUrl(publicSiteUrl())
        }

        internalLinkContainer.setOnClickListener {
            copyLink()
        }

        nextReviewDateContainer.setOnClickListener {
            // no-op :)
        }

        // Unarchiving happens at once, but archiving first goes through showArchiveDialog, which
        // sets archived and toggles the switch only on confirm. The archived field, not the
        // switch, is what saveChanges sends and closeScreen reports.
        archiveContainer.setOnClickListener {
            when (archived) {
                true -> {
                    archiveSwitch.toggle()
                    archived = false
                }
                false -> {
                    stateSubject.onNext(State.CONFIRM_ARCHIVE)
                }
            }
        }
    }

    /**
     * Rebuilds the adapter with the three labels and selects the position that matches the
     * document's flags.
     */
    private fun showDiscussStatus() {
        val spinnerAdapter = ArrayAdapter(this, R.layout.spinner_item_no_padding, discussStatusLabels())
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        discussPublicationSpinner.adapter = spinnerAdapter
        discussPublicationSpinner.setSelection(discussPublicationIndex())
    }

    private fun setupDiscussSpinnerListener() {
        discussPublicationSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Selecting the position that already matches, as when the spinner reports its
                // initial selection, returns early. Without this check, a document with discussion
                // off but comment viewing on (index 0) would be rewritten to both off and counted
                // as changed.
                if (position == discussPublicationIndex()) {
                    return
                }

                when (position) {
                    0 -> {
                        document.canDiscussPublication = false
                        document.canViewPublicationComments = false
                    }
                    1 -> {
                        document.canDiscussPublication = true
                        document.canViewPublicationComments = false
                    }
                    2 -> {
                        document.canDiscussPublication = true
                        document.canViewPublicationComments = true
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) = Unit
        }
    }

    /**
     * Calendar form of the effective date, used only to seed the picker's year, month and day.
     */
    private fun effectiveOnCalendar(): Calendar {
        val effectiveOn = Calendar.getInstance()
        effectiveOn.time = document.effectiveOn
        return effectiveOn
    }

    /**
     * The panel's close button goes through onBackPressed so closing follows the TAGS branch
     * there. The editor and the folder panel are hidden only when the slide-in ends, so the editor
     * stays visible behind the panel while it moves.
     */
    private fun showTagSelection() {
        tagsViewContainer.setOnCloseListener {
            onBackPressed()
        }
        val animation = AnimationUtils.loadAnimation(this, R.anim.enter_from_bottom)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) = Unit
            override fun onAnimationStart(animation: Animation?) = Unit

            override fun onAnimationEnd(animation: Animation?) {
                folderViewContainer.visibility = View.GONE
                scrollContainer.visibility = View.GONE
            }
        })
        tagsViewContainer.visibility = View.VISIBLE
        tagsViewContainer.startAnimation(animation)
    }

    private fun showFolderSelection() {
        folderViewContainer.closeCallback = {
            onBackPressed()
        }

        with(folderViewContainer) {
            // When a folder is picked, the callback records it, closes the panel through
            // closeCallback (which runs the FOLDER branch of onBackPressed), then marks the pick
            // in the selector.
            dispatch(FolderSelectionView.ViewAction.SetSelectedCallbackAction(callback = { folder, isRoot ->
                updateCurrentFolder(folder.id, folder.name, isRoot)
                closeCallback()
                dispatch(FolderSelectionView.ViewAction.SetSelectedFolderAction(folder))
            }))
            // Opens the selector with the current folder already marked.
            dispatch(FolderSelectionView.ViewAction.SetSelectedFolderAction(currentFolder))

            val animation = AnimationUtils.loadAnimation(this@DocumentManagementActivity, R.anim.enter_from_bottom)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) = Unit
                override fun onAnimationStart(animation: Animation?) = Unit

                override fun onAnimationEnd(animation: Animation?) {
                    tagsViewContainer.visibility = View.GONE
                    scrollContainer.visibility = View.GONE
                }
            })
            visibility = View.VISIBLE
            startAnimation(animation)
        }
    }

    /**
     * Pushes the document's tags and the current folder into both selectors. This runs when
     * editing starts and whenever a panel closes, so a reopened panel shows the document's current
     * choices.
     */
    private fun updateSelectionLayouts() {
        tagsViewContainer.handleAction(
                TagSelectionPresenter.PresenterAction.SetSelectedTags(document.id, document.tags))
        folderViewContainer
                .dispatch(FolderSelectionView.ViewAction.SetSelectedFolderAction(currentFolder))
    }

    /**
     * Slide-out used for either panel: the editor is shown as it starts so it is visible
     * underneath, and EDIT is posted again when it ends; onBackPressed has already posted EDIT,
     * and showEditor hides both panels at once.
     */
    private fun exitAnimation(): Animation {
        val exitAnimation = AnimationUtils.loadAnimation(this@DocumentManagementActivity, R.anim.exit_to_bottom)
        exitAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) = Unit

            override fun onAnimationStart(animation: Animation?) {
                scrollContainer.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation?) {
                stateSubject.onNext(State.EDIT)
            }
        })
        return exitAnimation
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.document_management_toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.document_general)
    }

    /**
     * Both subscriptions are made before any state is posted below, so INIT or FETCH is handled by
     * this activity's state handler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_management)

        setupToolbar()

        disposables.addAll(
                subscribeToStateChanges(),
                subscribeToViewActions()
        )

        // Keeps the public link row and its divider in step with the switch, whether showDocument
        // or the public setting row toggled it.
        publicSettingSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                publicLinkContainer.visibility = View.VISIBLE
                publicLinkDivider.visibility = View.VISIBLE
            } else {
                publicLinkContainer.visibility = View.GONE
                publicLinkDivider.visibility = View.GONE
            }
        }

        // When public documents are not allowed, every public row and divider is hidden, so the
        // switch and both public links cannot be reached.
        if (!presenter.isPublicDocumentAllowed()) {
            publicSettingContainer.visibility = View.GONE
            publicLinkContainer.visibility = View.GONE
            publicDocumentsContainer.visibility = View.GONE
            publicSettingDivider.visibility = View.GONE
            publicLinkDivider.visibility = View.GONE
            publicDocumentsDivider.visibility = View.GONE
        }

        when {
            // A document passed as JSON skips the fetch and goes straight to INIT, while FETCH
            // loads one by id; a key that holds no string makes this throw.
            intent.hasExtra("extra_document") -> {
                document = gson.fromJson<Document>(intent.getStringExtra("extra_document")
                        ?: throw Exception("Missing Argument: extra_document"), Document::class.java)
                originalDocument = document.copy()
                stateSubject.onNext(State.INIT)
            }
            else -> stateSubject.onNext(State.FETCH)
        }
    }

    /**
     * Shown by saveChanges when the name is blank; OK returns focus to the name field, the only
     * field that check looks at.
     */
    private fun requiredFieldsDialog() =
            AlertDialog.Builder(this)
                    .setTitle(R.string.document_general_required_alert_title)
                    .setMessage(getString(R.string.document_general_required_alert_message))
                    .setPositiveButton(R.string.global_okay) { dialog, _ ->
                        dialog.dismiss()
                        nameEdit.requestFocus()
                    }
                    .create()

    /**
     * Copies the internal link under the copy menu label and confirms with a toast.
     */
    private fun copyLink() {
        val label = getString(R.string.document_menu_copy)
        copyToClipboard(label, internalLink())

        Toast.makeText(this, getString(R.string.document_copy_notification), Toast.LENGTH_LONG).show()
    }

    private fun internalLink(): String {
        val builder = StringBuilder()
        builder.append(presenter.getBaseUrl())
        builder.append("link")
        builder.append('/')
        builder.append(presenter.getSite().key)
        builder.append('/')
        builder.append(document.id)
        return builder.toString()
    }

    private fun publicLink(): String {
        val builder = StringBuilder()
        builder.append(presenter.getPublicBaseUrl())
        builder.append("public")
        builder.append('/')
        builder.append(presenter.getSite().key)
        builder.append('/')
        builder.append("documents")
        builder.append('/')
        builder.append(document.id)
        return builder.toString()
    }

    /**
     * Site-wide public page, built from the regular base URL as <base URL>public/<site key>.
     */
    private fun publicSiteUrl(): String {
        return presenter.getBaseUrl() + "public/" + presenter.getSite().key
    }

    /**
     * A blank or whitespace-only name shows the required dialog and sends nothing. Otherwise
     * PROGRESS hides the editor and back is ignored until a later view action, such as SaveAction
     * or BackAction, moves on.
     */
    private fun saveChanges() {
        when {
            document.name.isNotBlank() -> {
                stateSubject.onNext(State.PROGRESS)
                presenter.saveDocument(document, currentFolder.id, archived)
            }
            else -> requiredFieldsDialog().show()
        }
    }

    /**
     * Uses a custom tab when the package manager reports support, and otherwise a chooser of apps
     * that can view the URL.
     */
    private fun openUrl(url: String) {
        when (packageManager.isChromeTabSupported()) {
            true -> openCustomTab(url)
            false -> openInBrowserChooser(url)
        }
    }

    /**
     * Styled with the app colours and the same bottom slide animations as the in-screen panels.
     */
    private fun openCustomTab(url: String) {
        CustomTabsIntent.Builder()
                .setToolbarColor(getColor(R.color.colorPrimary))
                .setSecondaryToolbarColor(getColor(R.color.colorPrimaryDark))
                .setStartAnimations(this, R.anim.enter_from_bottom, R.anim.stay)
                .setExitAnimations(this, R.anim.stay, R.anim.exit_to_bottom)
                .build()
                .launchUrl(this, Uri.parse(url))
    }

    private fun openInBrowserChooser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(url))

        startActivity(Intent.createChooser(intent, getString(R.string.intent_chooser_title_view_with)))
    }

    /**
     * Runs on DismissAction and needs the document already loaded, since setupViews reads it. The
     * folder baseline is captured only here, after any earlier UpdateFolder, so a folder set
     * during loading does not count as a change.
     */
    private fun startEditing() {
        setupViews()
        updateSelectionLayouts()
        originalFolderId = currentFolder.id
        stateSubject.onNext(State.EDIT)
    }

    /**
     * Keeps the spinner up while the presenter handles breadcrumbs for the document; editing
     * begins only when a DismissAction arrives.
     */
    private fun showInitialView() {
        showProgress()
        presenter.showBreadcrumbs(document)
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out; OK calls onBackPressed, which in
     * ERROR_FAILED_TO_LOAD leaves the screen without a discard check.
     */
    private fun showLoadError() {
        AlertDialog.Builder(this).apply {
            setTitle(R.string.general_error_title)
            setMessage(getString(R.string.general_error_load_document_failure_message))
            setPositiveButton(R.string.global_okay) { _, _ -> onBackPressed() }
            setCancelable(false)
        }.show()
    }

    private fun showProgress() {
        scrollContainer.visibility = View.GONE
        progressContainer.visibility = View.VISIBLE
    }

    /**
     * Discard calls onBackPressed while the state is still CONFIRM_CANCEL, so the screen leaves
     * without asking again; cancel or dismissing the dialog returns to EDIT.
     */
    private fun showDiscardDialog() {
        AlertDialog.Builder(this).apply {
            setTitle(R.string.document_general_confirm_discard_dialog_title)
            setMessage(R.string.document_general_confirm_discard_dialog_message)
            setPositiveButton(R.string.document_general_confirm_discard_dialog_discard) { _, _ ->
                onBackPressed()
            }
            setNegativeButton(R.string.global_cancel) { dialog, _ ->
                stateSubject.onNext(State.EDIT)
                dialog.dismiss()
            }
            setOnCancelListener {
                stateSubject.onNext(State.EDIT)
            }
        }.show()
    }

    /**
     * Only the positive button sets archived and flips the switch; cancel and dismiss leave the
     * document unarchived and return to EDIT.
     */
    private fun showArchiveDialog() {
        AlertDialog.Builder(this, R.style.DestructiveTextDialog).apply {
            setTitle(getString(R.string.document_general_confirm_archive_title))
            setMessage(getString(R.string.document_general_confirm_archive_message))
            setPositiveButton(R.string.document_general_archive) { dialog, _ ->
                archiveSwitch.toggle()
                archived = true
                stateSubject.onNext(State.EDIT)
                dialog.dismiss()
            }
            setNegativeButton(R.string.global_cancel) { dialog, _ ->
                stateSubject.onNext(State.EDIT)
                dialog.dismiss()
            }
            setOnCancelListener {
                stateSubject.onNext(State.EDIT)
            }
        }.show()
    }

    /**
     * Base editing layout: hides both panels and the spinner and refreshes the menu, so
     * onPrepareOptionsMenu adds save now that the state is EDIT.
     */
    private fun showEditor() {
        tagsViewContainer.visibility = View.GONE
        folderViewContainer.visibility = View.GONE
        progressContainer.visibility = View.GONE
        scrollContainer.visibility = View.VISIBLE
        invalidateOptionsMenu()
    }

    /**
     * Exhaustive over the states, so a new State value must be handled here, and also in
     * onBackPressed, before the code compiles.
     */
    private fun handleStateChange(state: State) = when (state) {
        State.INIT -> showInitialView()
        State.EDIT -> showEditor()
        State.CONFIRM_CANCEL -> showDiscardDialog()
        State.TAGS -> showTagSelection()
        State.FOLDER -> showFolderSelection()
        State.PROGRESS -> showProgress()
        State.FETCH -> fetchDocument()
        State.CONFIRM_ARCHIVE -> showArchiveDialog()
        State.ERROR_FAILED_TO_LOAD -> showLoadError()
    }

    /**
     * hide() exposes the subject only as an Observable; each state is logged, then handled on the
     * main thread.
     */
    private fun subscribeToStateChanges(): Disposable {
        return stateSubject
                .hide()
                .doOnNext { com.toxicbakery.logging.Arbor.d("stateChanged to $it") }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    handleStateChange(it)
                }
    }

    /**
     * Maps presenter results to screen steps: DismissAction starts editing, SaveAction reports a
     * failed save, CancelAction becomes the load error, and BackAction closes with a result.
     */
    private fun onViewAction(action: DocumentManagementView.ViewAction) {
        when (action) {
            is DocumentManagementView.ViewAction.DismissAction -> startEditing()
            is DocumentManagementView.ViewAction.UpdateTagList -> updateTags(action.tags)
            is DocumentManagementView.ViewAction.UpdateFolder -> updateCurrentFolder(action.folderId,
                    action.folderName, action.isRoot)
            is DocumentManagementView.ViewAction.BackAction -> closeScreen()
            is DocumentManagementView.ViewAction.SaveAction -> showSaveError()
            is DocumentManagementView.ViewAction.CancelAction -> stateSubject.onNext(
                    State.ERROR_FAILED_TO_LOAD)
            is DocumentManagementView.ViewAction.NotifyDocumentFetched -> onDocumentFetched(action)
        }
    }

    /**
     * Result 120 tells the caller the document was archived, and 110 covers any other close;
     * archived holds the last confirmed choice.
     */
    private fun closeScreen() {
        setResult(if (archived) 120 else 110)
        finish()
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

    /**
     * Presenter actions are handled one at a time on the main thread.
     */
    private fun subscribeToViewActions(): Disposable {
        return viewActionSubject
                .observeOn(mainThread)
                .subscribe {
                    onViewAction(it)
                }
    }

    /**
     * Back depends on the current state. Panels close with a slide-out and return to EDIT,
     * PROGRESS ignores back, the editing states ask to discard when something changed, and the
     * remaining states leave at once; null means no state has been posted yet.
     */
    override fun onBackPressed() {
        when (stateSubject.value) {
            State.TAGS -> {
                // Resets the selectors to the document's current tags and folder before sliding
                // the panel out.
                updateSelectionLayouts()
                tagsViewContainer.startAnimation(exitAnimation())
                stateSubject.onNext(State.EDIT)
            }
            State.FOLDER -> {
                updateSelectionLayouts()
                folderViewContainer.startAnimation(exitAnimation())
                stateSubject.onNext(State.EDIT)
            }
            State.PROGRESS -> {
                // back is ignored in this state
            }
            State.EDIT,
            State.INIT,
            State.CONFIRM_ARCHIVE -> {
                if (hasChanges()) {
                    stateSubject.onNext(State.CONFIRM_CANCEL)
                    return
                }

                super.onBackPressed()
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
            }
            State.CONFIRM_CANCEL,
            State.FETCH,
            State.ERROR_FAILED_TO_LOAD -> {
                super.onBackPressed()
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
            }
            null -> Unit
        }
    }

    /**
     * Relies on Document equality, which compares the copy taken at load with the live document
     * mutated by every edit listener, and also checks the folder and archive choices kept here.
     */
    private fun hasChanges(): Boolean = this.document != originalDocument ||
            currentFolder.id != originalFolderId || archived

    /**
     * Clearing the disposables stops both subscriptions, so no state or action is handled after
     * the activity is destroyed.
     */
    override fun onDestroy() {
        disposables.clear()

        super.onDestroy()
    }

    /**
     * Home goes through onBackPressed so the discard check applies; the super call still runs for
     * every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_save -> saveChanges()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Rebuilt on each invalidation: the save action is inflated only when the state is EDIT at the
     * moment the menu is prepared.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.clear()

        if (stateSubject.value == State.EDIT) {
            menuInflater.inflate(R.menu.menu_document_edit, menu)
        }

        return super.onPrepareOptionsMenu(menu)
    }

}
