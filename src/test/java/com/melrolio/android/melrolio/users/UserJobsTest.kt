/*
 * Walks the users area from sign-in to the user, password, membership and group screens, against
 * the StandIn server. Private helpers reach each screen by tapping through the browse screen's
 * users tab. The private read helpers then fetch saved state straight from the app's DI container,
 * so each test checks what the server stored as well as what the screen shows. Every save is
 * followed by a wait that polls either the screen or the server.
 */
package com.melrolio.android.melrolio.users

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.melrolio.android.melrolio.AppStartTest
import com.melrolio.android.melrolio.AppStart
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ViewIds
import com.melrolio.android.melrolio.api.AuthenticationAPI
import com.melrolio.android.melrolio.api.GroupAPI
import com.melrolio.android.melrolio.groupmanager.GroupRepository
import com.melrolio.android.melrolio.ui.activities.BrowseActivity
import com.melrolio.android.melrolio.ui.activities.ChangePasswordActivity
import com.melrolio.android.melrolio.ui.activities.MembershipActivity
import com.melrolio.android.melrolio.ui.activities.UserActivity
import com.melrolio.android.melrolio.ui.activities.group.GroupManagementActivity
import com.melrolio.android.melrolio.ui.edituser.EditUserContactFragment
import com.melrolio.android.melrolio.ui.edituser.EditUserInformationFragment
import com.melrolio.android.melrolio.user.UserRepository
import com.melrolio.android.melrolio.users.UsersSteps.app
import com.melrolio.android.melrolio.users.UsersSteps.browseRow
import com.melrolio.android.melrolio.users.UsersSteps.menu
import com.melrolio.android.melrolio.users.UsersSteps.open
import com.melrolio.android.melrolio.users.UsersSteps.overflow
import com.melrolio.android.melrolio.users.UsersSteps.row
import com.melrolio.android.melrolio.users.UsersSteps.signIn
import com.melrolio.android.melrolio.users.UsersSteps.textOf
import com.melrolio.android.melrolio.users.UsersSteps.usersTab
import com.melrolio.android.melrolio.users.UsersSteps.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.kodein.di.instance
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The users area's jobs from the program's start: ben (an administrator) signs in and reaches the user, password,
 * membership and group screens from the browse screen's users tab, against the server stand-in.
 */
class UserJobsTest : AppStartTest() {
    /**
     * These read helpers go through the app's container and never touch the screens, so they
     * reflect only what was actually saved.
     */
    private fun user(id: String) = app.instance<UserRepository>().getUserById(id).blockingGet()
    private fun groupsOf(userId: String) = app.instance<UserRepository>().getUserMemberships(userId).blockingGet().map { it.id }
    /**
     * The `!!` on the body and on its data throw if the group response carries neither.
     */
    private fun groupName(id: String) = app.instance<GroupAPI>().getGroup(id).blockingGet().body()!!.data!!.name
    private fun members(groupId: String) =
        app.instance<GroupRepository>(tag = "GroupManager").getGroupMembers(groupId).blockingGet().map { it.id }

    /** The users tab, All Staff opened, alice's row tapped: her user screen. */
    private fun aliceScreen(): UserActivity {
        val browse = signIn()
        usersTab(browse)
        // Opening the group row first lists its members; only then can the user's row be found and
        // clicked.
        browseRow(browse, "All Staff").performClick()
        browseRow(browse, "alice").performClick()
        val screen = AppStart.follow(browse) as UserActivity
        // The profile container turns visible once the user's data has loaded.
        waitFor("the profile") { screen.findViewById<View>(R.id.user_profile_container).visibility == View.VISIBLE }
        return screen
    }

    /** The screen's manage sheet, its General row: the edit tabs (the information tab's view). */
    private fun editTabs(screen: UserActivity): View {
        // The manage menu item adds a sheet fragment tagged UserOverflow, which exists only after
        // the fragment manager has run.
        screen.menu(R.id.action_manage)
        val fragments = screen.supportFragmentManager
        waitFor("the manage sheet") { fragments.findFragmentByTag("UserOverflow")?.view != null }
        fragments.findFragmentByTag("UserOverflow")!!.requireView().findViewById<View>(R.id.general_layout).performClick()
        // The General row opens the edit tabs, and the wait ends once the information fragment has
        // a view.
        waitFor("the information tab") { fragments.fragments.any { it is EditUserInformationFragment && it.view != null } }
        return fragments.fragments.first { it is EditUserInformationFragment }.requireView()
    }

    @Test
    fun userScreenShowsTabsAndAnAdminEditSavesOnlyValidFields() {
        val screen = aliceScreen()
        assertEquals("Alice", screen.textOf(R.id.first_name_value))
        assertEquals("alice@riverside.example", screen.textOf(R.id.email_value))
        assertEquals("Alice Nguyen", screen.textOf(R.id.titleTextView))

        val info = editTabs(screen)
        val tabs = screen.findViewById<TabLayout>(R.id.editTabLayout)
        assertEquals(listOf("Information", "Contact"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Switching without smooth scrolling jumps straight to the second tab. Its fragment is
        // created afterwards, hence the wait.
        screen.findViewById<ViewPager2>(R.id.editViewPager).setCurrentItem(1, false)
        val fragments = screen.supportFragmentManager
        waitFor("the contact tab") { fragments.fragments.any { it is EditUserContactFragment && it.view != null } }
        assertEquals("Springfield", fragments.fragments.first { it is EditUserContactFragment }.requireView().textOf(R.id.cityEditText))

        // An empty first name is refused on the form; nothing is sent.
        info.findViewById<EditText>(ViewIds.firstNameEditText).setText("")
        screen.menu(R.id.action_save)
        // The error appears on the form, and the read below shows that the server still has the
        // old first name.
        waitFor("the required-field error") { info.findViewById<TextInputLayout>(ViewIds.firstNameInputLayout).error != null }
        assertEquals("Alice", user("u-alice").givenName)

        // An invalid e-mail is refused by the server and marked on the e-mail field.
        info.findViewById<EditText>(ViewIds.firstNameEditText).setText("Alicia")
        info.findViewById<EditText>(ViewIds.emailEditText).setText("alice@invalid")
        screen.menu(R.id.action_save)
        // The wait needs this exact message, not just any error on the field.
        waitFor("the e-mail error") { info.findViewById<TextInputLayout>(ViewIds.emailInputLayout).error == "Enter a valid e-mail address." }
        assertEquals("Alice", user("u-alice").givenName)

        // A valid edit saves and the profile shows it.
        info.findViewById<EditText>(ViewIds.emailEditText).setText("alicia@riverside.example")
        screen.menu(R.id.action_save)
        // After the wait, both the stored user and the shown profile are checked for the new
        // values.
        waitFor("the saved profile") { screen.findViewById<View>(R.id.user_profile_container).visibility == View.VISIBLE }
        assertEquals("Alicia", user("u-alice").givenName)
        assertEquals("alicia@riverside.example", user("u-alice").email)
        assertEquals("Alicia", screen.textOf(R.id.first_name_value))
    }

    @Test
    fun theUserScreenIsRestoredWhenItIsRecreated() {
        val screen = aliceScreen()
        val saved = Bundle()
        // The screen's state is saved into the bundle as the system would before recreating it.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, saved)
        // The same intent and the saved bundle are used, so the new activity must rebuild the
        // profile from them.
        val again = Robolectric.buildActivity(UserActivity::class.java, screen.intent).setup(saved).get()
        waitFor("the restored profile") { again.findViewById<View>(R.id.user_profile_container).visibility == View.VISIBLE }
        assertEquals("Alice", again.textOf(R.id.first_name_value))
    }

    @Test
    fun changePasswordShowsTheCriteriaRefusesAWeakPasswordAndSavesAStrongOne() {
        val alice = aliceScreen()
        editTabs(alice).findViewById<View>(ViewIds.changePasswordLayout).performClick()
        val screen = AppStart.follow(alice) as ChangePasswordActivity
        val field = screen.findViewById<EditText>(R.id.new_password_edit_text)
        // `createdFromResId` reports which drawable resource an icon was set from, so each
        // criterion reads as a check or a cross.
        fun icon(id: Int) = shadowOf(screen.findViewById<ImageView>(id).drawable).createdFromResId
        // This calls the token endpoint directly with the password grant and answers whether the
        // server accepted the password.
        fun signsIn(password: String) = app.instance<AuthenticationAPI>()
            .authenticate("password", "openid", "alice", password, "tenant:demo").blockingGet().isSuccessful

        // This password has nine characters and includes a digit, but it is all lower case and has
        // no symbol. So length and number show checks while symbol and case show crosses.
        field.setText("weakpass1")
        waitFor("the criteria") { icon(R.id.one_number_image_view) == R.drawable.ic_check }
        assertEquals(R.drawable.ic_check, icon(R.id.num_characters_image_view))
        assertEquals(R.drawable.ic_x, icon(R.id.one_symbol_image_view))
        assertEquals(R.drawable.ic_x, icon(R.id.case_image_view))
        screen.menu(R.id.action_save)
        // Saving a password that fails the criteria leaves the screen open, and the server still
        // refuses that password.
        assertFalse(screen.isFinishing)
        assertFalse(signsIn("weakpass1"))

        // This one mixes cases and contains a symbol and digits, so every criterion turns to a
        // check.
        field.setText("Riverside#2025")
        waitFor("all criteria met") { icon(R.id.case_image_view) == R.drawable.ic_check }
        screen.menu(R.id.action_save)
        waitFor("the screen to close after saving") { screen.isFinishing }
        // Once saved, the old password is refused and only the new one signs in.
        assertFalse(signsIn("Alice#2024"))
        assertTrue(signsIn("Riverside#2025"))
    }

    /** A sheet row of the users tab's [title] row: the membership screen it opens. */
    private fun membership(browse: BrowseActivity, title: String, sheetRow: Int): MembershipActivity =
        open(browse, overflow(browse, title), sheetRow) as MembershipActivity

    /** Types in the membership screen's search and taps the result row [title]. */
    private fun add(screen: MembershipActivity, term: String, title: String) {
        val search = screen.findViewById<EditText>(R.id.search_edit_text)
        search.requestFocus()
        search.setText(term)
        // Clicking a search result adds it to the list on screen; nothing is sent until Save is
        // tapped.
        row(screen.findViewById(R.id.search_recycler_view), title).performClick()
        AppStart.settle()
    }

    private fun memberRow(screen: MembershipActivity, name: String) =
        row(screen.findViewById<RecyclerView>(R.id.recycler_view), name, R.id.name_text_view)

    @Test
    fun membershipOfAUserListsItsGroupsAndSavesAnAddition() {
        val browse = signIn()
        usersTab(browse)
        browseRow(browse, "All Staff").performClick()
        // The membership row on a user's sheet lists the groups that user belongs to.
        val screen = membership(browse, "carol", R.id.membership_layout)
        // The existing group membership must already be listed.
        memberRow(screen, "All Staff")

        add(screen, "Nurs", "Nurses")
        memberRow(screen, "Nurses")
        screen.menu(R.id.action_save)
        // The wait polls the server until the user's memberships include the added group.
        waitFor("the addition to be saved") { "g-nurses" in groupsOf("u-carol") }
    }

    @Test
    fun groupMembersEditSavesAnAdditionAndARemoval() {
        val browse = signIn()
        usersTab(browse)
        // The members row on a group's sheet lists that group's members, which can be users or
        // nested groups.
        val screen = membership(browse, "All Staff", R.id.members_layout)
        for (name in listOf("alice", "carol", "Nurses")) memberRow(screen, name)

        // Tapping a direct member marks it for removal; a search result is added; Save sends both.
        memberRow(screen, "carol").performClick()
        add(screen, "ben", "ben")
        screen.menu(R.id.action_save)
        // One poll checks both changes, so the wait ends only when the removal and the addition
        // have both been saved.
        waitFor("the changes to be saved") { members("g-staff").let { "u-carol" !in it && "u-ben" in it } }
    }

    /** The users tab, the Nurses row's sheet, its General row: the group management screen's name field. */
    private fun nursesName(): Pair<GroupManagementActivity, EditText> {
        val browse = signIn()
        usersTab(browse)
        // The General row on a group's sheet opens the group management screen.
        val screen = open(browse, overflow(browse, "Nurses"), R.id.general_layout) as GroupManagementActivity
        return screen to screen.findViewById(R.id.group_name_edit_text)
    }

    @Test
    fun groupManagementRenamesAGroup() {
        val (screen, name) = nursesName()
        assertEquals("Nurses", name.text.toString())
        name.setText("Ward Nurses")
        screen.menu(R.id.action_save)
        // The rename is confirmed on the server, and the screen closes once it succeeds.
        waitFor("the rename to be saved") { groupName("g-nurses") == "Ward Nurses" }
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aRenameTheServerRefusesShowsTheSaveErrorAndKeepsTheForm() {
        val (screen, name) = nursesName()
        // A name made only of a space is sent as typed, and the server refuses it.
        name.setText(" ")
        screen.menu(R.id.action_save)
        waitFor("the save error") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The error dialog shows the general save message, and the form stays visible with the
        // server's name unchanged.
        assertEquals(screen.getString(R.string.general_error_save_message),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.group_name_layout).visibility)
        assertFalse(screen.isFinishing)
        assertEquals("Nurses", groupName("g-nurses"))
    }
}
