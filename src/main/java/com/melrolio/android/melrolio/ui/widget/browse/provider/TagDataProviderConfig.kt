/*
 * Carries the tag name that SearchDataProvider both searches by and shows as its title.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

data class TagDataProviderConfig(val name: String)
