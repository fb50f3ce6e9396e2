package com.melrolio.android.melrolio.helpers.analytics

/**
 * Search events.
 */
interface AnalyticsSearch {
	/**
	 * Selects an item from search results.
	 * @param position The index of the selected item.
	 */
	fun onResultSelected(position: Int)
}
