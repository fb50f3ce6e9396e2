package com.melrolio.android.melrolio.helpers.analytics

/**
 * Dark mode switching event.
 */
interface AnalyticsDarkMode {
	/**
	 * The dark mode is toggled on or off.
	 * @param flag `true` if dark mode is enabled, otherwise `false`.
	 */
	fun setDarkMode(flag: Boolean)
}
