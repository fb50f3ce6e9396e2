package com.melrolio.android.melrolio.documenttimer

import com.melrolio.android.melrolio.api.DocumentAPI
import com.melrolio.android.melrolio.api.DocumentRevisionAPI
import com.melrolio.android.melrolio.api.DocumentRevisionPatchAPI
import com.melrolio.android.melrolio.api.StandIn
import com.melrolio.android.melrolio.api.document.DocumentFileViewTrackerImpl
import com.melrolio.android.melrolio.api.ok
import com.melrolio.android.melrolio.documenttimer.presenter.DocumentTimerController
import com.melrolio.android.melrolio.documentviewer2.DocumentRequirementsView
import com.melrolio.android.melrolio.documentviewer2.DocumentRequirementsView.RequirementsViewState.TimerState
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevisionPatch
import com.melrolio.android.melrolio.o.sync.SyncState
import com.melrolio.android.melrolio.presentation.document.requirement.view.DocumentRequirementPresenter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

/**
 * The signature timer of a document (DocumentTimerPresenter) against the stand-in server: it starts
 * from the revision's required reading time less the time already read, counts down once a second
 * and, at zero, ends the file view and hands back to the requirement presenter.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DocumentTimerTest {
    private val standIn = StandIn()

    @After
    fun stop() = standIn.stop()

    @Test
    fun theTimerCountsTheRequiredReadingTimeDownAndThenLetsTheRequirementGoOn() {
        standIn.signIn("ben", "Ben#2024")
        standIn.api<DocumentRevisionPatchAPI>()
            .patchRevision("d-handbook", "r-handbook-2", DocumentRevisionPatch(signatureTimerInSeconds = 3)).ok()
        val document = standIn.api<DocumentAPI>().getDocument("d-handbook").ok().data!!.apply {
            activeRevision = standIn.api<DocumentRevisionAPI>().getRevision(id, documentRevisionId).ok().data!!
        }
        val seconds = PublishSubject.create<Unit>()
        val states = mutableListOf<DocumentRequirementsView.RequirementsViewState>()
        var handedBack = 0
        val timer = DocumentTimerController.create(
            view = requirementsView(document, states),
            presenter = requirementPresenter { handedBack++ },
            subscriptions = CompositeDisposable(),
            documentTimerManager = DocumentFileViewTrackerImpl(standIn.api(), seconds),
            documentRequirementStore = SyncState()
        )

        timer.start()
        awaitServer { seconds.hasObservers() }
        repeat(3) { seconds.onNext(Unit) }
        assertEquals(listOf(TimerState(3), TimerState(2), TimerState(1), TimerState(0)), states)
        assertEquals(0, handedBack)

        seconds.onNext(Unit)
        awaitServer { handedBack > 0 }
        assertEquals(1, handedBack)
        assertTrue(timer.isTimerRequired)
    }

    /** The server's answers arrive on OkHttp's threads. */
    private fun awaitServer(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!until() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    private fun requirementsView(document: Document, states: MutableList<DocumentRequirementsView.RequirementsViewState>) =
        object : DocumentRequirementsView {
            override val document = document
            override fun setViewState(documentRequirementViewState: DocumentRequirementsView.RequirementsViewState) {
                states += documentRequirementViewState
            }

            override fun showError(error: DocumentRequirementsView.RequirementsError) = throw AssertionError("$error")
            override fun getString(res: Int) = ""
            override fun getString(res: Int, vararg args: Any?) = ""
        }

    /** A requirement presenter that only counts how often the timer hands back to it. */
    private fun requirementPresenter(onActionClicked: () -> Unit) = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(DocumentRequirementPresenter::class.java)
    ) { _, method, _ -> if (method.name == "onActionClicked") onActionClicked(); null } as DocumentRequirementPresenter
}
