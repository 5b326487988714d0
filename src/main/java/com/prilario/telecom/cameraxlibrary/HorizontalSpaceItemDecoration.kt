package com.prilario.telecom.cameraxlibrary

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Half of horizontal_space_width on each side of every item, so neighbours sit one space apart.
 */
class HorizontalSpaceItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val half = parent.resources.getDimensionPixelSize(R.dimen.horizontal_space_width) / 2
        outRect.left = half
        outRect.right = half
    }
}
