/*
 * Lists the user-installed apps on the device in a four-column grid and installs a tapped one
 * through VaManager. The list is read off the main thread, wrapped as AppItem type 0 to match the
 * single registered binder, and submitted to the adapter. An install shows a loading dialog, runs
 * on the IO dispatcher and reports its result in a toast.
 */
package com.hy.gb.pelsania.mine

import adapter.AppItem
import adapter.AppListAdapter
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.mine.model.AppInfoLite
import com.hy.gb.pelsania.utils.LoadingUtils
import com.hy.gb.pelsania.utils.ToastUtils
import com.hy.gb.pelsania.va.VaManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The apps installed on the device; a tap installs one into the virtual space. */
class AddGameActivity : AppCompatActivity() {
    private val adapter = AppListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_game)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // Type 0 matches the AppItem(0, ...) wrappers built below; each cell's click starts an
        // install of that app.
        adapter.addBinder(object : AppItemBinder<AppInfoLite>(R.layout.item_app_lite, 0) {
            override fun bindViewHolder(holder: RecyclerView.ViewHolder, pos: Int, item: AppInfoLite?) {
                item ?: return
                holder.itemView.findViewById<ImageView>(R.id.iv_icon).setImageDrawable(item.icon)
                holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.name
                holder.itemView.setOnClickListener { install(item) }
            }
        })
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.addItemDecoration(SpacingDecoration())
        recyclerView.adapter = adapter
        lifecycleScope.launch {
            adapter.submitList(withContext(Dispatchers.IO) { deviceApps() }.map { AppItem(0, it) })
        }
    }

    /**
     * Skips system apps and this app itself; apps read from the device have an icon and a source
     * path but no iconUrl.
     */
    private fun deviceApps(): List<AppInfoLite> = packageManager.getInstalledApplications(0)
        .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.packageName != packageName }
        .map { AppInfoLite(it.packageName, it.loadLabel(packageManager).toString(), null, it.loadIcon(packageManager), it.sourceDir) }

    private fun install(app: AppInfoLite) {
        // The dialog is not cancelable, so it stays until the install finishes and dismiss is
        // called.
        LoadingUtils.show(this, false)
        lifecycleScope.launch {
            val installed = withContext(Dispatchers.IO) { VaManager.installApp(app, false) }
            LoadingUtils.dismiss()
            ToastUtils.show(this@AddGameActivity, getString(if (installed) R.string.install_success else R.string.install_failed))
            // Only a success closes the screen; after a failure the list stays, so another app can
            // be chosen.
            if (installed) finish()
        }
    }
}
