package com.melrolio.android.melrolio.login.presenter

import android.os.Looper
import androidx.biometric.BiometricManager
import com.melrolio.android.melrolio.api.DocumentAPI
import com.melrolio.android.melrolio.api.DocumentRevisionAPI
import com.melrolio.android.melrolio.api.StandIn
import com.melrolio.android.melrolio.api.document.DocumentRepository2
import com.melrolio.android.melrolio.api.ok
import com.melrolio.android.melrolio.auth.AuthRepository
import com.melrolio.android.melrolio.browse.action.DocumentRequirementEvent
import com.melrolio.android.melrolio.encryption.SiteRepository
import com.melrolio.android.melrolio.encryption.TaskRepository
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.user.AuthUser
import com.melrolio.android.melrolio.models.site.Site
import com.melrolio.android.melrolio.ui.credentials.SigningView
import com.melrolio.android.melrolio.ui.credentials.SigningView.CredentialsAction
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.lang.reflect.Proxy

/**
 * Signing a document that requires a signature (the viewer's signing dialog presenter) with the
 * user's password, through the app's document repository and the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DocumentSigningTest {
    private val standIn = StandIn()

    @After
    fun stop() = standIn.stop()

    @Test
    fun aWrongPasswordShowsTheErrorAndTheRightOneSignsTheDocument() {
        standIn.signIn("alice", "Alice#2024")
        val document = standIn.api<DocumentAPI>().getDocument("d-handbook").ok().data!!.apply {
            activeRevision = standIn.api<DocumentRevisionAPI>().getRevision(id, documentRevisionId).ok().data!!
        }
        val alice = AuthUser(givenName = "Alice", familyName = "Archer", login = "alice")
        val users = object : AuthRepository by noop<AuthRepository>() { override fun observeAuthUser() = Observable.just(alice) }
        val site = object : SiteRepository by noop<SiteRepository>() { override val site = Observable.just(Site()) }
        val requirements = EventBus<DocumentRequirementEvent>(PublishSubject.create())
        val signed = requirements.asObservable().ofType(DocumentRequirementEvent.DocumentSigned::class.java).test()
        val repository = DocumentRepository2(File("build"), standIn.api(), standIn.api(), standIn.api(), noop(), users,
            standIn.api(), standIn.api(), standIn.di.direct.instance())
        val presenter = SignAgreementPresenter(noop(), repository, EventBus(PublishSubject.create()), requirements,
            standIn.di.direct.instance(), site, TaskRepository(standIn.api(), PublishSubject.create(), PublishSubject.create()), users,
            BiometricManager.from(RuntimeEnvironment.getApplication()))
        val actions = mutableListOf<CredentialsAction>()
        presenter.attachView(object : SigningView {
            override fun dispatch(viewAction: CredentialsAction) { synchronized(actions) { actions += viewAction } }
            override val document: Document = document
            override fun formatName(firstName: String, lastName: String) = "$firstName $lastName"
            override fun getString(res: Int) = ""
            override fun getString(res: Int, vararg args: Any?) = ""
        })

        presenter.onStateChanged(SigningView.Credentials("alice", "wrong"), usePassword = true)
        until { actions.lastOrNull() is CredentialsAction.ChangeCredentialsError }
        assertEquals(CredentialsAction.ChangeCredentialsError(SigningView.Navigation.Cancel), actions.last())
        assertNull(signature().lastSignedOn)

        presenter.onStateChanged(SigningView.Credentials("alice", "Alice#2024"), usePassword = true)
        until { actions.lastOrNull() == CredentialsAction.Dismiss }
        assertEquals(1, signed.values().size)
        assertNotNull(signature().lastSignedOn)
    }

    private fun signature() =
        standIn.api<DocumentRevisionAPI>().getRevision("d-handbook", "r-handbook-2").ok().data!!.callingContext.signature!!

    /** A collaborator the presenter is handed but this path does not reach. */
    private inline fun <reified T> noop(): T =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}
