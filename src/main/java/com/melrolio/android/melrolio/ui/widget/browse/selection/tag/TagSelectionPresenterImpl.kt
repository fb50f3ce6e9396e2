/*
 * Acts as the presenter for tag selection, turning browse-bus tag events and view actions into
 * view calls and repository updates. attachView starts two subscriptions: one on the browse bus,
 * filtered to the view's browseContext, and one on an internal subject that showAction feeds.
 * refreshView disposes both subscriptions. A Save action updates a document's tags, then posts
 * TagsChangedForDocument and confirms. SaveAndSelectTag creates a tag, selects it and dismisses.
 * Each action's work ends in onErrorComplete, so a failed request does not end the action
 * subscription.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.tag

import com.melrolio.android.melrolio.encryption.TagRepository
import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction as BrowseEvent
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.document.Tag
import com.melrolio.android.melrolio.models.ccmp.document.TagPost
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.widget.browse.selection.tag.TagSelectionPresenter.PresenterAction
import com.melrolio.android.melrolio.ui.widget.browse.selection.tag.TagSelectionPresenter as TagSelectionLayoutView
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.lang.reflect.Proxy

/**
 * [TagSelectionPresenter] implementation that interacts with the [DocumentRepository] and
 * [TagRepository] for document and tag mutations such as creating a new tag and attaching a
 * tag to a document.
 */
internal class TagSelectionPresenterImpl(
    private val browseEventBus: EventBus<BrowseEvent>,
    private val documentManager: DocumentRepository,
    private val tagManager: TagRepository
) : BasePresenter<TagSelectionLayoutView>(), TagSelectionView {

    /**
     * Holds the two subscriptions made in attachView; clear, unlike dispose, leaves it reusable
     * for the next attach.
     */
    private val disposables = CompositeDisposable()
    /**
     * A PublishSubject keeps no history, so actions sent through showAction before attachView
     * subscribes are lost.
     */
    private val eventSubject: Subject<TagSelectionView.ViewAction> = PublishSubject.create()

    override fun refreshView() {
        super.refreshView()
        disposables.clear()
    }

    override fun showAction(event: TagSelectionView.ViewAction) {
        eventSubject.onNext(event)
    }

    override fun attachView(view: TagSelectionLayoutView) {
        super.attachView(view)
        disposables.addAll(subscribeBrowseEvents(), subscribeTagEvents())
    }

    // Stand-in view whose calls are all ignored
    override fun createView(): TagSelectionLayoutView =
        Proxy.newProxyInstance(
            TagSelectionLayoutView::class.java.classLoader,
            arrayOf(TagSelectionLayoutView::class.java),
            NoopInvocationHandler
        ) as TagSelectionLayoutView

    /**
     * Only browse events whose browseContext matches the current view's reach handleBrowseEvent;
     * events for other contexts on the shared bus are ignored.
     */
    private fun subscribeBrowseEvents(): Disposable =
        browseEventBus.asObservable()
            .filter { it.browseContext == requireView().browseContext }
            .subscribe(::handleBrowseEvent)

    private fun subscribeTagEvents(): Disposable =
        eventSubject.flatMapCompletable {
            // flatMapCompletable starts each action's work as it arrives, without waiting for
            // earlier ones to finish.
            when (it) {
                is TagSelectionView.ViewAction.Save -> attachTagToDocument(it)
                is TagSelectionView.ViewAction.SaveAndSelectTag ->
                    createNewTag(it.tagName)
            }
        }.subscribe()

    /**
     * Copies id, name and status, and sets objectType to TAG whatever the source object's type.
     */
    private fun ICCMPObject.toTag() =
        Tag(id = id, name = name, objectType = ObjectType.TAG, objectStatus = objectStatus)

    /**
     * Only TagSelectedForPatch is acted on: isSelected true selects the tag in the view, false
     * deselects it, and other browse events are dropped.
     */
    private fun handleBrowseEvent(browseAction: BrowseEvent) {
        when (browseAction) {
            is BrowseEvent.TagSelectedForPatch -> {
                if (browseAction.isSelected) {
                    onTagSelected(browseAction.ccmpObject.toTag())
                } else {
                    onTagUnselected(browseAction.ccmpObject.toTag())
                }
            }
            else -> Unit
        }
    }

    /**
     * If updateDocumentTags fails, onErrorComplete swallows the error, so neither the
     * TagsChangedForDocument event nor Confirm is sent.
     */
    private fun attachTagToDocument(save: TagSelectionView.ViewAction.Save) =
        documentManager.updateDocumentTags(save.documentId, save.selectedTagIds)
            .ignoreElement()
            .andThen {
                // This runs after the tag update completes; values emitted by the update are
                // discarded by ignoreElement.
                browseEventBus.post(
                    BrowseEvent.TagsChangedForDocument(
                        requireView().browseContext,
                        save.documentId,
                        buildTagList(save.selectedTagNames, save.selectedTagIds)
                    )
                )
                requireView().handleAction(
                    PresenterAction.Confirm
                )
            }
            .onErrorComplete()

    /**
     * Because onErrorComplete sits before andThen, Dismiss follows both paths: success selects the
     * new tag, and failure asks the view to refresh.
     */
    private fun createNewTag(name: String): Completable =
        tagManager.createTag(TagPost(name))
            .doOnSuccess { requireView().handleAction(PresenterAction.SelectTag(it)) }
            .doOnError { requireView().handleAction(PresenterAction.Refresh) }
            .ignoreElement()
            .onErrorComplete()
            .andThen { requireView().handleAction(PresenterAction.Dismiss) }

    /**
     * Pairs names and ids by position; zip stops at the shorter list, so names [a, b, c] with ids
     * [1, 2] give two tags, a/1 and b/2.
     */
    private fun buildTagList(names: List<String>, ids: List<String>): List<Tag> {
        return names.zip(ids) { name, id -> Tag(id = id, name = name) }
    }

    private fun onTagUnselected(tag: Tag) {
        com.toxicbakery.logging.Arbor.d("Tag unselected by user: $tag")
        requireView().handleAction(PresenterAction.DeselectTag(tag))
    }

    private fun onTagSelected(tag: Tag) {
        com.toxicbakery.logging.Arbor.d("Tag selected by user: $tag")
        requireView().handleAction(PresenterAction.SelectTag(tag))
    }
}
