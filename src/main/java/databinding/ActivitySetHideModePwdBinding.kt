/*
 * Wraps the hide mode password layout: a tip text, six dot views, ten digit keys from 0 to 9 and a
 * delete key. Each one is found by id once in the constructor and exposed as its own property.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.hy.gb.pelsania.R

class ActivitySetHideModePwdBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    val tvTip: TextView = rootView.findViewById(R.id.tv_tip)
    /**
     * The dots are plain Views, one property each, numbered 1 to 6 to match their ids.
     */
    val viewDot1: View = rootView.findViewById(R.id.view_dot_1)
    val viewDot2: View = rootView.findViewById(R.id.view_dot_2)
    val viewDot3: View = rootView.findViewById(R.id.view_dot_3)
    val viewDot4: View = rootView.findViewById(R.id.view_dot_4)
    val viewDot5: View = rootView.findViewById(R.id.view_dot_5)
    val viewDot6: View = rootView.findViewById(R.id.view_dot_6)
    /**
     * The digit keys are TextViews rather than Buttons; each name carries the same digit as its
     * id.
     */
    val btnNum0: TextView = rootView.findViewById(R.id.btn_num_0)
    val btnNum1: TextView = rootView.findViewById(R.id.btn_num_1)
    val btnNum2: TextView = rootView.findViewById(R.id.btn_num_2)
    val btnNum3: TextView = rootView.findViewById(R.id.btn_num_3)
    val btnNum4: TextView = rootView.findViewById(R.id.btn_num_4)
    val btnNum5: TextView = rootView.findViewById(R.id.btn_num_5)
    val btnNum6: TextView = rootView.findViewById(R.id.btn_num_6)
    val btnNum7: TextView = rootView.findViewById(R.id.btn_num_7)
    val btnNum8: TextView = rootView.findViewById(R.id.btn_num_8)
    val btnNum9: TextView = rootView.findViewById(R.id.btn_num_9)
    val btnDelete: TextView = rootView.findViewById(R.id.btn_delete)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySetHideModePwdBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivitySetHideModePwdBinding {
            // Inflation takes layout params from parent without attaching. The root is added only
            // when attachToParent is true and parent is non-null, and the cast throws unless the
            // root is a LinearLayout.
            val root = inflater.inflate(R.layout.activity_set_hide_mode_pwd, parent, false)
            if (attachToParent) parent?.addView(root)
            return ActivitySetHideModePwdBinding(root as LinearLayout)
        }
    }
}
