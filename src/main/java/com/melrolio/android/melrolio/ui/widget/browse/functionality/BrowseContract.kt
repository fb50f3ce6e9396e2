package com.melrolio.android.melrolio.ui.widget.browse.functionality

import com.melrolio.android.melrolio.ui.widget.browse.provider.BaseBrowseProvider

/**
 * Contract exposing a [BaseBrowseProvider] and a title.
 */
interface BrowseContract {
    /**
     * The backing provider.
     */
    val provider: BaseBrowseProvider


    /**
     * Title to be displayed.
     */
    val title: String
}
