/*
 * Settings for a document provider; a blank parentId means the site root.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext

data class DocumentDataProviderConfig(
	val parentId: String,
	val title: String,
	val browseContext: BrowseContext,
)
