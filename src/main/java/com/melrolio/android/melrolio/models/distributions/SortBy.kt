/*
 * The field choice for SecurityDistributionFilter.sortBy, written as the constant name in JSON.
 */
package com.melrolio.android.melrolio.models.distributions

enum class SortBy { User, Group }
