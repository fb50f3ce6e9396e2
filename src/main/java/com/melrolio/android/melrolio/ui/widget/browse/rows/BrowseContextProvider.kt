/*
 * Exposes a BrowseContext that row presenters attach to the events they post.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext

interface BrowseContextProvider {
        val browseContext: BrowseContext
    }
