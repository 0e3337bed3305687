/*
 * Draws the given drawable as a horizontal divider under each attached row except the last,
 * spanning the list's width minus its left and right padding.
 */
package com.cyderel.bullguardvpn.countries.decorations

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

class DividerDecoration(private val divider: Drawable) : RecyclerView.ItemDecoration() {
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        // Draws a divider below every child except the last one
        val childCount = parent.childCount
        // The range is empty when there are 0 or 1 children. With 3 children, dividers go under
        // indexes 0 and 1.
        for (i in 0..childCount - 2) {
            val child = parent.getChildAt(i)

            val params = child.layoutParams as RecyclerView.LayoutParams

            // The divider starts below the child's bottom margin, and its height comes from the
            // drawable's intrinsic height.
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider.intrinsicHeight

            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
        }
    }
}
