/*
 * Adds even spacing around each cell of a grid.
 */
package com.hy.gb.pelsania.mine

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.hy.gb.pelsania.utils.DimenUtils

/** The same space around every cell of a grid. */
class SpacingDecoration(private val space: Int = DimenUtils.dp(8f)) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Half the space on each side gives one full space between neighbours: the default of 8dp
        // gives 4dp left and right, and 8dp top and bottom.
        outRect.set(space / 2, space, space / 2, space)
    }
}
