/*
 * A custom layout that shows one subject's security distribution, with a tab bar switching between
 * a direct child view and an inherited child view. A BehaviorSubject of State drives the screen:
 * tab selection, dialog cancel, binding and restore push states, and the subscription made on
 * attach toggles the child views, calls presenter tracking, or shows the discard dialog. A working
 * distribution is compared with an original one to detect unsaved changes, and every close goes
 * through discardAction. Saved state is a Bundle holding the framework state plus Gson JSON of
 * both distributions, so gson must be assigned before saving or restoring.
 */
package com.melrolio.android.melrolio.ui.widget.distribution.subject

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.enummap.objectsubset.ParentSubjectDistributionModule
import com.melrolio.android.melrolio.enummap.objectsubset.ParentSubjectDistributionPresenter
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.distributions.SecurityDistribution
import com.melrolio.android.melrolio.ui.mvp.BaseMvpLayout
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.getEnum
import com.melrolio.android.melrolio.util.putEnum
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.DI
import org.kodein.di.instance

class ParentSubjectDistributionViewLayout
@JvmOverloads
constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseMvpLayout<ParentSubjectDistributionView, ParentSubjectDistributionPresenter>(
    context,
    attributeSet,
    defStyleAttr
),
    ParentSubjectDistributionView {
    private val tabLayout: TabLayout by bindView(R.id.tab_layout)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    // handleStateChange shows only one of the direct and inherited child views at a time.
    private val directView: DirectSubjectDistributionViewLayout by bindView(
        R.id.direct_view
    )

    private val inheritedView: InheritedSubjectDistributionViewLayout by bindView(
        R.id.inherited_view
    )

    // A new subscriber receives the latest value, so a state pushed before attach is delivered
    // when the subscription is made, but only the most recent one.
    private val stateSubject: BehaviorSubject<State> = BehaviorSubject.createDefault(State.DIRECT)
    // Cleared rather than disposed on detach, so it can take a new subscription when the view is
    // attached again.
    private val disposables: CompositeDisposable = CompositeDisposable()

    // Built once; the positive button reaches discardAction while the state is
    // ALERT_CONFIRM_CANCEL, which makes it close the screen.
    private val unsavedChangesDialog = AlertDialog.Builder(context).apply {
        setTitle(context.getString(R.string.document_distribution_unsaved_changes_title))
        setMessage(context.getString(R.string.document_distribution_unsaved_changes_message))
        setPositiveButton(context.getString(R.string.document_distribution_alert_discard)) { _, _ ->
            discardAction()
        }
        setNegativeButton(R.string.global_cancel, CancelClickListener)
        setOnCancelListener {
            // Cancelling puts the state back to whichever tab is selected: index 1 gives
            // INHERITED, any other index gives DIRECT.
            if (tabLayout.selectedTabPosition == 1) {
                stateSubject.onNext(State.INHERITED)
            } else {
                stateSubject.onNext(State.DIRECT)
            }
        }
    }.create()

    // Baseline against which the working distribution is compared; only bindDistribution and
    // restore set it.
    private var originalDistribution: SecurityDistribution = SecurityDistribution()
    private var distribution: SecurityDistribution = SecurityDistribution()
    private var objectType: ObjectType = ObjectType.DOCUMENT
    // Must be assigned from outside before onSaveInstanceState or onRestoreInstanceState, or the
    // lateinit access throws.
    lateinit var gson: Gson

    private val hasUnsavedChanges
        get() = distribution != originalDistribution

    override val presenter: ParentSubjectDistributionPresenter by instance()

    // Closes the screen, asking for confirmation first when there are unsaved changes.
    private val discardAction: () -> Unit = {
        when (stateSubject.value) {
            // Reaching this branch means the user confirmed the discard dialog, so it closes
            // without checking again.
            State.ALERT_CONFIRM_CANCEL -> presenter.close()
            // With no current state value, nothing happens.
            null -> Unit
            State.DIRECT, State.INHERITED -> {
                // Selecting tab 0 may fire onTabSelected and push DIRECT, so the direct view sits
                // behind the dialog and a later cancel returns to DIRECT.
                tabLayout.getTabAt(0)?.select()
                if (hasUnsavedChanges) {
                    // This makes handleStateChange show the dialog; its positive button then runs
                    // this lambda again in the ALERT_CONFIRM_CANCEL branch.
                    stateSubject.onNext(State.ALERT_CONFIRM_CANCEL)
                } else {
                    presenter.close()
                }
            }
        }
    }

    private fun showUnsavedChangesDialog() {
        unsavedChangesDialog.show()
    }

    // Runs on the main thread through the subscription; ALERT_CONFIRM_CANCEL leaves visibility
    // alone, so the last shown child view stays visible.
    private fun handleStateChange(state: State) {
        when (state) {
            State.DIRECT -> {
                inheritedView.visibility = View.GONE
                directView.visibility = View.VISIBLE
                loadDirectSubject()
            }
            State.INHERITED -> {

                directView.visibility = View.GONE
                inheritedView.visibility = View.VISIBLE
                loadInheritedSubject()
            }
            State.ALERT_CONFIRM_CANCEL -> {
                showUnsavedChangesDialog()
            }
        }
    }

    // Runs every time DIRECT is delivered, including the replay when the view is attached again.
    private fun loadDirectSubject() {
        presenter.trackObjectOpened(objectType)
    }

    private fun loadInheritedSubject() {
        presenter.trackObjectClosed(objectType)
    }

    // Both JSON entries are required; if either is missing an Exception is thrown and nothing
    // after it is restored.
    private fun restoreDistributions(bundle: Bundle) {
        distribution = gson.fromJson(
            bundle.getString(SECURITY_DISTRIBUTION)
                ?: throw Exception("Missing Argument: $SECURITY_DISTRIBUTION"),
            SecurityDistribution::class.java
        )
        originalDistribution = gson.fromJson(
            bundle.getString(ORIGINAL_SECURITY_DISTRIBUTION)
                ?: throw Exception("Missing Argument: $ORIGINAL_SECURITY_DISTRIBUTION"),
            SecurityDistribution::class.java
        )
        objectType = bundle.getEnum(EXTRA_OBJECT_TYPE, ObjectType.values())
        // USER subjects are titled by userName, all others by name.
        toolbar.title = if (isUserSubject()) distribution.subject.userName else distribution.subject.name

        // The child views get the restored working distribution, not the original.
        directView.bind(distribution, objectType)
        inheritedView.bind(distribution)

        // If the saved state was ALERT_CONFIRM_CANCEL, delivering it shows the discard dialog
        // again.
        bundle.getEnum(EXTRA_VIEW_STATE, State.values()).apply {
            stateSubject.onNext(this)
        }
    }

    private fun setupToolbarMenu() {
        // Clearing first stops a repeated attach from inflating the menu items twice.
        toolbar.menu.clear()
        toolbar.inflateMenu(R.menu.menu_edit_subject)

        toolbar.setOnMenuItemClickListener(::onMenuItemClick)
        toolbar.setNavigationOnClickListener {
            navigateBack()
        }
    }

    private fun isUserSubject(): Boolean {
        return distribution.subject.objectType == ObjectType.USER
    }

    private fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.update -> {
                // With no changes, discardAction runs before the post; the post happens either
                // way.
                if (!hasUnsavedChanges) {
                    discardAction()
                }

                presenter.postSecurityDistribution(distribution)
            }
        }
        return true
    }

    // doOnNext logs on the emitting thread, and observeOn moves handleStateChange to the main
    // thread, so states may be pushed from any thread.
    private fun getStateChangeDisposable() =
        stateSubject
            .doOnNext(StateChangeLogger)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::handleStateChange)

    override val diModule: DI.Module
        get() = ParentSubjectDistributionModule.getModule()

    // Replaces only the working copy, so hasUnsavedChanges compares it with the untouched
    // original; the child views are not rebound.
    override fun setSecurityDistribution(securityDistribution: SecurityDistribution) {
        distribution = securityDistribution
    }

    // The working and original fields each take their own copy() of the argument, while the child
    // views get the argument itself.
    fun bindDistribution(securityDistribution: SecurityDistribution, objectType: ObjectType) {
        distribution = securityDistribution.copy()
        originalDistribution = securityDistribution.copy()
        this.objectType = objectType

        toolbar.title = if (isUserSubject()) securityDistribution.subject.userName else securityDistribution.subject.name

        directView.bind(securityDistribution, objectType)
        directView.visibility = View.VISIBLE

        inheritedView.bind(securityDistribution)

        // Forces the direct tab state whatever state was current before.
        stateSubject.onNext(State.DIRECT)
    }

    override fun navigateBack() {
        discardAction.invoke()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribing replays the current state, so handleStateChange runs at once on attach.
        disposables.add(getStateChangeDisposable())
        setupToolbarMenu()

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Position 0 is the direct tab; any other position maps to INHERITED.
                if (tab.position == 0) {
                    stateSubject.onNext(State.DIRECT)
                } else {
                    stateSubject.onNext(State.INHERITED)
                }
            }
        })
    }

    override fun onDetachedFromWindow() {
        disposables.clear()
        super.onDetachedFromWindow()
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Only a Bundle from onSaveInstanceState is handled; the framework state is unwrapped from
        // it before the fields are restored.
        if (state is Bundle) {
            super.onRestoreInstanceState(state.getParcelable(STATE_SUBJECT_DISTRIBUTION_ROOT))
            restoreDistributions(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        return Bundle().apply {
            putParcelable(STATE_SUBJECT_DISTRIBUTION_ROOT, super.onSaveInstanceState())
            putString(SECURITY_DISTRIBUTION, gson.toJson(distribution))
            putString(ORIGINAL_SECURITY_DISTRIBUTION, gson.toJson(originalDistribution))
            putEnum(EXTRA_OBJECT_TYPE, objectType)

            // Falls back to DIRECT when the subject holds no value.
            putEnum(EXTRA_VIEW_STATE, stateSubject.value ?: State.DIRECT)
        }
    }

    // Logs every state before the switch to the main thread.
    private object StateChangeLogger : Consumer<State> {
        override fun accept(t: State?) {
            com.toxicbakery.logging.Arbor.d("State changed to $t")
        }
    }

    // cancel() goes through the dialog's OnCancelListener, so the Cancel button and a back press
    // restore the tab state the same way.
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, which: Int) {
            dialogInterface.cancel()
        }
    }

    companion object {
        /**
         * Bundle keys shared by onSaveInstanceState and restoreDistributions.
         */
        private const val STATE_SUBJECT_DISTRIBUTION_ROOT = "state_subject_distribution_root"
        private const val EXTRA_VIEW_STATE = "current_view_state"
        private const val EXTRA_OBJECT_TYPE = "current_object_type"
        private const val SECURITY_DISTRIBUTION = "security_distribution"
        private const val ORIGINAL_SECURITY_DISTRIBUTION = "original_security_distribution"
    }

    // ALERT_CONFIRM_CANCEL means the discard dialog is showing; discardAction treats it as a
    // confirmed discard.
    private enum class State {
        DIRECT, INHERITED, ALERT_CONFIRM_CANCEL
    }
}
