/*
 * Settings for a user provider: the parent id to search under and a title.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

data class UserDataProviderConfig(
	val parentId: String,
	val title: String,
)
