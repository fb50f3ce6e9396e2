/*
 * Shows one question for review inside a TestQuestionFragment, with the test name as the toolbar
 * title. Every input comes from intent extras written by GradedTestActivity: the question JSON,
 * its number, the total and the test name. onCreate sets the layout and the toolbar, then puts the
 * fragment built from those extras into question_layout.
 */
package com.melrolio.android.melrolio.ui.activities.test

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.document.viewer.TestQuestionFragment
import com.melrolio.android.melrolio.presentation.browse.ContentHubView
import com.melrolio.android.melrolio.presenter.document.ReviewQuestionPresenter
import com.melrolio.android.melrolio.presenter.document.ReviewQuestionPresenterModules
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import org.kodein.di.instance

class ReviewQuestionActivity : BaseMvpActivity<ContentHubView, ReviewQuestionPresenter>(), ContentHubView {
    override val presenter: ReviewQuestionPresenter by instance()

    private val questionForReview
        get() = intent.getStringExtra("question_for_review")
                ?: throw IllegalStateException("Missing required extra question_for_review")

    /**
     * Defaults to -1 when the extra is absent, and the same holds for totalQuestions below.
     */
    private val questionNumber
        get() = intent.getIntExtra("question_number", -1)

    private val totalQuestions
        get() = intent.getIntExtra("total_questions", -1)

    private val testName
        get() = intent.getStringExtra("extra_test_name")
                ?: throw IllegalStateException("Missing required extra extra_test_name")

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Relies on setSupportActionBar having just made the toolbar the action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = testName
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Reverses the slide used on opening, so the screen leaves to the right.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

    /**
     * Returns true for every item; only the home button triggers back navigation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    override fun provideOverridingModule() = ReviewQuestionPresenterModules.module

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_question)
        setupToolbar()
        val fragment = TestQuestionFragment.createForReview(questionForReview, questionNumber, totalQuestions)
        // replace swaps out any fragment already in question_layout for the new one.
        supportFragmentManager.beginTransaction()
                .replace(R.id.question_layout, fragment)
                .commit()
    }
}
