/*
 * Hosts a closed-book test on its own screen, with a toolbar titled by the test's name and an up
 * button. On first creation only, the document is read from its JSON extra and handed to a
 * TestRootFragment placed in the test container. The presenter shows and dismisses message dialogs
 * through showMessage and dismissDialog. Back and up both leave with a slide-to-the-right
 * animation.
 */
package com.melrolio.android.melrolio.ui.activities.test

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.document.viewer.TestRootFragment
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.presentation.browse.AlertDialogView
import com.melrolio.android.melrolio.presenter.document.ClosedBookPresenter
import com.melrolio.android.melrolio.presenter.document.closedBookPresenterModule
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import org.kodein.di.instance

/**
 * A closed-book test: its questions (TestRootFragment) on a screen of their own, away from the
 * document. TestBeginFragment starts it with the test's name and the document as JSON.
 */
class ClosedBookTestActivity : BaseMvpActivity<AlertDialogView, ClosedBookPresenter>(), AlertDialogView {

    override val presenter: ClosedBookPresenter by instance()

    private val gson: Gson by instance()

    private var dialog: AlertDialog? = null

    /**
     * Parsed anew on every read, and a missing extra throws IllegalStateException. It is read only
     * when the fragment is first created.
     */
    private val document: Document
        get() = gson.fromJson(
            intent.getStringExtra(EXTRA_DOCUMENT) ?: throw IllegalStateException("Missing required extra $EXTRA_DOCUMENT"),
            Document::class.java
        )

    override fun provideOverridingModule() = closedBookPresenterModule

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_closed_book_test)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = intent.getStringExtra(EXTRA_TEST_NAME)
        }
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.test_container, TestRootFragment.newInstance(gson, document), "TestRootFragment")
                .commit()
        }
    }

    /**
     * The dialog is kept so that dismissDialog can close it; OK simply dismisses it.
     */
    override fun showMessage(title: String, message: String) {
        dialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(getString(R.string.global_okay)) { di, _ -> di.dismiss() }
            .show()
    }

    override fun dismissDialog() {
        dialog?.dismiss()
    }

    /**
     * The up button also lands here, so both ways out use the same animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            // Returning true marks the tap as handled, so the base class does not act on it too.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val EXTRA_TEST_NAME = "extra_test_name"
        const val EXTRA_DOCUMENT = "extra_document"
    }
}
