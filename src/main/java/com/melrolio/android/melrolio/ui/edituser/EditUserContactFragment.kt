/*
 * Lets the user edit the contact fields of a User held in the presenter's editUserBus.
 * onViewCreated copies the bus value into the text fields, then attaches a focus listener and a
 * text watcher to each field. A placeholder string stands in for an empty field while it lacks
 * focus. Every text change copies all non-placeholder field texts back into the same User and
 * posts it on the bus. The notes field is shown and synced only when the arguments flag is_admin
 * is true.
 */
package com.melrolio.android.melrolio.ui.edituser

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.presenter.user.EditUserContactModule
import com.melrolio.android.melrolio.presenter.user.EditUserContactPresenter
import com.melrolio.android.melrolio.ui.mvp.MvpFragment
import com.melrolio.android.melrolio.useredit.UserCallbacks
import org.kodein.di.DI
import org.kodein.di.instance

class EditUserContactFragment : MvpFragment<UserCallbacks, EditUserContactPresenter>(), UserCallbacks {

    override val emptyContext: DI.Module
        get() = EditUserContactModule.getModule()

    override val presenter: EditUserContactPresenter by instance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =

        inflater.inflate(R.layout.fragment_edit_user_contact, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fields are filled before the watchers are attached, so the setText calls made here do
        // not run onFieldTextChanged and repost the user.
        populateFields()
        setFocusListeners()
        addTextWatchers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setFocusListeners() {
        view!!.findViewById<EditText>(R.id.extensionEditText).onFocusChangeListener = createFocusListener()
        view!!.findViewById<EditText>(R.id.addressEditText).onFocusChangeListener = createFocusListener()
        view!!.findViewById<EditText>(R.id.cityEditText).onFocusChangeListener = createFocusListener()
        view!!.findViewById<EditText>(R.id.stateEditText).onFocusChangeListener = createFocusListener()
        view!!.findViewById<EditText>(R.id.zipEditText).onFocusChangeListener = createFocusListener()
        view!!.findViewById<EditText>(R.id.notesEditText).onFocusChangeListener = createFocusListener()
    }

    private fun addTextWatchers() {
        view!!.findViewById<EditText>(R.id.extensionEditText).addTextChangedListener(createTextWatcher())
        view!!.findViewById<EditText>(R.id.addressEditText).addTextChangedListener(createTextWatcher())
        view!!.findViewById<EditText>(R.id.cityEditText).addTextChangedListener(createTextWatcher())
        view!!.findViewById<EditText>(R.id.stateEditText).addTextChangedListener(createTextWatcher())
        view!!.findViewById<EditText>(R.id.zipEditText).addTextChangedListener(createTextWatcher())
        view!!.findViewById<EditText>(R.id.notesEditText).addTextChangedListener(createTextWatcher())
    }

    private fun populateFields() {
        // Only non-blank values are written. A null or blank value leaves the field with whatever
        // text the layout gives it.
        if (user.phoneExtension.isNotNullOrBlank()) view!!.findViewById<EditText>(R.id.extensionEditText).setText(user.phoneExtension)
        if (user.address.isNotNullOrBlank()) view!!.findViewById<EditText>(R.id.addressEditText).setText(user.address)
        if (user.city.isNotNullOrBlank()) view!!.findViewById<EditText>(R.id.cityEditText).setText(user.city)
        if (user.state.isNotNullOrBlank()) view!!.findViewById<EditText>(R.id.stateEditText).setText(user.state)
        if (user.zipCode.isNotNullOrBlank()) view!!.findViewById<EditText>(R.id.zipEditText).setText(user.zipCode)
        // Non-admins get the notes layout set to GONE, so it takes no space, and
        // onFieldTextChanged never reads or writes notes for them.
        if (isAdmin) {
            if (user.notes.isNotNullOrBlank()) {
                view!!.findViewById<EditText>(R.id.notesEditText).setText(user.notes)
            }
        } else {
            view!!.findViewById<TextInputLayout>(R.id.notesLayout).visibility = View.GONE
        }
    }

    /**
     * On gaining focus, a field whose text equals the placeholder exactly is cleared so typing
     * starts empty. On losing focus, an empty field gets the placeholder back. Both changes fire
     * that field's text watcher. Clearing posts an empty string for the field, while restoring the
     * placeholder is filtered out by isNotNone and leaves the user value unchanged.
     */
    private fun createFocusListener(): View.OnFocusChangeListener {
        return View.OnFocusChangeListener { view, isFocused ->
            if (view is EditText) {
                if (isFocused && view.text.toString() == noneText) {
                    view.text.clear()
                }
            }

            if (view is EditText) {
                if (!isFocused && view.text.isEmpty()) {
                    view.setText(noneText)
                }
            }
        }
    }

    /**
     * Resolved through getString on every access, so it can only be read while the fragment is
     * attached.
     */
    private val noneText: String
        get() = getString(R.string.user_edit_none)

    private fun createTextWatcher(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onFieldTextChanged()
            }

            override fun afterTextChanged(s: Editable?) = Unit
        }
    }

    /**
     * Read from the bus on every access, so the setters in onFieldTextChanged mutate whichever
     * User the bus currently holds. It throws IllegalStateException when the bus is empty, so the
     * bus must be set before onViewCreated runs.
     */
    private val user: User
        get() = presenter.editUserBus.value ?: throw IllegalStateException("Set user bus before showing edit")

    /**
     * A missing arguments bundle and a missing key both give false.
     */
    private val isAdmin: Boolean
        get() = arguments?.getBoolean("is_admin", false) ?: false

    /**
     * Uses contains rather than equality, so longer input that includes the placeholder text
     * anywhere is also treated as the placeholder and not copied.
     */
    private fun isNotNone(value: String) = !value.contains(noneText)

    private fun String?.isNotNullOrBlank(): Boolean {
        return !(this == null || this.isBlank())
    }

    /**
     * Rereads every field, not only the edited one, so each change copies the current text of all
     * fields. A field left empty is copied as an empty string.
     */
    private fun onFieldTextChanged() {
        val address = view!!.findViewById<EditText>(R.id.addressEditText).text.toString()
        if (isNotNone(address)) user.address = address

        val city = view!!.findViewById<EditText>(R.id.cityEditText).text.toString()
        if (isNotNone(city)) user.city = city

        val state = view!!.findViewById<EditText>(R.id.stateEditText).text.toString()
        if (isNotNone(state)) user.state = state

        val zipCode = view!!.findViewById<EditText>(R.id.zipEditText).text.toString()
        if (isNotNone(zipCode)) user.zipCode = zipCode

        val phoneExt = view!!.findViewById<EditText>(R.id.extensionEditText).text.toString()
        if (isNotNone(phoneExt)) user.phoneExtension = phoneExt

        if (isAdmin) {
            val notes = view!!.findViewById<EditText>(R.id.notesEditText).text.toString()
            if (isNotNone(notes)) user.notes = notes
        }

        // Posts the same mutated instance back so that observers of the bus see the edit.
        presenter.editUserBus.post(user)
    }
}
