/*
 * The choice for SecurityDistributionFilter.typeFilter, whose default is UsersAndGroups.
 */
package com.melrolio.android.melrolio.models.distributions

enum class TypeFilter { Users, Groups, UsersAndGroups }
