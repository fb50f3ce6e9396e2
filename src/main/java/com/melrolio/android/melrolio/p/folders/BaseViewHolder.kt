/*
 * The common holder type, which lets one adapter return header or folder rows.
 */
package com.melrolio.android.melrolio.p.folders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(
        itemView: View
) : RecyclerView.ViewHolder(itemView)
