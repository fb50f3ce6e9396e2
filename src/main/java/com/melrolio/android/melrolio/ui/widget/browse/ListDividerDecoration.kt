/*
 * Reserves space below every RecyclerView child and paints the theme's listDivider drawable into
 * that space between tagged neighbours. getItemOffsets adds the divider's intrinsic height under
 * each item regardless of tags. onDraw clips to the padding when clipToPadding is set, then walks
 * the attached children in order. The drawable is resolved once at construction and is reused,
 * along with one scratch Rect, on every draw pass.
 */
package com.melrolio.android.melrolio.ui.widget.browse

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.util.childViewList
import com.melrolio.android.melrolio.util.use as obtainAttr

import kotlin.math.roundToInt

/**
 * Draws the theme's list divider below each child of a [RecyclerView] whose next
 * sibling is also tagged with [R.id.browse_item_tag_needs_decoration].
 */
@SuppressLint("Recycle")
class ListDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Resolved through ListDividerAttribute, so constructing this with a theme that has no
     * listDivider throws.
     */
    private val divider = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider)).obtainAttr(ListDividerAttribute)
    private val tempRect = Rect()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Space is reserved for every item, even those that get no divider, so untagged rows keep
        // the same gap.
        outRect.set(0, 0, 0, divider.intrinsicHeight)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Nothing is drawn until a layout manager is attached.
        if (parent.layoutManager == null) {
            return
        }

        drawDividersClipped(c, parent)
    }

    private fun drawDividersClipped(canvas: Canvas, parent: RecyclerView) {
        // save and restore keep the padding clip from affecting later drawing on the same canvas.
        canvas.save()

        val left: Int
        val right: Int

        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            canvas.clipRect(
                left, parent.paddingTop,
                right, parent.height - parent.paddingBottom
            )
        }
        else {
            left = 0
            right = parent.width
        }

        drawDividers(canvas, parent, left, right)
        canvas.restore()
    }

    private fun drawDividers(canvas: Canvas, parent: RecyclerView, left: Int, right: Int) {
        val items = parent.childViewList()

        for ((i, item) in items.withIndex()) {
            val indexNext = i + 1

            val view = item as View
            // Every child must carry a Boolean under this tag. A missing tag makes the cast fail.
            val isCurrentViewNeedDecoration = view.getTag(R.id.browse_item_tag_needs_decoration) as Boolean
            // The last attached child has no neighbour, so it never gets a divider. For example,
            // with three tagged children only the first two draw one.
            val isNextViewNeedDecoration =
                if (items.size > indexNext) {
                    items[indexNext].getTag(R.id.browse_item_tag_needs_decoration) as Boolean
                }
                else {
                    false
                }

            if (isCurrentViewNeedDecoration && isNextViewNeedDecoration) {
                parent.getDecoratedBoundsWithMargins(view, tempRect)

                // Adding translationY makes the divider follow a translated row. It fills the
                // reserved bottom offset, ending at the decorated bottom edge.
                val bottom = tempRect.bottom + view.translationY.roundToInt()
                val top = bottom - divider.intrinsicHeight

                divider.setBounds(left, top, right, bottom)
                divider.draw(canvas)
            }
        }
    }

    /**
     * Reads the [android.R.attr.listDivider] drawable from the obtained attributes.
     */
    private object ListDividerAttribute : (TypedArray) -> Drawable {
        override fun invoke(ta: TypedArray): Drawable {
            return ta.getDrawable(0) ?: throw Exception("Theme missing 'android:listDivider'")
        }
    }
}
