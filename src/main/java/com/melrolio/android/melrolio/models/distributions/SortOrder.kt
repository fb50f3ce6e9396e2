/*
 * The direction for SecurityDistributionFilter.sortOrder, written as the constant name.
 */
package com.melrolio.android.melrolio.models.distributions

enum class SortOrder { Ascending, Descending }
