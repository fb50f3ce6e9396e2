/*
 * Holds an image view and a letter text view for one list row. It has no bind method, so whoever
 * uses it fills both views through the public fields.
 */
package com.melrolio.android.melrolio.answer.status

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R

class ImageLetterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.image)
    val letterView: TextView = itemView.findViewById(R.id.letter)
}
