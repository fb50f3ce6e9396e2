/*
 * Row kinds of the membership list; their ordinals double as RecyclerView view-type ids.
 */
package com.melrolio.android.melrolio.membership.label

enum class MembershipViewType {
    LABEL_PENDING,
    LABEL_CURRENT,
    LABEL_LINKED,
    MEMBERSHIP,
    MEMBERSHIP_INHERITED,
    MEMBERSHIP_ADD,
    MEMBERSHIP_REMOVE,
    MEMBER_LINKED,
}
