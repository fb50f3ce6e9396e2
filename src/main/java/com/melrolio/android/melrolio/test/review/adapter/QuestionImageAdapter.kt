/*
 * Shows a question's images as small numbered tiles in the order given by assetMap, a list of
 * asset ids. Each bind looks up the asset with that id, loads its uri through Picasso and hands
 * the uri to the click listener when the tile is tapped.
 */
package com.melrolio.android.melrolio.test.review.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.answer.status.ImageLetterViewHolder
import com.melrolio.android.melrolio.models.ccmp.test.question.Asset
import com.squareup.picasso.Picasso

class QuestionImageAdapter(private val assets: List<Asset>,
                           private val assetMap: List<String>,
                           private val picasso: Picasso,
                           private val questionImageClickListener: QuestionImageClickListener
                        ) : RecyclerView.Adapter<ImageLetterViewHolder>() {

    override fun onBindViewHolder(holder: ImageLetterViewHolder, position: Int) {
        val assetId = assetMap[position]
        // first throws NoSuchElementException if no asset has this id, and an id listed twice in
        // assetMap shows the same image twice.
        val asset = assets.first { it.id == assetId }
        val imageUrl = asset.uri
        picasso.load(imageUrl)
            .fit()
            .centerInside()
            .into(holder.imageView)
        // Tiles are numbered from 1, so position 0 shows "1".
        holder.letterView.text = "${position + 1}"
        holder.itemView.setOnClickListener { questionImageClickListener.onImageClicked(imageUrl) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageLetterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.question_image_small, parent, false)
        return ImageLetterViewHolder(view)
    }

    override fun getItemCount(): Int = assetMap.size

    interface QuestionImageClickListener {

        fun onImageClicked(uri: String)

    }

}
