package com.melrolio.android.melrolio.users

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ViewIds
import com.melrolio.android.melrolio.api.StandIn
import com.melrolio.android.melrolio.api.ok
import com.melrolio.android.melrolio.ui.activities.ChangePasswordActivity
import com.melrolio.android.melrolio.ui.activities.MembershipActivity
import com.melrolio.android.melrolio.ui.activities.UserActivity
import com.melrolio.android.melrolio.ui.activities.group.GroupManagementActivity
import com.melrolio.android.melrolio.ui.edituser.EditUserContactFragment
import com.melrolio.android.melrolio.ui.edituser.EditUserInformationFragment
import com.melrolio.android.melrolio.user.UserRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/**
 * Issue 10's jobs through the app's own user, password, membership and group screens and their
 * presenters and repositories against the server stand-in, signed in as ben (an administrator).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = UsersTestApp::class)
class UserJobsTest {
    private lateinit var standIn: StandIn
    private val app get() = RuntimeEnvironment.getApplication()
    private val di get() = (app as DIAware).di

    @Before
    fun start() {
        standIn = StandIn()
        standIn.signIn("ben", "Ben#2024")
        UsersTestApp.standIn = standIn
        // As the login does after the token: the login info fills the site, privilege and user stores.
        di.direct.instance<UserRepository>().getLoginInfo().blockingGet()
    }

    @After
    fun stop() {
        UsersTestApp.standIn = null
        standIn.stop()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("timed out waiting for $what")
    }

    private fun <A : Activity> launch(type: Class<A>, extras: Intent.() -> Unit): A =
        Robolectric.buildActivity(type, Intent(app, type).apply(extras)).setup().visible().get()

    private fun user(id: String) = standIn.users.getUserWithContextById(id).ok().data!!

    private fun Activity.menu(id: Int) {
        onOptionsItemSelected(RoboMenuItem(id))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun View.rows(): List<View> = (this as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }

    private fun View.textOf(id: Int): String? = findViewById<TextView>(id)?.text?.toString()

    private fun Activity.textOf(id: Int): String? = findViewById<TextView>(id)?.text?.toString()

    @Test
    fun userScreenShowsTabsAndAnAdminEditSavesOnlyValidFields() {
        val screen = launch(UserActivity::class.java) { putExtra("user_id", "u-alice") }
        waitFor("the profile") { screen.findViewById<View>(R.id.user_profile_container).visibility == View.VISIBLE }
        assertEquals("Alice", screen.textOf(R.id.first_name_value))
        assertEquals("alice@riverside.example", screen.textOf(R.id.email_value))
        assertEquals("Alice Nguyen", screen.textOf(R.id.titleTextView))

        // An administrator manages: the overflow sheet's General row opens the two edit tabs.
        screen.menu(R.id.action_manage)
        val fragments = (screen as AppCompatActivity).supportFragmentManager
        waitFor("the manage sheet") { fragments.findFragmentByTag("UserOverflow")?.view != null }
        fragments.findFragmentByTag("UserOverflow")!!.requireView().findViewById<View>(R.id.general_layout).performClick()
        waitFor("the information tab") { fragments.fragments.any { it is EditUserInformationFragment && it.view != null } }
        val tabs = screen.findViewById<TabLayout>(R.id.editTabLayout)
        assertEquals(listOf("Information", "Contact"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val info = fragments.fragments.first { it is EditUserInformationFragment }.requireView()
        screen.findViewById<ViewPager2>(R.id.editViewPager).setCurrentItem(1, false)
        waitFor("the contact tab") { fragments.fragments.any { it is EditUserContactFragment && it.view != null } }
        assertEquals("Springfield", fragments.fragments.first { it is EditUserContactFragment }.requireView().textOf(R.id.cityEditText))

        // An empty first name is refused on the form; nothing is sent.
        info.findViewById<EditText>(ViewIds.firstNameEditText).setText("")
        screen.menu(R.id.action_save)
        waitFor("the required-field error") { info.findViewById<TextInputLayout>(ViewIds.firstNameInputLayout).error != null }
        assertEquals("Alice", user("u-alice").givenName)

        // An invalid e-mail is refused by the server and marked on the e-mail field.
        info.findViewById<EditText>(ViewIds.firstNameEditText).setText("Alicia")
        info.findViewById<EditText>(ViewIds.emailEditText).setText("alice@invalid")
        screen.menu(R.id.action_save)
        waitFor("the e-mail error") { info.findViewById<TextInputLayout>(ViewIds.emailInputLayout).error == "Enter a valid e-mail address." }
        assertEquals("Alice", user("u-alice").givenName)

        // A valid edit saves and the profile shows it.
        info.findViewById<EditText>(ViewIds.emailEditText).setText("alicia@riverside.example")
        screen.menu(R.id.action_save)
        waitFor("the saved profile") { screen.findViewById<View>(R.id.user_profile_container).visibility == View.VISIBLE }
        assertEquals("Alicia", user("u-alice").givenName)
        assertEquals("alicia@riverside.example", user("u-alice").email)
        assertEquals("Alicia", screen.textOf(R.id.first_name_value))
    }

    @Test
    fun changePasswordShowsTheCriteriaRefusesAWeakPasswordAndSavesAStrongOne() {
        val screen = launch(ChangePasswordActivity::class.java) { putExtra("user_id", "u-alice") }
        val field = screen.findViewById<EditText>(R.id.new_password_edit_text)
        fun icon(id: Int) = shadowOf(screen.findViewById<ImageView>(id).drawable).createdFromResId

        field.setText("weakpass1")
        waitFor("the criteria") { icon(R.id.one_number_image_view) == R.drawable.ic_check }
        assertEquals(R.drawable.ic_check, icon(R.id.num_characters_image_view))
        assertEquals(R.drawable.ic_x, icon(R.id.one_symbol_image_view))
        assertEquals(R.drawable.ic_x, icon(R.id.case_image_view))
        screen.menu(R.id.action_save)
        assertTrue(!screen.isFinishing)
        standIn.signIn("alice", "Alice#2024")

        standIn.signIn("ben", "Ben#2024")
        field.setText("Riverside#2025")
        waitFor("all criteria met") { icon(R.id.case_image_view) == R.drawable.ic_check }
        screen.menu(R.id.action_save)
        waitFor("the screen to close after saving") { screen.isFinishing }
        standIn.signIn("alice", "Riverside#2025")
    }

    /** Lays the list out at phone size so its rows exist (Robolectric draws no frames on its own here). */
    private fun RecyclerView.laidOutRows(): List<View> {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return rows()
    }

    private fun members(groupId: String) =
        standIn.api<com.melrolio.android.melrolio.api.GroupAPI>().getGroupMembers(groupId).ok().data!!.map { it.id }

    @Test
    fun membershipListsAGroupsMembersAndSavesARemoval() {
        val json = """{"id":"g-staff","name":"All Staff","objectType":"Group"}"""
        val screen = launch(MembershipActivity::class.java) { putExtra("extra_ccmp", json) }
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        fun names() = list.laidOutRows().mapNotNull { it.textOf(R.id.name_text_view) }
        waitFor("the members") { names().containsAll(listOf("alice", "carol", "Nurses")) }

        // Tapping a direct member marks it for removal; Save sends it.
        list.laidOutRows().first { it.textOf(R.id.name_text_view) == "carol" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        screen.menu(R.id.action_save)
        waitFor("the removal to be saved") { "u-carol" !in members("g-staff") }
    }

    @Test
    fun groupManagementRenamesAGroup() {
        val group = standIn.api<com.melrolio.android.melrolio.api.GroupAPI>().getGroup("g-nurses").ok().data!!
        val screen = launch(GroupManagementActivity::class.java) { putExtra("extra_group", standIn.gson.toJson(group)) }
        val name = screen.findViewById<EditText>(R.id.group_name_edit_text)
        assertEquals("Nurses", name.text.toString())
        name.setText("Ward Nurses")
        screen.menu(R.id.action_save)
        waitFor("the rename to be saved") {
            standIn.api<com.melrolio.android.melrolio.api.GroupAPI>().getGroup("g-nurses").ok().data!!.name == "Ward Nurses"
        }
    }
}
