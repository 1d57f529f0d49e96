/*
 * Wraps the game startup layout on a FrameLayout root. It holds the game's icon, name and
 * description, an ad container, a progress bar with its text, speed texts, a return text and a
 * speed container, all found once when the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.hy.gb.pelsania.R

/**
 * A layout missing any of these ids fails in this constructor rather than at first use.
 */
class GameStartupBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    val descContainer: LinearLayout = rootView.findViewById(R.id.desc_container)
    val flAd: FrameLayout = rootView.findViewById(R.id.fl_ad)
    val gameDesc: TextView = rootView.findViewById(R.id.game_desc)
    val gameIcon: ImageView = rootView.findViewById(R.id.game_icon)
    val gameName: TextView = rootView.findViewById(R.id.game_name)
    val pbProgress: ProgressBar = rootView.findViewById(R.id.pb_progress)
    val returnBtn: TextView = rootView.findViewById(R.id.return_btn)
    val tvNetSpeed: TextView = rootView.findViewById(R.id.tv_net_speed)
    val tvProgress: TextView = rootView.findViewById(R.id.tv_progress)
    val tvSpeed: TextView = rootView.findViewById(R.id.tv_speed)
    val speedView: LinearLayout = rootView.findViewById(R.id.speed_view)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): GameStartupBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): GameStartupBinding {
            // Inflation takes layout params from parent without attaching. The root is added only
            // when attachToParent is true and parent is non-null, and the cast requires a
            // FrameLayout root.
            val root = inflater.inflate(R.layout.game_startup, parent, false)
            if (attachToParent) parent?.addView(root)
            return GameStartupBinding(root as FrameLayout)
        }
    }
}
