/*
 * Subscribes to the document event bus and turns each event into a CcmpChangeRequest carrying the
 * event's document: a signed document becomes a Refresh request and a metadata change becomes an
 * Update request. Each request goes to the registry's navigateTo, and flatMapCompletable
 * subscribes to the resulting Completables as they arrive, so several requests may run at once.
 * Nothing is observed until bind is called, and disposing the returned Disposable stops listening.
 */
package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.DocumentEvent
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavMapRegistry
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.CcmpChangeRequest
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.ChangeRequest
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.ChangeType
import com.toxicbakery.logging.Arbor
import io.reactivex.disposables.Disposable

/**
 * Translates the events of the [documentEventBus] into change requests and hands them to the
 * [navigableDataProviderStore].
 */
internal class DocumentChangeBinder(
    private val documentEventBus: EventBus<DocumentEvent>,
    private val navigableDataProviderStore: NavMapRegistry
) : DisposableBinder {

    /**
     * Wraps a request so ofType can keep only ChangeRequested values, which both shown branches
     * produce.
     */
    private sealed class ChangeEvent {
        class ChangeRequested<T : Any>(val changeRequest: ChangeRequest<T>) : ChangeEvent()
    }

    /**
     * If any navigateTo Completable fails, the error ends the whole subscription and is logged,
     * and later events are no longer handled until bind is called again.
     */
    override fun bind(): Disposable =
        documentEventBus.asObservable()
            .map { event -> when (event) {
                is DocumentEvent.DocumentSigned -> ChangeEvent.ChangeRequested(createBeforeChangeRequest(event))
                is DocumentEvent.DocumentMetadataChanged -> ChangeEvent.ChangeRequested(createAfterChangeRequest(event))
            } }
            .ofType(ChangeEvent.ChangeRequested::class.java)
            .map { event -> event.changeRequest }
            .flatMapCompletable { cr -> navigableDataProviderStore.navigateTo(cr) }
            .subscribe(
                { Arbor.d("Completed ChangeRequest") },
                { throwable -> Arbor.e(throwable, "Error performing change request.") }
            )

    /**
     * The Refresh type is what marks a signed document.
     */
    private fun createBeforeChangeRequest(
        event: DocumentEvent.DocumentSigned
    ): ChangeRequest<ICCMPObject> =
        CcmpChangeRequest(ChangeType.Refresh, event.document)

    /**
     * The Update type is what marks changed metadata.
     */
    private fun createAfterChangeRequest(
        event: DocumentEvent.DocumentMetadataChanged
    ): ChangeRequest<ICCMPObject> =
        CcmpChangeRequest(ChangeType.Update, event.document)
}
