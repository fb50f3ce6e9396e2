/*
 * Presents an editable form for a SecurityDistributionFilter, with three spinners for sort field,
 * sort order and type, and a text field for a contains match. show stores a copy of the given
 * filter, fills each control from it, and wires each control so later changes write straight into
 * that copy. Attaching to a window sets up the toolbar and the row taps that forward to the
 * spinners. The update menu item passes the edited copy to the presenter, and the navigation
 * button runs the close callback from the latest show. show must run before update is tapped,
 * because filter is lateinit.
 */
package com.melrolio.android.melrolio.ui.widget.distribution.document

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.distributions.SecurityDistributionFilter
import com.melrolio.android.melrolio.models.distributions.SortBy
import com.melrolio.android.melrolio.models.distributions.SortOrder
import com.melrolio.android.melrolio.models.distributions.TypeFilter
import com.melrolio.android.melrolio.distribution.document.SecurityDistributionFilterPresenter
import com.melrolio.android.melrolio.distribution.document.securityDistributionFilterPresenterModule
import com.melrolio.android.melrolio.ui.mvp.MvpLayout
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.instance

class SecurityDistributionFilterViewLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : MvpLayout<DocumentPresenter, SecurityDistributionFilterPresenter>(context, attrs, defStyleAttr), DocumentPresenter {
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val sortByView: View by bindView(R.id.sort_by_container)
    private val sortBySpinner: Spinner by bindView(R.id.sort_by_spinner)
    private val sortOrderView: View by bindView(R.id.sort_order_container)
    private val sortOrderSpinner: Spinner by bindView(R.id.sort_order_spinner)
    private val typeView: View by bindView(R.id.type_container)
    private val typeSpinner: Spinner by bindView(R.id.type_spinner)
    private val containsFilterEditText: EditText by bindView(R.id.contains_filter_edit_text)

    /**
     * Kodein's instance delegate is lazy, so the presenter is fetched on first access rather than
     * when the view is constructed.
     */
    override val presenter: SecurityDistributionFilterPresenter by instance<SecurityDistributionFilterPresenter>()

    override val diModule: DI.Module
        get() = securityDistributionFilterPresenterModule

    /**
     * Working copy that the controls edit; being lateinit, reading it before the first show, for
     * example by tapping update, throws UninitializedPropertyAccessException.
     */
    private lateinit var filter: SecurityDistributionFilter
    /**
     * Starts as a no-op, so the navigation button does nothing until show supplies a callback.
     */
    private var closeCallback: () -> Unit = {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach; the listeners set here replace those from an earlier attach rather
        // than adding to them.
        setupToolbar()
        bindSortClicks()
    }

    fun show(filter: SecurityDistributionFilter, closeCallback: () -> Unit) {
        // The controls assign fields on the object returned by copy(), never on the argument
        // itself.
        this@SecurityDistributionFilterViewLayout.filter = filter.copy()
        this@SecurityDistributionFilterViewLayout.closeCallback = closeCallback
        // Each bind step reads the filter stored just above, so both assignments have to come
        // first.
        bindSortBy()
        bindSortOrder()
        bindTypeFilter()
        bindContainsFilter()
    }

    private fun bindContainsFilter() {
        // setText runs before this call adds its watcher, so filling in the stored text does not
        // pass through the new watcher.
        containsFilterEditText.setText(filter.containsFilter)
        containsFilterEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit replaces containsFilter with the whole current text, not just the
                // changed part.
                filter.containsFilter = s.toString()
            }
        })
    }

    private fun bindSortClicks() {
        // Tapping anywhere on a container row forwards to that row's spinner through callOnClick.
        sortByView.setOnClickListener { sortBySpinner.callOnClick() }
        sortOrderView.setOnClickListener { sortOrderSpinner.callOnClick() }
        typeView.setOnClickListener { typeSpinner.callOnClick() }
    }

    private fun bindSortBy() {
        // A new adapter is built on every show, so the option labels are read from string
        // resources each time.
        val sortByAdapter = ArrayAdapter(context, R.layout.spinner_item_no_padding, getSortByOptions())
        sortByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        sortBySpinner.adapter = sortByAdapter

        // Positions must follow the order of getSortByOptions: Group is index 0 and User is index
        // 1.
        val sortByPos = when (filter.sortBy) {
            SortBy.Group -> 0
            SortBy.User -> 1
        }
        sortBySpinner.setSelection(sortByPos)
        sortBySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) = Unit

            // Maps the position back with the same table, for example picking the second entry
            // sets SortBy.User; the else branch is reached only for a position outside the two
            // options.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                filter.sortBy = when (position) {
                    0 -> SortBy.Group
                    1 -> SortBy.User
                    else -> throw Exception("Invalid SortBy value.")
                }
            }
        }
    }

    private fun getSortByOptions(): Array<String> {
        return arrayOf(
                getString(R.string.document_distribution_filter_sort_by_group),
                getString(R.string.document_distribution_filter_sort_by_user))
    }

    private fun getSortOrderOptions(): Array<String> {
        return arrayOf(getString(R.string.document_distribution_filter_sort_order_ascending),
                getString(R.string.document_distribution_filter_sort_order_descending))
    }

    private fun getTypeOptions(): Array<String> {
        return arrayOf(getString(R.string.document_distribution_filter_show_users_and_groups),
                getString(R.string.document_distribution_filter_show_only_groups),
                getString(R.string.document_distribution_filter_show_only_users))
    }

    private fun bindSortOrder() {
        val sortOrderAdapter = ArrayAdapter(context, R.layout.spinner_item_no_padding, getSortOrderOptions())
        sortOrderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        sortOrderSpinner.adapter = sortOrderAdapter

        // Ascending is index 0 and Descending index 1, matching the order of getSortOrderOptions.
        val sortOrderPos = when (filter.sortOrder) {
            SortOrder.Ascending -> 0
            SortOrder.Descending -> 1
        }
        sortOrderSpinner.setSelection(sortOrderPos)
        sortOrderSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                filter.sortOrder = when (position) {
                    0 -> SortOrder.Ascending
                    1 -> SortOrder.Descending
                    else -> throw Exception("Invalid SortOrder value.")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    private fun setupToolbar() {
        // setupToolbar runs in onAttachedToWindow, so the menu is cleared before each re-attach
        // inflates it again. The navigation click reads closeCallback when it fires, so it uses the
        // callback from the latest show.
        toolbar.menu.clear()
        toolbar.inflateMenu(R.menu.menu_subject_filter)
        toolbar.setOnMenuItemClickListener(::onMenuItemClick)
        toolbar.setNavigationOnClickListener { closeCallback() }
    }

    private fun bindTypeFilter() {
        val typeAdapter = ArrayAdapter(context, R.layout.spinner_item_no_padding, getTypeOptions())
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        typeSpinner.adapter = typeAdapter

        // Three-way table that matches the order of getTypeOptions: users and groups is 0, only
        // groups is 1, only users is 2, so TypeFilter.Users selects the third entry.
        val typeFilterPos = when (filter.typeFilter) {
            TypeFilter.UsersAndGroups -> 0
            TypeFilter.Groups -> 1
            TypeFilter.Users -> 2
        }
        typeSpinner.setSelection(typeFilterPos)
        typeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                filter.typeFilter = when (position) {
                    0 -> TypeFilter.UsersAndGroups
                    1 -> TypeFilter.Groups
                    2 -> TypeFilter.Users
                    else -> throw Exception("Invalid TypeFilter value.")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    private fun onMenuItemClick(it: MenuItem): Boolean {
        when (it.itemId) {
            // Only the update item acts, handing the working filter object itself, not another
            // copy, to applyFilter; any other item id is ignored but still reported as handled by
            // returning true.
            R.id.update -> presenter.applyFilter(filter)
        }
        return true
    }
}
