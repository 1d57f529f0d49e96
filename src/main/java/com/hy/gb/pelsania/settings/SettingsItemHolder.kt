package com.hy.gb.pelsania.settings

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hy.gb.pelsania.R

/**
 * 设置页面条目ViewHolder
 * @property holder BaseViewHolder
 * @property nameView TextView
 * @property tipView TextView
 * @property iconView ImageView
 */
class SettingsItemHolder(val holder: BaseViewHolder) {
    /**
     * Views are looked up once, when the holder is built.
     */
    val nameView: TextView = holder.getView(R.id.tv_name)
    val tipView: TextView = holder.getView(R.id.tv_tip)
    val iconView: ImageView = holder.getView(R.id.iv_path)

    /**
     * 设置提示信息
     * @param tip Int
     */
    fun setTip(tip: Int) {
        // A zero or negative string id hides the tip.
        if (tip > 0) {
            tipView.visibility = View.VISIBLE
            holder.setText(R.id.tv_tip, tip)
        } else {
            tipView.visibility = View.GONE
        }
    }

    /**
     * 设置提示信息
     * @param tip String?
     */
    fun setTip(tip: String?) {
        // Both null and empty hide the tip.
        if (TextUtils.isEmpty(tip)) {
            tipView.visibility = View.GONE
        } else {
            tipView.visibility = View.VISIBLE
            holder.setText(R.id.tv_tip, tip)
        }
    }

    /**
     * 设置提示信息颜色
     * @param colorRes Int
     */
    fun setTipColor(@ColorRes colorRes: Int) {
        holder.setTextColorRes(R.id.tv_tip, colorRes)
    }

    /**
     * 设置名称文字Res
     * @param nameRes Int
     */
    fun setNameRes(@StringRes nameRes: Int) {
        holder.setText(R.id.tv_name, nameRes)
    }

    /**
     * 设置是否显示图标
     * @param visible Boolean
     */
    fun setIconVisible(visible: Boolean) {
        // GONE also removes the icon's space from the layout.
        iconView.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
