/*
 * Lets the user set a new password for the user named by the user_id intent extra and shows which
 * password criteria the text meets. Each text change is sent to presenter.showPasswordRules. The
 * presenter reports back through handleEvent, which pushes a UserEditState into a subject that is
 * observed on the main thread and handled by handleViewEvent. The save menu action hides the
 * keyboard and passes the current text to presenter.savePassword. Progress, finishing and the
 * error dialog then follow from the Saving, Saved and ErrorSaving events.
 */
package com.melrolio.android.melrolio.ui.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.presenter.user.ChangePasswordModule
import com.melrolio.android.melrolio.presenter.user.ChangePasswordPresenter
import com.melrolio.android.melrolio.presenter.user.PasswordCriterion
import com.melrolio.android.melrolio.useredit.UserEventHandler
import com.melrolio.android.melrolio.useredit.UserEditState as ViewEvent
import com.melrolio.android.melrolio.rxtext.afterTextChangedObservable
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.hideKeyboard
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.instance

class ChangePasswordActivity : BaseMvpActivity<UserEventHandler, ChangePasswordPresenter>(), UserEventHandler {

    private val newPasswordEditText by bindView<EditText>(R.id.new_password_edit_text)
    private val numCharsImageView by bindView<ImageView>(R.id.num_characters_image_view)
    private val oneNumberImageView by bindView<ImageView>(R.id.one_number_image_view)
    private val oneSymbolImageView by bindView<ImageView>(R.id.one_symbol_image_view)
    private val caseImageView by bindView<ImageView>(R.id.case_image_view)
    private val progressView by bindView<View>(R.id.progress_view)
    private val disposables = CompositeDisposable()
    /**
     * Evaluated on each access and read only when save is tapped. A missing extra throws
     * IllegalStateException with this message at that point, not at launch.
     */
    private val userId get() = checkNotNull(intent.extras?.getString("user_id")) { "Missing extra: user_id" }
    /**
     * A BehaviorSubject replays its latest value to a new subscriber. An event posted before
     * subscribeViewEvents runs is therefore still handled, but only the most recent one.
     */
    private val viewEventSubject = BehaviorSubject.create<ViewEvent>()
    private val presenterLazy = instance<ChangePasswordPresenter>()
    override val presenter by presenterLazy

    override fun provideOverridingModule() = ChangePasswordModule.module

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        setupToolbar()
        disposables.addAll(subscribeViewEvents(), observeNewPasswordText())
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Clearing first keeps repeated prepare calls from adding the save item more than once.
        menu.clear()
        menuInflater.inflate(R.menu.menu_save, menu)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_save -> {
                newPasswordEditText.hideKeyboard()
                // Sends whatever text the field holds at the moment of the tap, whether or not
                // every criterion icon shows a check.
                presenter.savePassword(userId, newPassword)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun handleEvent(viewEvent: ViewEvent) {
        viewEventSubject.onNext(viewEvent)
    }

    /**
     * Reads the field on each access, not a cached copy.
     */
    private val newPassword get() = newPasswordEditText.editableText.toString()

    private fun handleViewEvent(viewEvent: ViewEvent) {
        when (viewEvent) {
            is ViewEvent.EnteringPassword -> showPasswordCriteria(viewEvent.passwordCriteria)
            ViewEvent.Saving -> {
                // Saving shows the progress view, and ErrorSaving hides it before the save error
                // dialog.
                progressView.visibility = View.VISIBLE
            }
            // Saved closes the screen.
            ViewEvent.Saved -> finish()
            ViewEvent.ErrorSaving -> {
                progressView.visibility = View.GONE
                createErrorDialog().show()
            }
        }
    }

    private fun observeNewPasswordText() = newPasswordEditText
        .afterTextChangedObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { presenter.showPasswordRules(it.text.toString()) }

    /**
     * Builds a new dialog on each failure. OK only dismisses it, so the user stays on the screen
     * and can save again.
     */
    private fun createErrorDialog() = AlertDialog.Builder(this)
        .setTitle(R.string.general_error_title)
        .setMessage(R.string.general_error_save_message)
        .setPositiveButton(R.string.global_okay) { dialog, _ -> dialog.dismiss() }
        .create()

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.change_password_toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.user_change_password_title)
    }

    /**
     * Each criterion type updates exactly one icon, and a criterion absent from the list leaves
     * its icon as it was. For example, a list of PasswordLength valid and AtLeastOneNumber invalid
     * sets a check on the characters icon and an x on the number icon, and leaves the symbol and
     * case icons unchanged.
     */
    private fun showPasswordCriteria(passwordCriteria: List<PasswordCriterion>) = passwordCriteria.forEach {
        when (it) {
            is PasswordCriterion.PasswordLength -> setCriterionIcon(numCharsImageView, it.isValid())
            is PasswordCriterion.AtLeastOneNumber -> setCriterionIcon(oneNumberImageView, it.isValid())
            is PasswordCriterion.AtLeastOneSymbol -> setCriterionIcon(oneSymbolImageView, it.isValid())
            is PasswordCriterion.UpperAndLowerCase -> setCriterionIcon(caseImageView, it.isValid())
        }
    }

    /**
     * A met criterion gets ic_check and an unmet one gets ic_x, replacing any earlier icon.
     */
    private fun setCriterionIcon(imageView: ImageView, isMet: Boolean) = imageView
        .setImageResource(if (isMet) R.drawable.ic_check else R.drawable.ic_x)

    /**
     * Moves handling onto the main thread, since handleViewEvent changes views and can call
     * finish.
     */
    private fun subscribeViewEvents() = viewEventSubject
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(::handleViewEvent)
}
