package com.melrolio.android.melrolio.users

import android.widget.TextView
import com.melrolio.android.melrolio.AppSignIn
import com.melrolio.android.melrolio.AppStart
import com.melrolio.android.melrolio.AppStartRunner
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.activities.AccountActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The account screen of the signed-in app shows the user and the site it is signed in to. */
@RunWith(AppStartRunner::class)
class AccountScreenTest {

    @Test
    fun accountScreenShowsTheSignedInUserAndSite() {
        AppSignIn.signIn()
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        AppStart.settle()

        assertEquals("Alice Nguyen", account.findViewById<TextView>(R.id.accountNameTextView).text.toString())
        assertEquals("demo", account.findViewById<TextView>(R.id.siteKeyTextView).text.toString())
    }

    companion object {
        @BeforeClass @JvmStatic
        fun serverUp() = AppStart.serverUp()

        @AfterClass @JvmStatic
        fun serverDown() = AppStart.serverDown()
    }
}
