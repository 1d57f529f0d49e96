/*
 * Wraps the game detail layout and finds its back text, icon, name, ScoreView, list, description
 * and start button once when the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.views.ScoreView

/**
 * Each field is looked up in the constructor, so a layout missing one of these ids fails here
 * rather than later.
 */
class ActivityGameDetailBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    val tvBack: TextView = rootView.findViewById(R.id.tv_back)
    val ivIcon: ImageView = rootView.findViewById(R.id.iv_icon)
    val tvName: TextView = rootView.findViewById(R.id.tv_name)
    val scoreView: ScoreView = rootView.findViewById(R.id.score_view)
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)
    val tvDesc: TextView = rootView.findViewById(R.id.tv_desc)
    val btnStart: Button = rootView.findViewById(R.id.btn_start)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityGameDetailBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityGameDetailBinding {
            // Passing parent lets the root take its layout params from it. The root is attached
            // only when attachToParent is true and parent is non-null, and the cast throws unless
            // the root is a LinearLayout.
            val root = inflater.inflate(R.layout.activity_game_detail, parent, false)
            if (attachToParent) parent?.addView(root)
            return ActivityGameDetailBinding(root as LinearLayout)
        }
    }
}
