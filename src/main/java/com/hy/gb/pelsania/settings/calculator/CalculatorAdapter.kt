/*
 * Binds calculator keys, each a label string, to round ColorView buttons, choosing colors by the
 * key group the label belongs to and widening the 0 key. selectedIndex records the last clicked
 * position. An operator key whose label matches the item at that position is drawn inverted.
 * onItemClick redraws the old and new positions, so the highlight follows the last clicked
 * operator and clears when another key is clicked.
 */
package com.hy.gb.pelsania.settings.calculator

import adapter.ItemAdapter
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.views.ColorView

class CalculatorAdapter(
    context: Context,
    layoutResId: Int,
    data: List<String>?
) : ItemAdapter<String, CalculatorAdapter.ColorButtonHolder>(layoutResId, data as MutableList<String>?) {

    var context: Context? = context
    /**
     * Position of the last clicked key, starting at the first item.
     */
    var selectedIndex = 0

    override fun bindItem(holder: ColorButtonHolder, item: String) {
        holder.labelView.text = item
        // The c key shows its icon instead of its text.
        if ("c" == item) {
            holder.iconView.visibility = View.VISIBLE
            holder.labelView.visibility = View.GONE
        } else {
            holder.iconView.visibility = View.GONE
            holder.labelView.visibility = View.VISIBLE
        }
        if (!clearKeys.contains(item)) {
            if (operatorKeys.contains(item)) {
                // Matching is by label, so this operator is inverted when it is the last clicked
                // key.
                if (items[selectedIndex] == item) {
                    holder.colorView.setNormalColor(R.color.white)
                    val operatorColor = context!!.resources.getColor(R.color.calculator_operator)
                    holder.labelView.setTextColor(operatorColor)
                } else {
                    holder.colorView.setNormalColor(R.color.calculator_operator)
                    holder.labelView.setTextColor(Color.WHITE)
                }
            } else {
                if ("=" == item) {
                    holder.colorView.setNormalColor(R.color.calculator_operator)
                } else {
                    holder.colorView.setNormalColor(R.color.calculator_del_normalColor)
                }
                holder.labelView.setTextColor(Color.WHITE)
            }
        } else {
            holder.colorView.setNormalColor(R.color.gray_A5A5A5)
            holder.labelView.setTextColor(Color.BLACK)
        }

        // Holders are recycled, so the non-zero branch resets the ratio, shape, gravity and the 27
        // px start margin that the double-width 0 key sets.
        val params = holder.labelView.layoutParams as ConstraintLayout.LayoutParams
        if (item == "0") {
            params.dimensionRatio = "h,2:1"
            params.marginStart = 27
            holder.colorView.setShapeId(R.drawable.shape_calculator_zero_button)
            holder.labelView.setGravity(Gravity.START or Gravity.CENTER)
        } else {
            params.dimensionRatio = "h,1:1"
            holder.colorView.setShapeId(R.drawable.shape_calculator_circle)
            holder.labelView.setGravity(Gravity.CENTER)
            params.marginStart = 0
        }
        holder.labelView.layoutParams = params
    }

    /**
     * The previous position is redrawn only if it held an operator, and the new one only if it is
     * an operator. Clicking a digit still moves selectedIndex and so clears the highlight.
     */
    override fun onItemClick(view: View, position: Int) {
        super.onItemClick(view, position)
        if (operatorKeys.contains(items[selectedIndex])) {
            notifyItemChanged(selectedIndex)
        }
        selectedIndex = position
        if (operatorKeys.contains(items[position])) {
            notifyItemChanged(selectedIndex)
        }
    }

    class ColorButtonHolder(itemView: View) : BaseViewHolder(itemView) {
        var colorView: ColorView
        var labelView: TextView
        var iconView: ImageView

        init {
            colorView = itemView.findViewById(R.id.colorView)
            labelView = itemView.findViewById(R.id.tv_label)
            iconView = itemView.findViewById(R.id.iv_icon)
        }
    }

    companion object {
        /**
         * Labels here must equal the item strings exactly. AC, c and % get gray buttons with black
         * text, and the four operators get the operator color.
         */
        val clearKeys: MutableList<String> = ArrayList()
        val operatorKeys: MutableList<String> = ArrayList()

        init {
            clearKeys.add("AC")
            clearKeys.add("c")
            clearKeys.add("%")

            operatorKeys.add("×")
            operatorKeys.add("÷")
            operatorKeys.add("+")
            operatorKeys.add("-")
        }
    }
}
