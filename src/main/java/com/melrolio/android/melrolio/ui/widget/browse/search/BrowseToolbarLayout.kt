/*
 * Wraps an androidx Toolbar so the browse screen can swap menus, set the title, and receive back
 * and menu taps as Kotlin callbacks. The toolbar's navigation icon is the one record of whether
 * the back arrow shows. On save, that state is written next to the superclass state in a Bundle,
 * and on restore both are read back. The presenter comes from Kodein through `instance()`.
 */
package com.melrolio.android.melrolio.ui.widget.browse.search

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.mvp.MvpLayout
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.getEnum
import com.melrolio.android.melrolio.util.putEnum
import org.kodein.di.DI
import org.kodein.di.instance

class BrowseToolbarLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MvpLayout<BrowseToolbarView, BrowseToolbarPresenter>(context, attributeSet, defStyleAttr),
    BrowseToolbarView {

    /**
     * DISPLAYED means the toolbar has a navigation icon and HIDDEN means it has none; the value is
     * saved under KEY_BACK_STATE.
     */
    enum class BackState {
        DISPLAYED, HIDDEN
    }

    override val diModule: DI.Module
        get() = BrowseToolbarPresenterModule.module

    override fun onFinishInflate() {
        super.onFinishInflate()
        isFocusableInTouchMode = true
    }

    private val toolbar: Toolbar by bindView(R.id.browse_toolbar)

    override fun onRestoreInstanceState(state: Parcelable) {
        // Any non-Bundle state did not come from onSaveInstanceState below, so it is passed to
        // super as is.
        if (state !is Bundle) {
            // No saved bundle: restore the plain state and hide the back arrow
            super.onRestoreInstanceState(state)
            updateBackNavigation(BackState.HIDDEN)
            return
        }
        // Unwraps the superclass state that onSaveInstanceState stored under KEY_ROOT, so the key
        // used here must match the one used there.
        super.onRestoreInstanceState(state.getParcelable(KEY_ROOT))
        updateBackNavigation(readBackState(state))
    }

    private fun readBackState(state: Bundle) =
        state.getEnum(KEY_BACK_STATE, BackState.values())

    override fun onSaveInstanceState(): Parcelable {
        val state = Bundle()
        state.putParcelable(KEY_ROOT, super.onSaveInstanceState())
        // The state is taken from whether a navigation icon is set, so an icon set by any other
        // code is saved as DISPLAYED too.
        state.putEnum(KEY_BACK_STATE, if (toolbar.navigationIcon != null) BackState.DISPLAYED else BackState.HIDDEN)
        return state
    }

    fun updateBackNavigation(backState: BackState) {
        when (backState) {
            BackState.DISPLAYED -> toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp_no_day_night)
            // Clearing the icon is what hides the arrow, and onSaveInstanceState then reads this
            // null as HIDDEN.
            BackState.HIDDEN -> toolbar.navigationIcon = null
        }
    }

    fun showContentHubMenu() {
        // inflateMenu adds items to the existing menu, so without this clear, switching menus
        // would leave both sets of actions showing.
        toolbar.menu.clear()
        toolbar.inflateMenu(R.menu.menu_browse_content_hub)
    }

    fun showSearchMenu() {
        toolbar.menu.clear()
        toolbar.inflateMenu(R.menu.menu_browse_search)
    }

    fun setOnBackPressListener(backPressListener: () -> Unit) {
        // The toolbar keeps a single navigation listener, so each call replaces the callback from
        // the previous one.
        toolbar.setNavigationOnClickListener(BackClickListener(backPressListener))
    }

    fun setOnMenuSelectionListener(menuSelectionListener: (MenuSelection) -> Unit) {
        toolbar.setOnMenuItemClickListener(MenuItemClickListener(menuSelectionListener))
    }

    override val presenter: BrowseToolbarPresenter by instance()

    /**
     * Shows [title], or the app name when it is blank.
     */
    fun setTitle(title: String) {
        // The update is posted to the view's queue rather than applied at once, so calls take
        // effect in order and the last one wins; for example, "  " is blank and shows
        // global_app_name.
        post {
            if (title.isBlank()) {
                toolbar.setTitle(R.string.global_app_name)
            } else {
                toolbar.setTitle(title)
            }
        }
    }

    sealed class MenuSelection {

        object AddSelection : MenuSelection()

        object SearchSelection : MenuSelection()

        object AccountSelection : MenuSelection()
    }

    private class BackClickListener(private val listener: () -> Unit) : View.OnClickListener {

        override fun onClick(view: View) {
            listener()
        }
    }

    private class MenuItemClickListener(private val listener: (MenuSelection) -> Unit) :
        Toolbar.OnMenuItemClickListener {

        override fun onMenuItemClick(item: MenuItem): Boolean {
            // Ids not listed here return false, which reports the click as unhandled and leaves
            // the listener uncalled.
            when (item.itemId) {
                R.id.action_account -> listener(MenuSelection.AccountSelection)
                R.id.action_add -> listener(MenuSelection.AddSelection)
                R.id.action_search -> listener(MenuSelection.SearchSelection)
                else -> return false
            }
            return true
        }
    }

    companion object {

        private const val KEY_ROOT = "STATE_ROOT"
        private const val KEY_BACK_STATE = "STATE_BACK_STATE"
    }
}
