/*
 * Lets the user edit a User's first, middle and last name and email, and when the "is_admin"
 * argument is true, also the username, start and end dates and password expiration. The User being
 * edited is always read as the current value of the presenter's edit-user bus. Each edit changes
 * that object and posts it back to the same bus. The validation bus runs the other way: a
 * VALIDATING event makes this fragment check its fields and post IS_VALID or IS_INVALID. A
 * spinnerIgnored flag skips the one spinner selection callback caused by setting the spinner up in
 * code.
 */
package com.melrolio.android.melrolio.ui.edituser

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.ConfigurationCompat

import com.google.android.material.textfield.TextInputLayout
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ViewIds
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.presenter.user.EditUserInformationPresenter
import com.melrolio.android.melrolio.presenter.user.PresenterModule
import com.melrolio.android.melrolio.presenter.user.ValidationState
import com.melrolio.android.melrolio.ui.activities.ChangePasswordActivity
import com.melrolio.android.melrolio.ui.mvp.MvpFragment
import com.melrolio.android.melrolio.ui.widget.ReselectableSpinner
import com.melrolio.android.melrolio.useredit.UserActions

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.kodein.di.DI
import org.kodein.di.instance

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class EditUserInformationFragment : MvpFragment<UserActions, EditUserInformationPresenter>(), UserActions {

    /**
     * Holds the validation-bus subscription. It is cleared in onDestroyView, so each new view adds
     * a new subscription and no callback reaches a destroyed view.
     */
    private val disposables = CompositeDisposable()
    override val presenter: EditUserInformationPresenter by instance()
    /**
     * While false, the next onItemSelected call is treated as the one caused by setup and is
     * dropped. setupPasswordExpirationSpinner resets it to false every time it runs.
     */
    private var spinnerIgnored: Boolean = false

    override val emptyContext: DI.Module get() = PresenterModule

    /**
     * populateFields runs before attachTextWatchers, so filling in the stored values does not call
     * saveUserFields and post the user again during setup.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateFields()
        attachFocusListeners()
        attachTextWatchers()
        setupClickListeners()

        disposables.add(subscribeToValidationState())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_user_information, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes the subscription but leaves the container usable. Without it, a late
        // event would call requireView() after the view is gone, and that throws
        // IllegalStateException.
        disposables.clear()
    }

    private fun subscribeToValidationState(): Disposable {
        return presenter.getEditIsValidBus()
                .asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Only VALIDATING and EMAIL_INVALID are handled. The IS_VALID and IS_INVALID
                    // states that updateValidationState posts come back through this subscriber
                    // but match neither branch, so they start no loop.
                    if (it == ValidationState.VALIDATING) {
                        updateValidationState()
                    } else if (it == ValidationState.EMAIL_INVALID) {
                        requireView().findViewById<TextInputLayout>(ViewIds.emailInputLayout).error = getString(R.string.user_error_email_invalid)
                    }
                }
    }

    private fun populateFields() {
        // Null or blank values are not written, so those fields keep whatever text the layout
        // gives them.
        if (currentUser.givenName.isNotNullOrBlank()) {
            requireView().findViewById<EditText>(ViewIds.firstNameEditText).setText(currentUser.givenName)
        }

        if (currentUser.middleName.isNotNullOrBlank()) {
            requireView().findViewById<EditText>(ViewIds.middleNameEditText).setText(currentUser.middleName)
        }

        if (currentUser.surname.isNotNullOrBlank()) {
            requireView().findViewById<EditText>(ViewIds.lastNameEditText).setText(currentUser.surname)
        }

        if (currentUser.email.isNotNullOrBlank()) {
            requireView().findViewById<EditText>(ViewIds.emailEditText).setText(currentUser.email)
        }

        // In non-admin mode the username, start date and end date sections are hidden, and the
        // password expiration spinner is never set up.
        if (isAdminUser) {
            populateOptionalFields()
        } else {
            hideOptionalFields()
        }
    }

    private fun populateOptionalFields() {
        if (currentUser.name.isNotNullOrBlank()) {
            requireView().findViewById<EditText>(ViewIds.usernameEditText).setText(currentUser.name)
        }

        // A missing date only hides the clear button. The date text view keeps its layout text.
        if (currentUser.startDate == null) {
            requireView().findViewById<ImageButton>(ViewIds.startDateClearButton).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.startDateTextView).text = currentUser?.startDate?.formatShortDate()
        }

        if (currentUser.endDate == null) {
            requireView().findViewById<ImageButton>(ViewIds.endDateClearButton).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.endDateTextView).text = currentUser?.endDate?.formatShortDate()
        }

        // The end date section is hidden when the edited user's id equals presenter.getUserId().
        if (currentUser.id == presenter.getUserId()) {
            requireView().findViewById<ConstraintLayout>(ViewIds.endDateLayout).visibility = View.GONE
        }

        setupPasswordExpirationSpinner()
    }

    private fun hideOptionalFields() {
        requireView().findViewById<LinearLayout>(ViewIds.usernameParentLayout).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(ViewIds.startDateLayout).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(ViewIds.endDateLayout).visibility = View.GONE
    }

    private fun setupClickListeners() {
        requireView().findViewById<ConstraintLayout>(ViewIds.startDateLayout).setOnClickListener(startDatePickerClickListener())
        requireView().findViewById<ConstraintLayout>(ViewIds.endDateLayout).setOnClickListener(endDatePickerClickListener())
        requireView().findViewById<ImageButton>(ViewIds.startDateClearButton).setOnClickListener(startDateClearListener())
        requireView().findViewById<ImageButton>(ViewIds.endDateClearButton).setOnClickListener(endDateClearListener())
        requireView().findViewById<LinearLayout>(ViewIds.changePasswordLayout).setOnClickListener(changePasswordListener())
    }

    private fun attachFocusListeners() {
        requireView().findViewById<EditText>(ViewIds.firstNameEditText).onFocusChangeListener = focusChangeListener()
        requireView().findViewById<EditText>(ViewIds.middleNameEditText).onFocusChangeListener = focusChangeListener()
        requireView().findViewById<EditText>(ViewIds.lastNameEditText).onFocusChangeListener = focusChangeListener()
        requireView().findViewById<EditText>(ViewIds.emailEditText).onFocusChangeListener = focusChangeListener()
        // The username field gets this listener even in non-admin mode, where the field is hidden.
        requireView().findViewById<EditText>(ViewIds.usernameEditText).onFocusChangeListener = focusChangeListener()
    }
    /**
     * The picker opens on the stored end date, or on today if there is none.
     */
    private fun endDatePickerClickListener(): View.OnClickListener {
        return View.OnClickListener {
            DatePickerDialog(requireContext(), endDateSetListener(),
                    endDateCalendar().get(Calendar.YEAR),
                    endDateCalendar().get(Calendar.MONTH),
                    endDateCalendar().get(Calendar.DATE))
                    .show()
        }
    }

    private fun attachTextWatchers() {
        requireView().findViewById<EditText>(ViewIds.firstNameEditText).addTextChangedListener(createTextWatcher())
        requireView().findViewById<EditText>(ViewIds.middleNameEditText).addTextChangedListener(createTextWatcher())
        requireView().findViewById<EditText>(ViewIds.lastNameEditText).addTextChangedListener(createTextWatcher())
        requireView().findViewById<EditText>(ViewIds.emailEditText).addTextChangedListener(createTextWatcher())
        // These watchers fire on every change to any of the five fields, and each change saves and
        // posts the whole user.
        requireView().findViewById<EditText>(ViewIds.usernameEditText).addTextChangedListener(createTextWatcher())
    }

    private fun createTextWatcher(): TextWatcher {
        return object : TextWatcher {
            /**
             * The username field is watched in both modes, but saveUserFields reads it only when
             * isAdminUser is true.
             */
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                saveUserFields()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) { /* not used */
            }

            override fun afterTextChanged(text: Editable?) { /* not used */ }
        }
    }

    private fun updateValidationState() {
        // The two checks exclude each other through isAdminUser, so exactly one can pass. Thanks
        // to short-circuiting, validateContactFields also runs exactly once per call. Admin mode
        // runs it inside isAdminValid. Non-admin mode makes isAdminValid stop at its first
        // operand, and then isNonAdminValid runs it.
        if (!isAdminValid() && !isNonAdminValid()) {
            presenter.getEditIsValidBus().post(ValidationState.IS_INVALID)
        } else {
            presenter.getEditIsValidBus().post(ValidationState.IS_VALID)
        }
    }

    /**
     * Sets or clears the error text on the layout as a side effect. An empty field and a field
     * holding exactly the placeholder both count as missing.
     */
    private fun validateField(editText: EditText, textInputLayout: TextInputLayout): Boolean {
        return if (editText.text.isBlank() || editText.text.toString() == noneValue) {
            textInputLayout.error = getString(R.string.user_error_field_is_required)
            false
        } else {
            textInputLayout.error = null
            true
        }
    }

    private fun validateContactFields(): Boolean {
        // The && chain stops at the first failing field. For example, a blank first name sets its
        // own error but leaves the last name and email errors as they were from earlier checks.
        return validateField(requireView().findViewById(ViewIds.firstNameEditText), requireView().findViewById(ViewIds.firstNameInputLayout)) &&
                validateField(requireView().findViewById(ViewIds.lastNameEditText), requireView().findViewById(ViewIds.lastNameInputLayout)) &&
                validateField(requireView().findViewById(ViewIds.emailEditText), requireView().findViewById(ViewIds.emailInputLayout))
    }

    private fun startDatePickerClickListener(): View.OnClickListener {
        return View.OnClickListener {
            DatePickerDialog(requireContext(), startDateSetListener(),
                    startDateCalendar().get(Calendar.YEAR),
                    startDateCalendar().get(Calendar.MONTH),
                    startDateCalendar().get(Calendar.DATE))
                    .show()
        }
    }

    /**
     * Only the start date is updated; the end date is never compared with it.
     */
    private fun startDateSetListener(): DatePickerDialog.OnDateSetListener {
        return DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            val startDate = dateFormat().parse("$dayOfMonth/${(monthOfYear + 1)}/$year")
            currentUser.startDate = startDate
            presenter.getEditUserBus().post(currentUser)

            // The date is shown in the locale's short style, while parsing above always uses the
            // fixed dd/MM/yyyy pattern.
            requireView().findViewById<TextView>(ViewIds.startDateTextView).text = startDate.formatShortDate()
            requireView().findViewById<ImageButton>(ViewIds.startDateClearButton).visibility = View.VISIBLE
        }
    }

    private fun endDateSetListener(): DatePickerDialog.OnDateSetListener {
        return DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            val endDate = dateFormat().parse("$dayOfMonth/${(monthOfYear + 1)}/$year")
            currentUser.endDate = endDate
            presenter.getEditUserBus().post(currentUser)

            requireView().findViewById<TextView>(ViewIds.endDateTextView).text = endDate.formatShortDate()
            requireView().findViewById<ImageButton>(ViewIds.endDateClearButton).visibility = View.VISIBLE
        }
    }

    private fun startDateClearListener(): View.OnClickListener {
        return View.OnClickListener {
            // The placeholder text and the null date go together. The button is hidden because
            // there is nothing left to clear.
            requireView().findViewById<TextView>(ViewIds.startDateTextView).text = noneValue
            currentUser.startDate = null
            requireView().findViewById<ImageButton>(ViewIds.startDateClearButton).visibility = View.GONE
            presenter.getEditUserBus().post(currentUser)
        }
    }

    private fun endDateClearListener(): View.OnClickListener {
        return View.OnClickListener {
            requireView().findViewById<TextView>(ViewIds.endDateTextView).text = noneValue
            currentUser.endDate = null
            requireView().findViewById<ImageButton>(ViewIds.endDateClearButton).visibility = View.GONE
            presenter.getEditUserBus().post(currentUser)
        }
    }

    /**
     * Called from every text watcher. A value that contains the placeholder anywhere is not
     * copied, so the user keeps its previous value, but an empty string is copied.
     */
    private fun saveUserFields() {
        val givenName = requireView().findViewById<EditText>(ViewIds.firstNameEditText).text.toString()
        if (isNotNoneValue(givenName)) {
            currentUser.givenName = givenName
        }

        val middleName = requireView().findViewById<EditText>(ViewIds.middleNameEditText).text.toString()
        if (isNotNoneValue(middleName)) {
            currentUser.middleName = middleName
        }

        val surname = requireView().findViewById<EditText>(ViewIds.lastNameEditText).text.toString()
        if (isNotNoneValue(surname)) {
            currentUser.surname = surname
        }

        val email = requireView().findViewById<EditText>(ViewIds.emailEditText).text.toString()
        if (isNotNoneValue(email)) {
            currentUser.email = email
        }

        // Outside admin mode the username is never read, so the user's name stays as it was
        // loaded.
        if (isAdminUser) {
            val name = requireView().findViewById<EditText>(ViewIds.usernameEditText).text.toString()
            if (isNotNoneValue(name)) {
                currentUser.name = name
            }
        }

        // The user is posted even when nothing was copied.
        presenter.getEditUserBus().post(currentUser)
    }

    /**
     * The end date picker starts from this calendar: the stored end date, or the current time when
     * there is none.
     */
    private fun endDateCalendar(): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = if (currentUser.endDate == null) {
            Date()
        } else {
            currentUser.endDate
        }

        return calendar
    }

    private fun startDateCalendar(): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = if (currentUser.startDate == null) {
            Date()
        } else {
            currentUser.startDate
        }

        return calendar
    }

    private fun dateFormat(): SimpleDateFormat {
        // Uses the first locale of the current configuration. The pattern is numeric, so the
        // values built in the date listeners parse the same way in any locale.
        return SimpleDateFormat("dd/MM/yyyy", ConfigurationCompat.getLocales(resources.configuration).get(0))
    }

    private fun Date.formatShortDate(): String {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(this)
    }

    private fun setupPasswordExpirationSpinner() {
        // Set before the adapter and selection change, so the callback they cause is swallowed,
        // and user choices after it are handled.
        spinnerIgnored = false
        val spinnerAdapter = ArrayAdapter<String>(requireContext(), R.layout.spinner_item_no_padding, passwordExpirationOptions)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        requireView().findViewById<ReselectableSpinner>(ViewIds.passwordExpiresSpinner).adapter = spinnerAdapter

        // A specific date wins over a day count. When neither is set, clearPasswordExpiration
        // nulls both on the user without posting it.
        if (currentUser.passwordExpirationDate != null) {
            showExpirationDate(currentUser.passwordExpirationDate!!)
        } else if (currentUser.passwordExpirationDays != null) {
            showExpirationDays(currentUser.passwordExpirationDays.toString())
        } else {
            clearPasswordExpiration()
        }

        // Tapping anywhere in the row opens the spinner.
        requireView().findViewById<ConstraintLayout>(ViewIds.passwordExpiresLayout).setOnClickListener {
            requireView().findViewById<ReselectableSpinner>(ViewIds.passwordExpiresSpinner).performClick()
        }

        requireView().findViewById<ReselectableSpinner>(ViewIds.passwordExpiresSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The selection made while setting up the spinner is skipped
                if (!spinnerIgnored) {
                    spinnerIgnored = true
                    return
                }

                // The positions follow the order of passwordExpirationOptions. Options 1 and 2
                // only open dialogs; the user changes only when a dialog is confirmed.
                when (position) {
                    0 -> {
                        clearPasswordExpiration()
                        presenter.getEditUserBus().post(currentUser)
                    }
                    1 -> {
                        showExpiresAfterDaysDialog()
                    }
                    2 -> {
                        createPasswordExpirationDialog().show()
                    }
                }
            }
        }
    }

    private fun showExpiresAfterDaysDialog() {
        // The picker allows 0 to 999, starts at 15, and does not wrap around at its ends.
        val dialogView = layoutInflater.inflate(R.layout.dialog_number_picker_single, null).also {
            it.findViewById<NumberPicker>(R.id.number_picker).apply {
                maxValue = 999
                minValue = 0
                value = 15
                wrapSelectorWheel = false
            }
        }

        val dialog = AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.user_expires_after_days_alert_title))
                .setView(dialogView)
                .setPositiveButton(getString(R.string.user_expires_after_days_alert_positive_button)) { dialogInterface, _ ->
                    currentUser.passwordExpirationDays = dialogView.findViewById<NumberPicker>(R.id.number_picker).value
                    // Days and a date never coexist: picking one nulls the other before posting.
                    currentUser.passwordExpirationDate = null
                    presenter.getEditUserBus().post(currentUser)
                    // Running setup again resets spinnerIgnored and reselects the spinner from the
                    // updated user, so the label and the selection match the stored value.
                    setupPasswordExpirationSpinner()
                    dialogInterface.dismiss()
                }
                .setNegativeButton(R.string.global_cancel) { dialogInterface, _ -> dialogInterface.cancel() }
                .setOnCancelListener {
                    // On cancel, setup reselects the option that matches the unchanged user, so
                    // the spinner returns from the option the user just picked.
                    setupPasswordExpirationSpinner()
                }.create()


        dialog.show()
    }

    private fun createPasswordExpirationDialog(): DatePickerDialog {
        val datePickerDialog = DatePickerDialog(requireContext(), DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            val dateFormat = SimpleDateFormat("dd/MM/yyyy", ConfigurationCompat.getLocales(resources.configuration).get(0))
            // Uses the same zero-based month conversion and dd/MM/yyyy parsing as the start and
            // end date listeners.
            currentUser.passwordExpirationDate = dateFormat.parse("$dayOfMonth/${(monthOfYear + 1)}/$year")
            currentUser.passwordExpirationDays = null
            presenter.getEditUserBus().post(currentUser)
            setupPasswordExpirationSpinner()
        }, createPasswordExpirationCalendar().get(Calendar.YEAR), createPasswordExpirationCalendar().get(Calendar.MONTH), createPasswordExpirationCalendar().get(Calendar.DATE))
        // Cancelling restores the spinner from the unchanged user, just as in the days dialog.
        datePickerDialog.setOnCancelListener {
            setupPasswordExpirationSpinner()
        }
        return datePickerDialog
    }

    /**
     * Built each time it is read. Its order must match the positions handled in onItemSelected.
     */
    private val passwordExpirationOptions: Array<String>
        get() = arrayOf(getString(R.string.user_password_expiration_none),
                getString(R.string.user_password_expiration_after_days),
                getString(R.string.user_password_expiration_specific_date))

    private fun createPasswordExpirationCalendar(): Calendar {
        val calendar = Calendar.getInstance()
        // The picker starts on the stored expiry date, or on today when there is none.
        calendar.time = if (currentUser.passwordExpirationDate == null) {
            Date()
        } else {
            currentUser.passwordExpirationDate
        }

        return calendar
    }

    private fun showExpirationDate(date: Date) {
        // Position 2 is the specific-date option. This selection triggers the callback that
        // spinnerIgnored skips.
        requireView().findViewById<ReselectableSpinner>(ViewIds.passwordExpiresSpinner).setSelection(2)
        requireView().findViewById<TextView>(ViewIds.expirationTextView).text = DateFormat.getDateInstance(DateFormat.SHORT).format(date)
    }

    private fun showExpirationDays(days: String) {
        requireView().findViewById<ReselectableSpinner>(ViewIds.passwordExpiresSpinner).setSelection(1)
        // Position 1 is the after-days option. The count is passed as text into the string
        // resource.
        requireView().findViewById<TextView>(ViewIds.expirationTextView).text = getString(R.string.user_expires_after_value, days)
    }

    private fun clearPasswordExpiration() {
        currentUser.passwordExpirationDays = null
        currentUser.passwordExpirationDate = null
        // Changes only the user object and the label. Callers decide whether to post the user.
        requireView().findViewById<TextView>(ViewIds.expirationTextView).text = ""
    }

    /**
     * Read from resources on each use. validateField and the focus listener compare with it
     * exactly, while isNotNoneValue only checks whether it is contained.
     */
    private val noneValue get() = getString(R.string.user_edit_none)

    /**
     * Requires the contact fields and the username, so in admin mode it runs validateField on all
     * four fields.
     */
    private fun isAdminValid(): Boolean {
        return isAdminUser && validateContactFields() &&
                validateField(requireView().findViewById(ViewIds.usernameEditText), requireView().findViewById(ViewIds.usernameInputLayout))
    }

    private fun isNonAdminValid(): Boolean {
        return !isAdminUser && validateContactFields()
    }

    private fun changePasswordListener(): View.OnClickListener {
        return View.OnClickListener {
            // Passes the edited user's id under "user_id".
            startActivity(Intent(activity, ChangePasswordActivity::class.java)
                    .putExtra("user_id", currentUser.id))
        }
    }

    /**
     * Defaults to false when the fragment has no arguments or the key is missing.
     */
    private val isAdminUser get() = arguments?.getBoolean("is_admin", false) ?: false

    /**
     * Matches any text containing the placeholder, not only text equal to it.
     */
    private fun isNotNoneValue(value: String) = !value.contains(noneValue)

    private fun String?.isNotNullOrBlank() = !isNullOrBlank()

    private fun focusChangeListener(): View.OnFocusChangeListener {
        return View.OnFocusChangeListener { view, isFocused ->
            if (view is EditText && isFocused && view.text.toString() == noneValue) {
                view.text.clear()
            }

            if (view is EditText && !isFocused && view.text.isEmpty()) {
                // When a field loses focus while empty, the placeholder is restored. The watcher
                // fires again, but saveUserFields skips the placeholder, so the user keeps the
                // empty string.
                view.setText(noneValue)
            }
        }
    }

    /**
     * Read from the bus on every access, so all changes apply to whatever object the bus holds. If
     * the bus has no value yet, checkNotNull throws IllegalStateException with this message.
     */
    private val currentUser: User
        get() = checkNotNull(presenter.getEditUserBus().value) { "Set user bus before showing edit" }
}
