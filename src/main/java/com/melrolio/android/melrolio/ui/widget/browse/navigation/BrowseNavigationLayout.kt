/*
 * Bottom navigation widget that inflates its tab menu once layout inflation finishes and lets its
 * presenter show or hide two tabs. Each toggle sets visibility and enabled state together, so a
 * hidden tab cannot be selected. The presenter is resolved through dependency injection from the
 * module this view supplies as an override.
 */
package com.melrolio.android.melrolio.ui.widget.browse.navigation

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.mvp.BaseMvpView
import org.kodein.di.instance

class BrowseNavigationLayout @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  @AttrRes defStyleAttr: Int = 0
) : BaseMvpView<BrowseNavigationView, BrowseNavigationPresenter>(context, attributeSet, defStyleAttr),
  BrowseNavigationView {

  override val presenter: BrowseNavigationPresenter by instance()

  override fun onFinishInflate() {
    super.onFinishInflate()

    inflateMenu(R.menu.menu_bottom_navigation)
  }

  override fun provideOverridingModule() = browseNavigationPresenterModule

  override fun enableUsersTab(show: Boolean) {
    menu.findItem(R.id.browse_users_tab).apply {
      isVisible = show
      isEnabled = show
    }
  }

  override fun enableContentHubTab(show: Boolean) {
    menu.findItem(R.id.browse_content_hub_tab).apply {
      isVisible = show
      isEnabled = show
    }
  }
}
