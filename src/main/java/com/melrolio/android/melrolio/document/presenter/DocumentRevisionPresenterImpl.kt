/*
 * Drives the document revision screen with RxJava. It fetches the revision's creator and required
 * test, turns test picks from the browse event bus into view updates, and patches the revision on
 * confirm. Results reach the screen only as TestViewAction values passed to view.onViewAction.
 * Every subscription goes into one CompositeDisposable: attachView and the load and confirm calls
 * fill it, and refreshView empties it. Load and patch failures are logged through Arbor, and most
 * of them also send a view action.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.user.UserRepository
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.managers.tests.TestSubmissionRepository
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevisionPatch
import com.melrolio.android.melrolio.models.ccmp.test.test.Test
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.view.document.DocumentRevisionView
import com.melrolio.android.melrolio.ui.view.document.DocumentRevisionView.TestViewAction
import com.toxicbakery.logging.Arbor
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.lang.reflect.Proxy

internal class DocumentRevisionPresenterImpl(
    private val documentManager: DocumentRepository,
    private val testManager: TestSubmissionRepository,
    private val userManager: UserRepository,
    private val browseEventBus: EventBus<BrowseAction>,
    private val analyticsDocument: AnalyticsDocument
) : BasePresenter<DocumentRevisionView>(), DocumentRevisionPresenter {

    /**
     * Holds every subscription this presenter starts, both the browse listener and all load and
     * patch calls.
     */
    private val disposables = CompositeDisposable()

    override fun attachView(view: DocumentRevisionView) {
        super.attachView(view)
        // The browse-event listener stays active until the disposables are cleared.
        disposables.add(subscribeToBrowseEvents())
    }

    override fun refreshView() {
        super.refreshView()
        // clear() disposes everything, including the browse listener from attachView, but leaves
        // the container usable for later adds; dispose() would reject them.
        disposables.clear()
    }

    /**
     * Starts two independent fetches that each report to the view on their own, so creator data
     * and test data may arrive in either order.
     */
    override fun loadRevisionDetails(documentRevision: DocumentRevision) {
        disposables.add(loadCreator(documentRevision)
            .subscribe(
                { user ->
                    view.onViewAction(TestViewAction.InitUserData(user))
                },
                { error ->
                    Arbor.e(error, "Failed to fetch user data.")
                }
            ))

        disposables.add(loadRequiredTest(documentRevision)
            .subscribe(
                { test ->
                    view.onViewAction(TestViewAction.InitTestData(test))
                },
                { error ->
                    Arbor.e(error, "Failed to fetch test data.")
                    view.onViewAction(TestViewAction.ReloadUser)
                }
            ))
    }

    override fun goBack() {
        analyticsDocument.onDocumentClosed()
    }

    /**
     * With a required test, only an auto-graded test leads to a patch; a manual test sends
     * CloseTest, and a failed lookup sends SubmitTest. Without a required test, the revision is
     * patched at once.
     */
    override fun confirmRevision(documentRevision: DocumentRevision) {
        if (documentRevision.requiredTestForSignatureId != null) {
            disposables.add(testManager.loadTest(documentRevision.requiredTestForSignatureId!!, documentRevision.id).subscribe(
                { test ->
                    if (test.autoGrade) {
                        patchRevision(documentRevision)
                    } else {
                        view.onViewAction(TestViewAction.CloseTest)
                    }
                },
                { e ->
                    Arbor.e(e, "Failed to fetch test with ID: %s", documentRevision.requiredTestForSignatureId)
                    view.onViewAction(TestViewAction.SubmitTest)
                }
            ))
        } else {
            patchRevision(documentRevision)
        }
    }

    /**
     * Emits a blank User() when there is no file or no creator id: null becomes "", the filter
     * drops it, and toSingle supplies the default. A failed user lookup still ends in an error.
     */
    private fun loadCreator(revision: DocumentRevision): Single<User> {
        return Single.just(revision.file?.createdByUserId ?: "")
            .filter { it != "" }
            .flatMap {
                userManager.getUserById(it).toMaybe()
            }
            .toSingle(User())
    }

    /**
     * Works like loadCreator: with no requiredTestForSignatureId it emits an empty Test() and
     * never calls testManager.
     */
    private fun loadRequiredTest(revision: DocumentRevision): Single<Test> {
        return Single.just(revision.requiredTestForSignatureId ?: "")
            .filter { it != "" }
            .flatMap {
                testManager.loadTest(it, revision.id).toMaybe()
            }
            .toSingle(Test())
    }

    /**
     * Copies seven schedule, signature and status fields from the revision itself, so the patch
     * resends the revision's current values.
     */
    private fun buildPatch(revision: DocumentRevision): DocumentRevisionPatch {
        return DocumentRevisionPatch().apply {
            this.archiveOn = revision.archiveOn
            this.publishOn = revision.publishOn
            this.signaturesDueOn = revision.signaturesDueOn
            this.signatureDueDays = revision.signatureDueDays
            this.signatureTimerInSeconds = revision.signatureTimerInSeconds
            this.requiredTestForSignatureId = revision.requiredTestForSignatureId
            this.status = revision.status
        }
    }

    /**
     * A test picked from search pushes a Test built from the picked object, TestRemovedForPatch
     * pushes an empty Test(), and every other action completes with no effect.
     */
    private fun subscribeToBrowseEvents(): Disposable {
        return browseEventBus.asObservable()
            .flatMapCompletable { browseEvent ->
                when (browseEvent) {
                    is BrowseAction.TestSelectedFromSearch -> selectTest(browseEvent)
                    is BrowseAction.TestRemovedForPatch -> resetTest()
                    else -> Completable.complete()
                }
            }
            .subscribe()
    }

    /**
     * On success the view gets RefreshTest and analytics is notified. On failure the error is
     * logged with the revision id and the view gets SubmitTest.
     */
    private fun patchRevision(revision: DocumentRevision) {
        disposables.add(documentManager.patchDocumentRevision(revision, buildPatch(revision))
            .subscribe(
                {
                    view.onViewAction(TestViewAction.RefreshTest)
                    analyticsDocument.onSignatureCancelled()
                },
                { t ->
                    Arbor.e(t, "Failed to patch revision with ID: %s", revision.id)
                    view.onViewAction(TestViewAction.SubmitTest)
                }
            ))
    }

    /**
     * fromCallable defers the view call until flatMapCompletable subscribes to it.
     */
    private fun resetTest(): Completable {
        return Completable.fromCallable {
            view.onViewAction(TestViewAction.UpdateTest(Test()))
        }
    }

    private fun selectTest(browseEvent: BrowseAction.TestSelectedFromSearch): Completable {
        return Completable.fromCallable {
            view.onViewAction(TestViewAction.UpdateTest(createTestFromObject(browseEvent.ccmpObject)))
        }
    }

    /**
     * Only id and name are carried over, so every other Test field keeps its constructor default.
     */
    private fun createTestFromObject(ccmpObject: ICCMPObject): Test {
        return Test(
            id = ccmpObject.id,
            name = ccmpObject.name
        )
    }

    /**
     * Builds a dynamic proxy that implements DocumentRevisionView and routes each of its method
     * calls to NoopInvocationHandler.
     */
    override fun createView(): DocumentRevisionView {
        return Proxy.newProxyInstance(
            DocumentRevisionView::class.java.classLoader,
            arrayOf(DocumentRevisionView::class.java),
            NoopInvocationHandler
        ) as DocumentRevisionView
    }
}
