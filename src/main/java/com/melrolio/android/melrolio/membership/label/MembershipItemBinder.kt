/*
 * Binds a member into a row and attaches the supplied click listener.
 */
package com.melrolio.android.melrolio.membership.label

import android.view.View
import com.melrolio.android.melrolio.models.membership.ListableMember

interface MembershipItemBinder {
    fun bind(member: ListableMember, onClickListener: View.OnClickListener)
}
