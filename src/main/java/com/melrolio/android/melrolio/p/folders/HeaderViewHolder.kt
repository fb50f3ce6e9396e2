/*
 * The holder for the header row at position 0, which binds no data.
 */
package com.melrolio.android.melrolio.p.folders

import android.view.View

class HeaderViewHolder(
        itemView: View
) : BaseViewHolder(itemView)
