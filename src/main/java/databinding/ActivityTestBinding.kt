/*
 * Wraps the test layout: a refresh button and a RecyclerView on a LinearLayout root, both found
 * once in the constructor.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.hy.gb.pelsania.R

class ActivityTestBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    val btnRefresh: Button = rootView.findViewById(R.id.btn_refresh)
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityTestBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityTestBinding {
            // Inflation takes layout params from parent without attaching. The root is added only
            // when attachToParent is true and parent is non-null, and the cast requires a
            // LinearLayout root.
            val root = inflater.inflate(R.layout.activity_test, parent, false)
            if (attachToParent) parent?.addView(root)
            return ActivityTestBinding(root as LinearLayout)
        }
    }
}
