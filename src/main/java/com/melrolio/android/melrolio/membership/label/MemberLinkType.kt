/*
 * Tags a linked member by either a location name or a job-title name.
 */
package com.melrolio.android.melrolio.membership.label

sealed class MemberLinkType {
    abstract val name: String

    data class LocationType(override val name: String) : MemberLinkType()
    data class JobTitleType(override val name: String) : MemberLinkType()
}
