/*
 * Wraps the preview layout, a FrameLayout root that holds the app icon ImageView and the WaveView
 * that draws the spreading rings.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.va.WaveView

class VaPreviewBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    val ivAppIcon: ImageView = rootView.findViewById(R.id.iv_app_icon)
    val waveView: WaveView = rootView.findViewById(R.id.wave_view)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): VaPreviewBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): VaPreviewBinding {
            // Inflation takes layout params from parent without attaching. The root is added only
            // when attachToParent is true and parent is non-null, and the cast requires a
            // FrameLayout root.
            val root = inflater.inflate(R.layout.va_preview, parent, false)
            if (attachToParent) parent?.addView(root)
            return VaPreviewBinding(root as FrameLayout)
        }
    }
}
