/*
 * Drives the content hub's screens and browse providers end to end, taking every collaborator from
 * the application's Kodein container so the tests use the same managers the app does. Before each
 * test the server is reset and then the user signs in, so every test starts from the same
 * providers and invitations. Browse providers come from a child container that extends the app's
 * container and adds the provider modules. names() loads one page and flattens the rows into
 * comparable strings. Screen tests build activities with Robolectric, act on views or menu items,
 * call idle() and then check result codes and manager state.
 */
package com.melrolio.android.melrolio.contenthub

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import com.google.gson.Gson
import com.melrolio.android.melrolio.AppStartTest
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.AppSignIn
import com.melrolio.android.melrolio.AppStart
import com.melrolio.android.melrolio.hubmanagers.ContentHubInvitationManager
import com.melrolio.android.melrolio.hubmanagers.StorageProviderManager
import com.melrolio.android.melrolio.models.storageprovider.StorageProvider
import com.melrolio.android.melrolio.ui.activities.contenthub.ContentHubAddProviderActivity
import com.melrolio.android.melrolio.ui.activities.contenthub.ContentHubDisconnectProviderActivity
import com.melrolio.android.melrolio.ui.activities.contenthub.ContentHubInvitationActivity
import com.melrolio.android.melrolio.ui.activities.contenthub.ContentHubManageProviderActivity
import com.melrolio.android.melrolio.ui.activities.contenthub.ContentHubViewerActivity
import com.melrolio.android.melrolio.document.viewer.HtmlDocumentFragment
import com.melrolio.android.melrolio.documentviewer.DocumentViewerFragment
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.provider.BaseBrowseProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.ContentHubConfig
import com.melrolio.android.melrolio.ui.widget.browse.provider.StorageBrowseProvider
import com.melrolio.android.melrolio.ui.widget.browse.request.search.ContentHubSearchSource
import com.melrolio.android.melrolio.ui.widget.browse.request.search.SearchConfig
import com.melrolio.android.melrolio.ui.widget.browse.provider.contentHubDataProviderModule
import com.melrolio.android.melrolio.ui.widget.browse.request.search.searchDataProviderModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/**
 * The content hub's jobs through the app's own screens, presenters, managers and providers, from
 * DMSApplication's container, signed in as alice through the login screen (AppSignIn) against the
 * server stand-in (one provider, "alice@drive.example", and pending invitations), reset before each test.
 */
class ContentHubJobsTest : AppStartTest() {
    /**
     * A getter, not a stored value, so each access reads the container of the current application,
     * which Robolectric creates afresh for each test.
     */
    private val di get() = (RuntimeEnvironment.getApplication() as DIAware).di
    /**
     * Queried again and blocked on at every read, so a check made after an action sees the
     * manager's state at that moment rather than an earlier list.
     */
    private val providers get() = di.direct.instance<StorageProviderManager>().getProviders().blockingGet()
    /**
     * The container's Gson serialises models into the JSON string extras that open() passes to the
     * screens.
     */
    private val gson get() = di.direct.instance<Gson>()

    @Before
    fun signIn() {
        // The !! fails the test at once if AppStart has no server. The reset comes before the
        // sign-in, so signing in works against the initial data.
        AppStart.server!!.reset()
        AppSignIn.signIn()
    }


    /**
     * Asks for the first page with requestMore and waits for it to complete. It then takes the
     * first emission of observeData, so the result reflects what the provider holds after that
     * request.
     */
    private fun BaseBrowseProvider.names(): List<String?> {
        requestMore().blockingAwait()
        // Hidden title rows are dropped. Providers map to their account name, invitations to the
        // "invitation: " prefix plus the publisher's site name, and contents to their name. Any
        // other row falls back to toString, so an unexpected row still appears in a failed
        // assertion.
        return observeData().blockingFirst().browseItems.filter { it !is BrowseViewItem.HiddenTitleViewItem }.map { item ->
            when (item) {
                is BrowseViewItem.StorageProviderViewItem -> item.value.identityProviderAccountName
                is BrowseViewItem.PendingStorageProviderViewItem -> "invitation: " + item.value.publisherSiteName
                is BrowseViewItem.StorageProviderContentViewItem -> item.value.name
                else -> item.toString()
            }
        }
    }

    /** The browse screen's data providers (its layout imports them into its own container). */
    private val browseDi by lazy {
        // extend(di) keeps every binding of the app's container visible, so the providers built
        // here share the app's managers. The two imports add the content hub and search factories.
        // The container is built lazily, on first use in each test instance, after the application
        // exists.
        DI { extend(di); import(contentHubDataProviderModule); import(searchDataProviderModule) }
    }

    /**
     * Looks up the factory binding keyed by ContentHubConfig and applies it to the given config.
     */
    private fun hub(config: ContentHubConfig) = browseDi.direct.factory<ContentHubConfig, StorageBrowseProvider>()(config)

    /**
     * Called after each action whose results arrive asynchronously, before anything is checked.
     */
    private fun idle() = AppStart.settle()

    /**
     * The serialised model goes in as one string extra under the given key. setup() runs the
     * activity through create, start and resume, so the returned screen has already read the extra
     * and built its views.
     */
    private fun <A : Activity> open(type: Class<A>, extra: String, json: String): A =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type).putExtra(extra, json)).setup().get()

    @Test
    fun theHubTabListsPendingInvitationsThenProvidersAndAProviderItsFoldersFilesAndSearch() {
        // The expected order is the order the rows appear in: the pending invitation first, then
        // the connected provider.
        assertEquals(listOf("invitation: Lakeside Hospital", "alice@drive.example"), hub(ContentHubConfig.ContentHubRootConfig("Content Hub")).names())
        assertEquals(listOf("Shared policies", "Safety briefing.wav"), hub(ContentHubConfig.ContentHubProviderConfig("Drive", "sp-drive")).names())
        // Going down a level only changes the config: the folder config carries the folder id as
        // well as the provider id.
        assertEquals(listOf("Archive 2022", "Travel policy.pdf"), hub(ContentHubConfig.ContentHubFolderConfig("Shared policies", "spf-shared", "sp-drive")).names())

        // The search source is a BaseBrowseProvider too, since names() accepts it, so it is loaded
        // and flattened the same way through its own factory keyed by SearchConfig.
        val search = browseDi.direct.factory<SearchConfig, ContentHubSearchSource>()(SearchConfig.SearchContentHubProviderConfig("guide", "sp-drive"))
        assertEquals(listOf("Visitor guide.html"), search.names())
    }

    @Test
    fun aProviderFileOpensInTheDocumentViewer() {
        // a device with room for the file (the download task checks the free space first)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000)
        // The viewer screen takes the provider id and the file id from these two extras.
        val intent = Intent(RuntimeEnvironment.getApplication(), ContentHubViewerActivity::class.java)
            .putExtra("contentHubProviderId", "sp-drive").putExtra("contentHubFile", "spd-guide")
        // The controller is kept so that the same screen can be recreated below.
        val controller = Robolectric.buildActivity(ContentHubViewerActivity::class.java, intent).setup()
        val screen = controller.get()
        // The download and the choice of viewer finish asynchronously. The loop therefore
        // alternates settling with short real sleeps until the tagged fragment appears. It gives
        // up after 15 seconds and leaves the assertion below to report the failure.
        val end = System.currentTimeMillis() + 15_000
        while (screen.supportFragmentManager.findFragmentByTag("document_tag") == null && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        // An HTML file must be shown by the HTML fragment, under the tag the loop waited for.
        assertTrue(screen.supportFragmentManager.findFragmentByTag("document_tag") is HtmlDocumentFragment)
        // The download lands under the container's cache directory. Any file there holding the
        // expected heading proves the content was fetched, whatever name the file was given.
        val downloaded = di.direct.instance<File>("CACHE_DISK_FILE").walk().filter { it.isFile }.toList()
        assertTrue(downloaded.any { it.readText().contains("Visitor Guide") })
        // Recreated, as on a rotation, the screen keeps its one viewer.
        controller.recreate()
        idle()
        // Counting every DocumentViewerFragment, not only the tagged one, catches a second viewer
        // added on top of the restored one.
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is DocumentViewerFragment })
    }

    @Test
    fun addingAProviderSignsInToItsSiteThenListsIt() {
        val screen = Robolectric.buildActivity(ContentHubAddProviderActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.site_key_edit_text).setText("demo")
        screen.findViewById<EditText>(R.id.username_edit_text).setText("ben")
        screen.findViewById<EditText>(R.id.password_edit_text).setText("wrong")
        // Submission goes through the options menu item. A wrong password must leave the screen
        // open with its error text visible.
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_done))
        idle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.error_text_view).visibility)
        assertFalse(screen.isFinishing)

        screen.findViewById<EditText>(R.id.password_edit_text).setText("Ben#2024")
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_done))
        idle()
        assertEquals(10, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
        // Only the second attempt, with the right password, finishes the screen. The provider list
        // then holds the new provider after the existing one, in the order the manager returns
        // them.
        assertEquals(listOf("Drive", "melrolio"), providers.map { it.identityProvider })
    }

    @Test
    fun managingAProviderChangesItsEmailNotifications() {
        // single() also checks that the reset left exactly one provider.
        val drive = providers.single()
        assertTrue(drive.isSubscribedToEmailNotification)
        // The provider goes in as JSON under the screen's own extra key constant, which is the key
        // the screen reads its model from.
        val screen = open(ContentHubManageProviderActivity::class.java, ContentHubManageProviderActivity.STORAGE_PROVIDER_EXTRA, gson.toJson(drive))
        val emailSwitch = screen.findViewById<SwitchCompat>(R.id.email_switch)
        assertTrue(emailSwitch.isChecked)
        // The row is clicked, as a user taps it. The switch starts checked, so one click turns
        // email notifications off.
        screen.findViewById<View>(R.id.email_alerts_layout).performClick()
        // The change is checked against the manager only after saving, by reading the provider
        // list again.
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_save))
        idle()
        assertEquals(ContentHubManageProviderActivity.RESULT_OK, shadowOf(screen).resultCode)
        assertFalse(providers.single().isSubscribedToEmailNotification)
    }

    @Test
    fun disconnectingAProviderRemovesIt() {
        val screen = open(ContentHubDisconnectProviderActivity::class.java, "storage_provider_extra", gson.toJson(providers.single()))
        screen.findViewById<View>(R.id.disconnect_button).performClick()
        idle()
        assertEquals(10, shadowOf(screen).resultCode)
        // providers reads the manager again, so an empty list shows that the disconnect reached
        // it.
        assertEquals(emptyList<StorageProvider>(), providers)
    }

    @Test
    fun aReceivedInvitationIsAcceptedOrDeclined() {
        // After the reset there is exactly one received invitation, and single() fails otherwise.
        val invitation = di.direct.instance<ContentHubInvitationManager>().getReceivedInvitations().blockingGet().single()
        val declined = open(ContentHubInvitationActivity::class.java, "arg_invitation", gson.toJson(invitation))
        // Leaving through the home button closes the screen without an answer, so the invitation
        // must still be listed as received.
        declined.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(declined.isFinishing)
        assertEquals(listOf("Lakeside Hospital"), di.direct.instance<ContentHubInvitationManager>().getReceivedInvitations().blockingGet().map { it.publisherSiteName })

        // A fresh screen is opened with the same invitation JSON, since the first one has
        // finished.
        val accepted = open(ContentHubInvitationActivity::class.java, "arg_invitation", gson.toJson(invitation))
        accepted.findViewById<View>(R.id.connect).performClick()
        idle()
        assertEquals(100, shadowOf(accepted).resultCode)
        assertTrue(accepted.isFinishing)
        // Accepting adds a provider with the publisher's name as its account name and empties the
        // received list.
        assertTrue("Lakeside Hospital" in providers.map { it.identityProviderAccountName })
        assertEquals(emptyList<Any>(), di.direct.instance<ContentHubInvitationManager>().getReceivedInvitations().blockingGet())
    }
}
