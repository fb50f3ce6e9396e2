/*
 * Common base type for every holder the membership adapter creates.
 */
package com.melrolio.android.melrolio.membership.label

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class MembershipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
