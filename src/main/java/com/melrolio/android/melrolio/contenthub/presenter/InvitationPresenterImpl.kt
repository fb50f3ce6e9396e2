/*
 * Accepts a content-hub invitation by subscribing to the invitation manager's Completable and
 * rendering a provider event on the view when it finishes. Each subscription is held in a
 * CompositeDisposable. refreshView clears it before delegating to BasePresenter, so an acceptance
 * still pending at refresh never renders.
 */
package com.melrolio.android.melrolio.contenthub.presenter

import com.melrolio.android.melrolio.hubmanagers.ContentHubInvitationManager
import com.melrolio.android.melrolio.presentation.file.provider.ProviderView as ContentHubInvitationView
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import io.reactivex.disposables.CompositeDisposable
import java.lang.reflect.Proxy

internal class InvitationPresenterImpl(
    private val invitationManager: ContentHubInvitationManager
) : BasePresenter<ContentHubInvitationView>(),
    InvitationPresenter {

    /**
     * This field holds every subscription made by acceptInvitation until refreshView clears them.
     */
    private val disposables = CompositeDisposable()

    override fun acceptInvitation(invitationToken: String) {
        // No scheduler is applied here, so the callbacks run on whatever thread the manager's
        // Completable signals on.
        disposables.add(invitationManager.acceptInvitation(invitationToken)
            .subscribe(
                {
                    // Success renders RetryEvent and failure renders DismissEvent. Each call adds
                    // its own subscription, so repeated calls can each render an event.
                    requireView().render(ContentHubInvitationView.ProviderEvents.ProviderEvent.RetryEvent)
                },
                {
                    // The error is logged at debug level through Arbor and then consumed, so
                    // callers of acceptInvitation, which returns Unit, never see it.
                    com.toxicbakery.logging.Arbor.d("Failed to connect to provider.", it)
                    requireView().render(ContentHubInvitationView.ProviderEvents.ProviderEvent.DismissEvent)
                }
            ))
    }

    override fun refreshView() {
        // clear() disposes pending subscriptions but keeps the container open for new adds. After
        // dispose(), by contrast, any later add would be disposed at once.
        disposables.clear()
        super.refreshView()
    }

    // Stand-in view backed by a no-op proxy
    override fun createView(): ContentHubInvitationView = Proxy.newProxyInstance(
        ContentHubInvitationView::class.java.classLoader,
        arrayOf(ContentHubInvitationView::class.java),
        NoopInvocationHandler
    ) as ContentHubInvitationView
}
