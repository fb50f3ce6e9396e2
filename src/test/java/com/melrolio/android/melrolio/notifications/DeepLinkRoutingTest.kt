package com.melrolio.android.melrolio.notifications

import com.melrolio.android.melrolio.api.StandIn
import com.melrolio.android.melrolio.auth.AuthenticationManager
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.routing.DeepLink
import com.melrolio.android.melrolio.routing.DeepLinkPresenter
import com.melrolio.android.melrolio.routing.DeepLinkView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The deep-link router's decisions (DeepLinkPresenterImpl from deepLinkModule) for links on the stand-in's host. */
@RunWith(RobolectricTestRunner::class)
@Config(application = NotifyTestApp::class)
class DeepLinkRoutingTest {

    private lateinit var standIn: StandIn
    private val app get() = RuntimeEnvironment.getApplication() as NotifyTestApp
    private val settings get() = app.di.direct.instance<SettingsStore>()

    @Before
    fun setUp() {
        standIn = StandIn()
        NotifyTestApp.standIn = standIn
    }

    @After
    fun tearDown() {
        standIn.stop()
        NotifyTestApp.standIn = null
    }

    private fun route(link: String): DeepLink {
        val routed = mutableListOf<DeepLink>()
        val presenter = app.di.direct.instance<DeepLinkPresenter>()
        presenter.attachView(object : DeepLinkView {
            override fun renderRoutingState(routingState: DeepLink) { routed += routingState }
            override fun getString(res: Int) = app.getString(res)
            override fun getString(res: Int, vararg args: Any?) = app.getString(res, *args)
        })
        presenter.processDeepLink(link)
        return routed.single()
    }

    @Test
    fun aDocumentLinkOpensTheDocumentWhenSignedInAndTheLoginOtherwise() {
        val link = "${standIn.server.baseUrl()}/docs/demo/d-handbook"
        settings.siteKey = "demo"
        assertEquals("d-handbook", (route(link) as DeepLink.DeepLinkToDocumentRequiresLogin).documentUrl.documentId)

        standIn.signIn("alice", "Alice#2024")
        assertEquals("d-handbook", (route(link) as DeepLink.DeepLinkToDocument).documentUrl.documentId)
    }

    @Test
    fun aLinkToAnotherSiteSignsOutAndSwitchesTheLoginToThatSite() {
        settings.siteKey = "demo"
        settings.refreshToken = "stored"
        standIn.signIn("alice", "Alice#2024")

        val routed = route("${standIn.server.baseUrl()}/link/Other/document/d-1")

        assertEquals("d-1", (routed as DeepLink.DeepLinkToDocumentRequiresLogin).documentUrl.documentId)
        assertEquals("other", settings.siteKey)
        assertEquals("", settings.refreshToken)
        assertEquals(false, app.di.direct.instance<AuthenticationManager>().isSessionValid)
    }

    @Test
    fun anUnparsableLinkOrAMalformedSiteKeyIsRefusedAndALoginLinkToTheCurrentSiteIgnored() {
        settings.siteKey = "demo"
        assertEquals(DeepLink.Unsupported, route("not a link"))
        assertEquals(DeepLink.Unknown, route("${standIn.server.baseUrl()}/ui/login.aspx?siteid=12345"))
        assertEquals(DeepLink.Ignored, route("${standIn.server.baseUrl()}/ui/login.aspx?siteid=Demo"))
    }
}
