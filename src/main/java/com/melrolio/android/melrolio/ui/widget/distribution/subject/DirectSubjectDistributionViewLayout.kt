/*
 * Shows and edits the direct security settings of one subject as radio-button groups: an
 * assignment choice, and a permission level that can be plain or cascading. bind() supplies a
 * SecurityDistribution and an ObjectType, and applies them at once if the view is attached,
 * otherwise later in onAttachedToWindow. Each click first updates the radio buttons, then stores a
 * modified copy of the distribution in the securityDistribution field and passes it to the
 * presenter. The object type decides whether the cascading rows and the assignment section are
 * shown, and the presenter is resolved through Kodein from diModule.
 */
package com.melrolio.android.melrolio.ui.widget.distribution.subject

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.ObjectType.DOCUMENT
import com.melrolio.android.melrolio.models.ccmp.ObjectType.FOLDER
import com.melrolio.android.melrolio.models.ccmp.ObjectType.GROUP
import com.melrolio.android.melrolio.models.ccmp.ObjectType.USER
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions.AUDIT
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions.EDIT
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions.NONE
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions.VIEW
import com.melrolio.android.melrolio.models.distribution.DistributionAssignment
import com.melrolio.android.melrolio.models.distributions.SecurityDistribution
import com.melrolio.android.melrolio.ui.mvp.MvpLayout
import com.melrolio.android.melrolio.enummap.objectsubset.DirectSubjectDistributionPresenter
import com.melrolio.android.melrolio.enummap.objectsubset.DirectSubjectDistributionPresenterModule
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.instance

class DirectSubjectDistributionViewLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : MvpLayout<DirectSubjectDistributionContract, DirectSubjectDistributionPresenter>(context,
        attributeSet,
        defStyleAttr),
        DirectSubjectDistributionContract {
    /**
     * Module that Kodein uses to resolve the presenter below.
     */
    override val diModule: DI.Module
        get() = DirectSubjectDistributionPresenterModule.getModule()
    override val presenter by instance<DirectSubjectDistributionPresenter>()
    private val noAssignmentLayout by bindView<View>(R.id.no_assignment_layout)
    private val signLayout by bindView<View>(R.id.sign_layout)
    private val noSecurityLayout by bindView<View>(R.id.no_security_layout)
    private val viewLayout by bindView<View>(R.id.view_layout)
    private val viewCascadeLayout by bindView<View>(R.id.view_cascading_layout)
    private val auditLayout by bindView<View>(R.id.audit_layout)
    private val auditCascadeLayout by bindView<View>(R.id.audit_cascading_layout)
    private val editLayout by bindView<View>(R.id.edit_layout)
    private val editCascadeLayout by bindView<View>(R.id.edit_cascading_layout)
    private val noAssignmentRadioButton by bindView<RadioButton>(R.id.no_assignment_radio_button)
    private val signRadioButton by bindView<RadioButton>(R.id.sign_radio_button)
    private val noSecurityRadioButton by bindView<RadioButton>(R.id.no_security_radio_button)
    private val viewRadioButton by bindView<RadioButton>(R.id.view_radio_button)
    private val viewCascadingRadioButton by bindView<RadioButton>(R.id.view_cascading_radio_button)
    private val auditRadioButton by bindView<RadioButton>(R.id.audit_radio_button)
    private val auditCascadingRadioButton by bindView<RadioButton>(R.id.audit_cascading_radio_button)
    private val editRadioButton by bindView<RadioButton>(R.id.edit_radio_button)
    private val editCascadingRadioButton by bindView<RadioButton>(R.id.edit_cascading_radio_button)
    private val viewCascadeDivider by bindView<View>(R.id.view_cascading_divider)
    private val auditCascadeDivider by bindView<View>(R.id.audit_cascading_divider)
    private val editCascadeDivider by bindView<View>(R.id.edit_cascading_divider)
    private val assignmentLayout by bindView<View>(R.id.assignments_layout)
    /**
     * Working copy of the settings being edited; every change replaces it with a copy instead of
     * mutating it, and that copy is what reaches the presenter.
     */
    private var securityDistribution = SecurityDistribution()
    /**
     * Drives cascading-row visibility, the assignment section and how refreshPermissions reads
     * stored values; set by bind().
     */
    private var objectType = ObjectType.DOCUMENT
    // Set when bind() runs before the view is attached; applied in onAttachedToWindow
    private var pendingRefresh = false

    /**
     * Called on every attach; setOnClickListener replaces any earlier listener, so attaching again
     * does not stack handlers. Each permission row updates the radio buttons first, then stores
     * the value and notifies the presenter.
     */
    private fun bindClickListeners() {
        noAssignmentLayout.setOnClickListener { selectAssignment(DistributionAssignment.NONE) }
        signLayout.setOnClickListener { selectAssignment(DistributionAssignment.ASSIGN) }

        noSecurityLayout.setOnClickListener {
            showPermission(NONE, false)
            storePermission(NONE, false)
        }
        viewLayout.setOnClickListener {
            showPermission(VIEW, false)
            storePermission(VIEW, false)
        }
        viewCascadeLayout.setOnClickListener {
            showPermission(VIEW, true)
            storePermission(VIEW, true)
        }
        auditLayout.setOnClickListener {
            showPermission(AUDIT, false)
            storePermission(AUDIT, false)
        }
        auditCascadeLayout.setOnClickListener {
            showPermission(AUDIT, true)
            storePermission(AUDIT, true)
        }
        editLayout.setOnClickListener {
            showPermission(EDIT, false)
            storePermission(EDIT, false)
        }
        editCascadeLayout.setOnClickListener {
            showPermission(EDIT, true)
            storePermission(EDIT, true)
        }
    }

    /**
     * Keeps the two assignment radio buttons mutually exclusive and reports the new assignment. It
     * is also called from bind and from the deferred refresh, so the presenter is notified with
     * the bound assignment even when the user has changed nothing.
     */
    private fun selectAssignment(assignment: DistributionAssignment) {
        noAssignmentRadioButton.isChecked = assignment == DistributionAssignment.NONE
        signRadioButton.isChecked = assignment == DistributionAssignment.ASSIGN
        securityDistribution = securityDistribution.copy(pendingAssignment = assignment)
        presenter.onSecurityDistributionSelected(securityDistribution)
    }

    /**
     * Checks exactly one of the seven permission buttons for each combination, e.g. (AUDIT, true)
     * checks only auditCascadingRadioButton. (NONE, true) leaves every button unchecked, but
     * refreshPermissions never passes it because it only uses the cascading path for a non-NONE
     * value.
     */
    private fun showPermission(userPermission: UserPermissions, isCascading: Boolean) {
        noSecurityRadioButton.isChecked = userPermission == NONE && !isCascading
        viewRadioButton.isChecked = userPermission == VIEW && !isCascading
        viewCascadingRadioButton.isChecked = userPermission == VIEW && isCascading
        auditRadioButton.isChecked = userPermission == AUDIT && !isCascading
        auditCascadingRadioButton.isChecked = userPermission == AUDIT && isCascading
        editRadioButton.isChecked = userPermission == EDIT && !isCascading
        editCascadingRadioButton.isChecked = userPermission == EDIT && isCascading
    }

    /**
     * Plain permission always holds the chosen level, and the cascading slot holds it only for
     * cascading rows. For example, EDIT cascading stores EDIT and EDIT, while VIEW plain stores
     * VIEW and NONE.
     */
    private fun storePermission(userPermission: UserPermissions, isCascading: Boolean) {
        securityDistribution = securityDistribution.copy(
                pendingPermission = userPermission,
                pendingCascadingPermission = if (isCascading) userPermission else NONE
        )
        presenter.onSecurityDistributionSelected(securityDistribution)
    }

    private fun refreshPermissions() {
        // The cascading value only wins when it is set and the object is not a document or user; a
        // document or user shows its plain permission even if a cascading one is stored.
        if (securityDistribution.pendingCascadingPermission != NONE && objectType != DOCUMENT && objectType != USER) {
            // Cascading row selected, e.g. FOLDER with a stored cascading AUDIT checks
            // auditCascadingRadioButton.
            showPermission(securityDistribution.pendingCascadingPermission, true)
        } else {
            showPermission(securityDistribution.pendingPermission, false)
        }
    }

    /**
     * Stores both values before any UI work, because visibility and refresh read the fields rather
     * than the parameters.
     */
    fun bind(securityDistribution: SecurityDistribution, objectType: ObjectType) {
        this.securityDistribution = securityDistribution
        this.objectType = objectType

        // USER and GROUP hide the assignment section; this only sets GONE and never sets it
        // visible again.
        if (!getAssignmentsSupportedObjectType()) {
            assignmentLayout.visibility = View.GONE
        }

        // Before attachment the refresh is deferred by setting pendingRefresh.
        if (isAttachedToWindow) {
            updateCascadingVisibility()
            selectAssignment(securityDistribution.pendingAssignment)
            refreshPermissions()
        } else {
            pendingRefresh = true;
        }
    }

    /**
     * Throws for any ObjectType other than the four listed, so bind with such a type fails at once
     * if attached, or later on attach.
     */
    private fun updateCascadingVisibility() {
        when (objectType) {
            DOCUMENT, USER -> setCascadingViewsVisibility(View.GONE)
            GROUP, FOLDER -> setCascadingViewsVisibility(View.VISIBLE)
            else -> throw Exception("Distribution for $objectType is not supported!")
        }
    }

    private fun setCascadingViewsVisibility(visibility: Int) {
        viewCascadeLayout.visibility = visibility
        viewCascadeDivider.visibility = visibility
        auditCascadeLayout.visibility = visibility
        auditCascadeDivider.visibility = visibility
        editCascadeLayout.visibility = visibility
        editCascadeDivider.visibility = visibility
    }

    /**
     * True for DOCUMENT and FOLDER, and for any type other than USER and GROUP.
     */
    private fun getAssignmentsSupportedObjectType(): Boolean {
        return objectType != ObjectType.USER && objectType != ObjectType.GROUP
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Listeners are installed here, so rows do not respond to clicks before the first attach.
        bindClickListeners()

        // Runs the same three steps as the attached branch of bind, in the same order, then clears
        // the flag so later re-attaches do not repeat them.
        if (pendingRefresh) {
            updateCascadingVisibility()
            selectAssignment(securityDistribution.pendingAssignment)
            refreshPermissions()
            pendingRefresh = false
        }
    }
}
