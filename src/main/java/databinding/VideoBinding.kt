/*
 * Wraps the video layout and exposes a ConstraintLayout container found by id; the root itself is
 * kept as a plain View.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.hy.gb.pelsania.R

class VideoBinding private constructor(private val rootView: View) : ViewBinding {
    val container: ConstraintLayout = rootView.findViewById(R.id.container)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): VideoBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): VideoBinding {
            // The root joins parent only when attachToParent is true and parent is non-null.
            val root = inflater.inflate(R.layout.video, parent, false)
            if (attachToParent) parent?.addView(root)
            return VideoBinding(root)
        }
    }
}
