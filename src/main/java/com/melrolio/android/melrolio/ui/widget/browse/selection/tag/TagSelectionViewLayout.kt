/*
 * Hosts a tag picker inside a selection list, keeping the chosen tags and the current document id
 * in behavior subjects and reporting saves to the presenter. Presenter actions enter through
 * handleAction, are queued on a publish subject and handled on the main thread; the subscription
 * is made in onFinishInflate, and the publish subject drops any action sent before it exists. The
 * chosen-tags subject is handed to the list's functionality provider, so both sides read and write
 * the same selection. An add-tag dialog checks the typed name against the listed tags before
 * enabling save, and the selection survives recreation as SavedTag parcelables in a Bundle.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.tag

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ViewIds
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.document.Tag
import com.melrolio.android.melrolio.models.search.SearchCCMPObject
import com.melrolio.android.melrolio.models.search.SearchResult
import com.melrolio.android.melrolio.ui.behaviors.FabScrollingBehavior
import com.melrolio.android.melrolio.ui.mvp.MvpViewLayout
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.selection.CcmpObjectSelectionViewLayout
import com.melrolio.android.melrolio.ui.widget.browse.selection.CcmpObjectSelectionLayoutView as SelectionView
import com.melrolio.android.melrolio.util.bindView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlinx.android.parcel.Parcelize
import org.kodein.di.DI
import org.kodein.di.factory
import org.kodein.di.instance
import com.melrolio.android.melrolio.ui.widget.browse.selection.tag.TagSelectionView as TagSelectionViewPresenter
import com.melrolio.android.melrolio.ui.widget.browse.selection.tag.TagSelectionPresenter as TagSelectionLayoutView

internal class TagSelectionViewLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MvpViewLayout<TagSelectionLayoutView, TagSelectionViewPresenter>(context, attrs, defStyleAttr),
    TagSelectionLayoutView {

    /**
     * Placeholder click handlers for the dialog buttons. Save is handled by a listener set on the
     * button after the dialog is shown, and the negative button just lets the dialog close.
     */
    private object EmptyDialogOkListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) = Unit
    }

    private object EmptyDialogCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) = Unit
    }

    /**
     * Holds the view-action subscription added in onFinishInflate.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    private val viewActionSubject: Subject<TagSelectionLayoutView.PresenterAction> = PublishSubject.create()

    /**
     * Starts as an empty string, so reading the value before SetSelectedTags gives "" rather than
     * null.
     */
    private val documentIdSubject: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    /**
     * The same subject instance goes to the functionality provider in onAttachedToWindow.
     * Selection changes made here and those made by the provider therefore meet in one stream.
     */
    private val selectedItemsSubject: BehaviorSubject<Set<BrowseViewItem<*>>> =
        BehaviorSubject.createDefault(setOf())

    private val ccmpSelectionLayout: CcmpObjectSelectionViewLayout by bindView(R.id.tag_selection_ccmp)
    private val progressBarView: View by bindView(R.id.tag_selection_progress_container)
    private val layoutInflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    override val diModule: DI.Module
        get() = tagSelectionModule

    /**
     * Builds a TagSelectionProvider around a given selection subject.
     */
    private val functionalityProviderFactory:
            (Subject<Set<BrowseViewItem<*>>>) -> TagSelectionProvider by factory()

    override val presenter: TagSelectionViewPresenter by instance()

    override val browseContext: BrowseContext
        get() = ccmpSelectionLayout.browseContext

    /**
     * Does not act directly; it only queues the action so handleViewAction runs on the main
     * thread.
     */
    override fun handleAction(viewAction: TagSelectionLayoutView.PresenterAction) =
        viewActionSubject.onNext(viewAction)

    /**
     * Refresh is ignored. Cancel, which is also what the list's save callback sends, starts
     * submitSelection. Dismiss resets the list through showEmptyTagList.
     */
    private fun handleViewAction(viewAction: TagSelectionLayoutView.PresenterAction) =
        when (viewAction) {
            is TagSelectionLayoutView.PresenterAction.Refresh -> Unit
            is TagSelectionLayoutView.PresenterAction.Confirm -> {
                showSelectionList()
                ccmpSelectionLayout.dispatchAction(SelectionView.ViewAction.ShowError)
            }
            is TagSelectionLayoutView.PresenterAction.Cancel -> submitSelection()
            is TagSelectionLayoutView.PresenterAction.ShowAddTag -> showAddTagDialog(viewAction.tag)
            is TagSelectionLayoutView.PresenterAction.SelectTag -> addTag(viewAction.tag)
            is TagSelectionLayoutView.PresenterAction.DeselectTag -> removeTag(viewAction.tag)
            is TagSelectionLayoutView.PresenterAction.SetSelectedTags -> setSelectedTags(
                viewAction
            )
            is TagSelectionLayoutView.PresenterAction.Dismiss -> showEmptyTagList()
        }

    /**
     * Replaces the whole selection and then the document id, making the list visible first.
     */
    private fun setSelectedTags(viewAction: TagSelectionLayoutView.PresenterAction.SetSelectedTags) {
        showSelectionList()
        selectedItemsSubject.onNext(
            viewAction.selectedTags.map {
                // Each restored tag becomes a list item marked with displaySelectionInverse, the
                // same flag addTag sets.
                it.searchResultTagViewItem.copy(displaySelectionInverse = true)
            }.toSet()
        )
        documentIdSubject.onNext(viewAction.documentId)
    }

    private fun showAddTagDialog(initialTagValue: String?) {
        val dialogBuilder = AlertDialog.Builder(context).apply {
            setTitle(R.string.ccmp_object_selection_tag_add_title)
            setMessage(R.string.ccmp_object_selection_tag_add_message)
            setView(R.layout.dialog_add_tag)
            setPositiveButton(
                R.string.ccmp_object_selection_tag_add_button_save,
                EmptyDialogOkListener
            )
            setNegativeButton(
                R.string.ccmp_object_selection_tag_add_button_cancel,
                EmptyDialogCancelListener
            )
        }

        // The dialog has to be shown first, because its buttons and inflated content view are only
        // reachable after show().
        val dialog = dialogBuilder.show()
        configureAddTagDialog(dialog, initialTagValue)
    }

    /**
     * The watcher is attached before the initial text is set, so prefilling the field runs the
     * same validation as typing.
     */
    private fun configureAddTagDialog(dialog: AlertDialog, initialTagValue: String?) {
        val editTagName = dialog.editTextTag
        val errorView = dialog.textViewErrorExists
        val saveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)

        // Replacing the positive button's click listener stops AlertDialog from closing on its
        // own, which is why dismiss is called explicitly after the save action is sent.
        saveButton.setOnClickListener {
            presenter.showAction(
                TagSelectionViewPresenter.ViewAction.SaveAndSelectTag(
                    editTagName.text.toString()
                )
            )
            dialog.dismiss()
        }

        val saveButtonUpdater = SaveButtonUpdater(saveButton, errorView)
        val tagNameValidator = TagNameValidator(this, saveButtonUpdater, saveButton, errorView)

        editTagName.addTextChangedListener(TagTextWatcher(tagNameValidator))

        // Begins with save disabled and the error hidden, until validation has run on some text.
        saveButtonUpdater.updateSaveState()

        // Only fills an empty field. A null initial value leaves the text empty, and save stays
        // disabled.
        if (editTagName.text.isBlank()) {
            editTagName.setText(initialTagValue)
        }
    }

    /**
     * Only onTextChanged does any work; each change sends the full current text to the validator.
     */
    private class TagTextWatcher(
        private val validator: TagNameValidator
    ) : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            validator.validateTagName(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * Can also be called as a function of the tag name, which forwards to validateTagName.
     */
    private class TagNameValidator(
        private val layout: TagSelectionViewLayout,
        private val updater: SaveButtonUpdater,
        private val saveButton: Button,
        private val errorView: TextView
    ) : (String) -> Unit {
        /**
         * Checks run in order: blank text disables save with no error; a duplicate name disables
         * save and shows the error; any other name enables save and hides the error. For example,
         * typing "Invoice" while "invoice" is listed shows the error.
         */
        fun validateTagName(tagName: String) {
            when {
                tagName.isBlank() -> updater.updateSaveState()
                layout.containsTagNamed(tagName) -> updater.updateSaveState(showError = true)
                else -> {
                    saveButton.isEnabled = tagName.isBlank().not()
                    errorView.visibility = View.GONE
                }
            }
        }

        override fun invoke(p1: String) = validateTagName(p1)
    }

    /**
     * Can be called as a function taking the showError flag.
     */
    private class SaveButtonUpdater(
        private val saveButton: Button,
        private val errorView: TextView
    ) : (Boolean) -> Unit {

        /**
         * Always leaves save disabled; the flag only decides whether the "already exists" text is
         * visible.
         */
        fun updateSaveState(showError: Boolean = false) {
            saveButton.isEnabled = false

            errorView.visibility = when {
                showError -> View.VISIBLE
                else -> View.GONE
            }
        }

        override fun invoke(p1: Boolean) = updateSaveState(p1)
    }

    /**
     * Looks only at the items the selection list holds right now and ignores items of other kinds.
     * Names are compared without case, so "Urgent" matches "URGENT".
     */
    private fun containsTagNamed(tagName: String): Boolean {
        return ccmpSelectionLayout.getCurrentItemList().any {
            it is BrowseViewItem.SearchResultTagViewItem &&
                    tagName.equals(
                        it.value.result?.name,
                        ignoreCase = true
                    )
        }
    }

    /**
     * Throws if dialog_add_tag is missing this field, since the validation wiring depends on it.
     */
    private val AlertDialog.editTextTag: EditText
        get() = findViewById<EditText>(R.id.dialog_add_tag_entry)
            ?: throw Exception("Missing ${R.id.dialog_add_tag_entry}")

    private val AlertDialog.textViewErrorExists: TextView
        get() = findViewById<TextView>(R.id.dialog_add_tag_error_exists)
            ?: throw Exception("Missing ${R.id.dialog_add_tag_error_exists}")

    /**
     * Each time the view attaches, this inflates the empty and zero-state views and sets the save
     * callback, the provider and the FAB click handler.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Inflated against the selection layout to get its layout params but not attached;
        // setEmptyStateView places it. This button opens the dialog prefilled with the current
        // search text.
        val emptyView = layoutInflater.inflate(
            R.layout.view_tag_empty_state,
            ccmpSelectionLayout,
            false
        ).apply {
            findViewById<View>(R.id.empty_state_no_items_add_tag).setOnClickListener {
                handleAction(TagSelectionLayoutView.PresenterAction.ShowAddTag(ccmpSelectionLayout.getSearchText()))
            }
        }

        // Unlike the empty state, this add button opens the dialog with no prefilled name.
        val zeroStateView = layoutInflater.inflate(
            R.layout.view_tag_zero_state,
            ccmpSelectionLayout,
            false
        ).apply {
            findViewById<View>(R.id.empty_state_no_items_add_tag).setOnClickListener {
                handleAction(TagSelectionLayoutView.PresenterAction.ShowAddTag())
            }
        }

        ccmpSelectionLayout.setEmptyStateView(emptyView)
        ccmpSelectionLayout.setZeroStateView(zeroStateView)

        ccmpSelectionLayout.setSaveCallback {
            handleAction(
                TagSelectionLayoutView.PresenterAction.Cancel
            )
        }

        // The provider is built around selectedItemsSubject, so selections it makes appear in
        // getSelectedTagIdList and getSelectedTagNameList.
        ccmpSelectionLayout.setFunctionalityProvider(
            functionalityProviderFactory(selectedItemsSubject)
        )

        ccmpSelectionLayout.setSearchHint(R.string.document_revision_search_tags)

        // Sends ShowAddTag straight to the action subject; this has the same effect as going
        // through handleAction.
        findViewById<FloatingActionButton>(ViewIds.fab_add_tag).setOnClickListener {
            viewActionSubject.onNext(
                TagSelectionLayoutView.PresenterAction.ShowAddTag()
            )
        }
    }

    /**
     * Subscribes to view actions once the children exist. The cast below requires the selection
     * layout to sit directly in a CoordinatorLayout, and throws a ClassCastException otherwise.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        showSelectionList()

        compositeDisposable.add(getViewActionDisposable())

        (ccmpSelectionLayout.layoutParams as CoordinatorLayout.LayoutParams)
            .behavior = FabScrollingBehavior()
    }

    /**
     * Sends ShowError, then ShowLoading, then makes the list visible again.
     */
    private fun showEmptyTagList() {
        ccmpSelectionLayout.dispatchAction(SelectionView.ViewAction.ShowError)
        showSelectionListAfterReset()
    }

    private fun showSelectionListAfterReset() {
        ccmpSelectionLayout.dispatchAction(SelectionView.ViewAction.ShowLoading)
        showSelectionList()
    }

    fun setOnCloseListener(callback: () -> Unit) {
        ccmpSelectionLayout.setOnCloseListener(callback)
    }

    /**
     * showSelectionList and showProgress toggle the list and the progress container in opposite
     * directions, so only one of them is visible at a time.
     */
    private fun showSelectionList() {
        ccmpSelectionLayout.visibility = View.VISIBLE
        progressBarView.visibility = View.GONE
    }

    private fun showProgress() {
        ccmpSelectionLayout.visibility = View.GONE
        progressBarView.visibility = View.VISIBLE
    }

    /**
     * observeOn moves each action to the main thread before handleViewAction touches views.
     */
    private fun getViewActionDisposable(): Disposable =
        viewActionSubject.observeOn(AndroidSchedulers.mainThread())
            .subscribe(::handleViewAction)

    /**
     * Only a Bundle written by onSaveInstanceState is unpacked. Any other state goes straight to
     * the superclass.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            super.onRestoreInstanceState(state.getParcelable(STATE_ROOT))

            val documentId = state.getString(STATE_DOC_ID, "")

            val savedTags = state.getParcelableArrayList<SavedTag>(STATE_SELECTED_TAGS)
            // If the tag list is missing, the selection is restored as empty, but the document id
            // is still applied.
            val tags = savedTags?.map { it.toTag() } ?: arrayListOf()

            setSelectedTags(
                TagSelectionLayoutView.PresenterAction.SetSelectedTags(
                    documentId,
                    tags
                )
            )
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Wraps the superclass state under STATE_ROOT, next to the document id and the selected tags.
     */
    override fun onSaveInstanceState(): Parcelable =
        Bundle().also {
            it.putParcelable(STATE_ROOT, super.onSaveInstanceState())
            it.putString(STATE_DOC_ID, documentIdSubject.value)
            it.putParcelableArrayList(STATE_SELECTED_TAGS, getSelectedTagsToParcelableArrayList())
        }

    /**
     * Shows the progress container in place of the list while the presenter saves.
     */
    private fun submitSelection() {
        showProgress()
        // Sends the raw tag ids, not the "selected-" item ids. The name and id lists are filtered
        // separately, so their positions only match when every tag has both a name and an id.
        presenter.showAction(
            TagSelectionViewPresenter.ViewAction.Save(
                documentIdSubject.value.orEmpty(),
                getSelectedTagNameList(),
                getSelectedTagIdList()
            )
        )
    }

    /**
     * Skips items that are not tag items or have no result, and drops blank ids. For example,
     * results with ids "7" and null give ["7"].
     */
    private fun getSelectedTagIdList(): List<String> {
        return selectedItemsSubject.value.orEmpty()
            .map {
                (it as? BrowseViewItem.SearchResultTagViewItem)?.value?.result?.id.orEmpty()
            }
            .filter { it.isNotBlank() }
    }

    private fun getSelectedTagNameList(): List<String> {
        return selectedItemsSubject.value.orEmpty()
            .map {
                (it as? BrowseViewItem.SearchResultTagViewItem)?.value?.result?.name.orEmpty()
            }
            .filter { it.isNotBlank() }
    }

    /**
     * Requires every selected item to be a SearchResultTagViewItem. Any other kind throws a
     * ClassCastException during state saving.
     */
    private fun getSelectedTagsToParcelableArrayList(): ArrayList<SavedTag> {
        return ArrayList(
            selectedItemsSubject.value
                ?.map {
                    it as BrowseViewItem.SearchResultTagViewItem
                    it.toSavedTag()
                }
                ?: listOf()
        )
    }

    // Data class to save a Tag so it can be restored with the view's instance state
    @Parcelize
    data class SavedTag(
        val id: String,
        val name: String,
        val objectType: Int,
        val objectStatus: Int
    ) : Parcelable {
        /**
         * Turns the stored ordinals back into enum constants. An ordinal outside the range of
         * either enum throws an index exception.
         */
        fun toTag() = Tag(
            id = id,
            name = name,
            objectType = ObjectType.values()[objectType],
            objectStatus = ObjectStatus.values()[objectStatus]
        )
    }

    // Convert the Tag to a SearchResultTagViewItem.
    private val Tag.searchResultTagViewItem: BrowseViewItem.SearchResultTagViewItem
        get() = BrowseViewItem.SearchResultTagViewItem(
            SearchResult(
                result = SearchCCMPObject(
                    id = id,
                    name = name,
                    objectType = ObjectType.TAG,
                    objectStatus = objectStatus
                )
            ),
            selectedId,
            true
        )

    /**
     * For example, tag id "42" gives "selected-42". removeTag matches selected items by this id.
     */
    private val Tag.selectedId: String
        get() = "selected-$id"

    /**
     * A missing result is saved with an empty id and name and with ordinal 0 for both enums.
     */
    private fun BrowseViewItem.SearchResultTagViewItem.toSavedTag() =
        SavedTag(
            id = value.result?.id.orEmpty(),
            name = value.result?.name.orEmpty(),
            objectType = value.result?.objectType?.ordinal ?: 0,
            objectStatus = value.result?.objectStatus?.ordinal ?: 0
        )

    /**
     * Builds a new set with the added item and publishes it. Because items are compared by value,
     * adding an identical item again does not change the selection.
     */
    private fun addTag(tag: Tag) {
        selectedItemsSubject.value
            ?.toMutableSet()
            ?.plus(
                tag.searchResultTagViewItem.copy(displaySelectionInverse = true)
            )
            ?.also { selectedItemsSubject.onNext(it) }

        ccmpSelectionLayout.dispatchAction(
            SelectionView.ViewAction.HideLoading
        )
    }

    /**
     * Drops every item whose id is this tag's "selected-" id and publishes the smaller set. If
     * nothing matches, the same contents are published again.
     */
    private fun removeTag(tag: Tag) {
        selectedItemsSubject.value
            ?.filterNot { it.id == tag.selectedId }
            ?.toSet()
            ?.let { selectedItemsSubject.onNext(it) }

        ccmpSelectionLayout.dispatchAction(
            SelectionView.ViewAction.HideLoading
        )
    }
}

/**
 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
 */
private const val STATE_ROOT = "STATE_ROOT"
private const val STATE_DOC_ID = "STATE_DOC_ID"
private const val STATE_SELECTED_TAGS = "STATE_SELECTED_TAGS"
