/*
 * Shows a sheet of actions for one document, which arrives as a JSON string in the fragment
 * arguments: open its info, copy a share link, toggle its bookmark and, when the user has edit
 * rights, open the management, revisions and distribution screens. The presenter sends
 * `FavoriteViewAction`s through `dispatch` into a subject. The fragment observes that subject on
 * the main thread from `onViewCreated` until `onDestroyView`, either relabelling the bookmark
 * entry or showing an error dialog. The last known favorite flag is kept in `favoriteState` and
 * saved across recreation, so a restored sheet skips asking the presenter again. Picking any
 * action closes the sheet with `dismiss()`.
 */
package com.melrolio.android.melrolio.browse.overflow

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.Privilege
import com.melrolio.android.melrolio.models.search.SearchCCMPObject
import com.melrolio.android.melrolio.presenter.browse.overflow.BrowseDocumentOverflowContract as BrowseDocumentOverflowPresenter
import com.melrolio.android.melrolio.presenter.browse.overflow.browseDocumentOverflowPresenterModule
import com.melrolio.android.melrolio.presentation.file.favorite.FavoriteView as BrowseDocumentOverflowView
import com.melrolio.android.melrolio.ui.activities.DistributionActivity
import com.melrolio.android.melrolio.ui.activities.document.DocumentInfoActivity
import com.melrolio.android.melrolio.ui.activities.document.DocumentManagementActivity
import com.melrolio.android.melrolio.ui.activities.document.DocumentRevisionsActivity
import com.melrolio.android.melrolio.ui.mvp.BaseMvpFragment
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.copyToClipboard
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.DI
import org.kodein.di.instance

class BrowseDocumentOverflowSheet :
    BaseMvpFragment<BrowseDocumentOverflowView, BrowseDocumentOverflowPresenter>(), BrowseDocumentOverflowView {

    private val disposables = CompositeDisposable()
    /**
     * A BehaviorSubject replays its latest action to each new subscriber, so an action dispatched
     * before the view subscribes, or before a view is recreated, still reaches `handleViewAction`.
     */
    private val viewActionSubject = BehaviorSubject.create<BrowseDocumentOverflowView.FavoriteViewAction>()

    private val documentNameTextView: TextView by bindView(R.id.document_name_text_view)
    private val documentInfoView: View by bindView(R.id.document_info_layout)
    private val toggleBookmarkView: View by bindView(R.id.toggle_bookmark_layout)
    private val toggleBookmarkNameTextView: TextView by bindView(R.id.toggle_bookmark_name)
    private val copyLinkView: View by bindView(R.id.copy_link_layout)
    private val manageTitleView: View by bindView(R.id.document_manage_title_container)
    private val editGeneralView: View by bindView(R.id.general_layout)
    private val editRevisionsView: View by bindView(R.id.revisions_layout)
    private val editDistributionsView: View by bindView(R.id.distribution_layout)

    private val gson: Gson by instance()
    /**
     * Null means the favorite state is not yet known; only a non-null value is written to the
     * saved state.
     */
    private var favoriteState: Boolean? = null

    override val presenter: BrowseDocumentOverflowPresenter by instance()

    /**
     * The argument is parsed again on every call, so each caller gets a fresh object; a missing
     * argument throws instead of returning null.
     */
    private fun searchCCMPObject(): SearchCCMPObject {
        val jsonObject = arguments?.getString("document_search_ccmp_arg")
            ?: throw Exception("Missing argument: document_search_ccmp_arg")
        return gson.fromJson(jsonObject, SearchCCMPObject::class.java)
    }

    // Master admins may always edit; admins only when edit rights were passed in the arguments.
    private fun hasEditRights(): Boolean {
        return when {
            presenter.privileges.contains(Privilege.MASTER_ADMIN) -> true
            presenter.privileges.contains(Privilege.ADMIN) -> {
                // Null arguments or an absent key both give false. Because MASTER_ADMIN is checked
                // first, a user holding both privileges never depends on this flag.
                arguments?.getBoolean("document_edit_rights_arg") ?: false
            }
            else -> false
        }
    }

    /**
     * Switching to the main thread lets the handlers touch views even when `dispatch` is called
     * from a background thread.
     */
    private fun observeViewActions(): Disposable =
        viewActionSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(::handleViewAction)

    private fun handleViewAction(viewAction: BrowseDocumentOverflowView.FavoriteViewAction) {
        when (viewAction) {
            is BrowseDocumentOverflowView.FavoriteViewAction.SetFavoriteValue -> setBookmarkState(viewAction.isFavorite)
            is BrowseDocumentOverflowView.FavoriteViewAction.ShowErrorEvent -> handleErrorEvent(viewAction.errorEvent)
        }
    }

    /**
     * Only ReadyEvent and ClosedEvent bring up the error dialog; any other event type is ignored.
     */
    private fun handleErrorEvent(errorEvent: BrowseDocumentOverflowView.FavoriteEvent) {
        when (errorEvent) {
            is BrowseDocumentOverflowView.FavoriteEvent.ReadyEvent -> showBookmarkErrorDialog()
            is BrowseDocumentOverflowView.FavoriteEvent.ClosedEvent -> showBookmarkErrorDialog()
            else -> Unit
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.bottom_sheet_overflow_browse_document, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This subscribes before the rest of the setup, so a replayed action may call
        // `setBookmarkState` here and then be overwritten by the restored state below.
        disposables.add(observeViewActions())

        documentNameTextView.text = searchCCMPObject().name
        updateEditRightsVisibility()
        setDocumentInfoClick()
        setCopyLinkClick()
        setGeneralClick()
        setRevisionsClick()
        setDistributionClick()

        // With a saved flag, the label is set from it and the method returns early, so
        // `loadFavoriteState` is skipped; without the key, the presenter is asked for the state.
        savedInstanceState?.let {
            if (savedInstanceState.containsKey("document_is_favorite")) {
                val favoriteState = savedInstanceState.getBoolean("document_is_favorite")
                this.favoriteState = favoriteState
                setBookmarkState(favoriteState)
                return
            }
        }

        presenter.loadFavoriteState(searchCCMPObject().id)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // If the state was never learned, no key is written, and the recreated sheet reloads the
        // state from the presenter.
        favoriteState?.let { outState.putBoolean("document_is_favorite", it) }
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // `clear()` disposes the subscriptions but keeps the container usable, so the next
        // `onViewCreated` can add a new one.
        disposables.clear()
        super.onDestroyView()
    }

    override fun dispatch(viewAction: BrowseDocumentOverflowView.FavoriteViewAction) {
        viewActionSubject.onNext(viewAction)
    }

    override val diModule: DI.Module get() = browseDocumentOverflowPresenterModule

    private fun updateEditRightsVisibility() {
        // The manage title and all three edit entries are shown or hidden together.
        val visibility: Int = if (hasEditRights()) View.VISIBLE else View.GONE

        manageTitleView.visibility = visibility
        editGeneralView.visibility = visibility
        editRevisionsView.visibility = visibility
        editDistributionsView.visibility = visibility
    }

    /**
     * The factory runs only on click, so the document argument is parsed at click time. The
     * transition override comes after `startActivity` so that it applies to that launch.
     */
    private fun setIntentOnClick(onClickView: View, intentFactory: () -> Intent) {
        onClickView.setOnClickListener {
            startActivity(intentFactory())
            requireActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
            dismiss()
        }
    }

    private fun setDocumentInfoClick() {
        setIntentOnClick(documentInfoView) {
            Intent(context, DocumentInfoActivity::class.java)
                .putExtra("EXTRA_DOCUMENT_ID", searchCCMPObject().id)
        }
    }

    private fun setCopyLinkClick() {
        copyLinkView.setOnClickListener {
            copyDocumentUrl()
            presenter.trackOverflowOpened()
            dismiss()
        }
    }

    private fun setGeneralClick() {
        setIntentOnClick(editGeneralView) {
            Intent(context, DocumentManagementActivity::class.java)
                .putExtra("extra_document_id", searchCCMPObject().id)
        }
    }

    private fun setRevisionsClick() {
        setIntentOnClick(editRevisionsView) {
            Intent(context, DocumentRevisionsActivity::class.java)
                .putExtra("extra_document_id", searchCCMPObject().id)
        }
    }

    private fun setDistributionClick() {
        setIntentOnClick(editDistributionsView) {
            // Unlike the other edit screens, which get only the id, the distribution screen
            // receives the whole document re-serialised to JSON.
            Intent(context, DistributionActivity::class.java)
                .putExtra(
                    "extra_distribution_ccmp_object",
                    gson.toJson(searchCCMPObject())
                )
        }
    }

    /**
     * Each call replaces the click listener, so the listener always captures the latest state. For
     * example, with true the label reads "remove bookmark", and a click sends `setFavorite(id,
     * false)` and stores false before the sheet closes.
     */
    private fun setBookmarkState(shouldBookmark: Boolean) {
        favoriteState = shouldBookmark
        toggleBookmarkNameTextView.text = if (shouldBookmark) {
            getString(R.string.document_options_btn_remove_bookmark)
        } else {
            getString(R.string.document_options_btn_bookmark)
        }

        toggleBookmarkView.setOnClickListener {
            val shouldBookmark = !shouldBookmark
            favoriteState = shouldBookmark

            presenter.setFavorite(searchCCMPObject().id, shouldBookmark)
            dismiss()
        }
    }

    private fun showBookmarkErrorDialog() {
        // Throws if the fragment is no longer attached to a context.
        val context = context ?: throw Exception("Missing needed Context.")

        AlertDialog.Builder(context)
            .setTitle(getString(R.string.general_error_title))
            .setMessage(getString(R.string.general_error_cannot_bookmark_document_message))
            .setPositiveButton(R.string.global_okay, DismissDialogListener)
            .show()
    }

    private fun copyDocumentUrl() {
        // The share URL format receives two arguments: the presenter's site key, then the document
        // id.
        val url = getString(R.string.document_share_url, presenter.siteKey, searchCCMPObject().id)
        activity?.copyToClipboard("Document URL", url)

        Toast.makeText(context, getString(R.string.document_copy_notification), Toast.LENGTH_LONG).show()
    }

    /**
     * A stateless singleton that only closes the dialog, so one instance serves every error
     * dialog.
     */
    private object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
