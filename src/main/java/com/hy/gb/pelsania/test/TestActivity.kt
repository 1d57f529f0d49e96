/*
 * Lists APK files found directly in the external storage root as a three-column grid, and lets
 * each one be installed into, launched from or uninstalled from the VaCore engine. init wires the
 * adapter and the click handlers, then runs a scan. scanApkFiles asks for storage access, collects
 * top-level .apk paths and passes them to parseApkInfos, whose results replace the adapter list.
 * Each item reads its install state from VaCore when it binds, so notifyItemChanged after an
 * install or uninstall redraws its label and mask. Installation runs on the IO dispatcher behind a
 * loading dialog and reports its outcome on the main thread.
 */
package com.hy.gb.pelsania.test

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.base.BaseActivity
import com.hy.gb.pelsania.mine.model.AppInfoLite
import com.hy.gb.pelsania.utils.LoadingUtils
import com.hy.gb.pelsania.utils.Logger
import com.hy.gb.pelsania.va.VaManager
import engine.VaCore
import databinding.ActivityTestBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TestActivity : BaseActivity<ActivityTestBinding>() {
    override fun createBinding(): ActivityTestBinding {
        return ActivityTestBinding.inflate(layoutInflater)
    }

    /**
     * Assigned in init before the first scanApkFiles call uses setList; reading it earlier throws.
     */
    lateinit var adapter: BaseQuickAdapter<TestVaAppInfo, BaseViewHolder>

    /**
     * Checks only the top level of external storage, not subfolders; if listFiles returns null,
     * the adapter receives an empty list.
     */
    fun scanApkFiles() {
        requestStoragePermission()
        val root = Environment.getExternalStorageDirectory()
        val apkPaths = mutableListOf<String>()
        root.listFiles()?.forEach {
            if (!it.isFile) {
                return@forEach
            }
            // The extension match is case-sensitive, so a file named "X.APK" is skipped.
            if (it.extension != "apk") {
                return@forEach
            }
            apkPaths.add(it.path)
        }
        val appList = parseApkInfos(apkPaths)
        adapter.setList(appList)
    }

    fun init() {
        val layoutManager = GridLayoutManager(this, 3)
        binding.recyclerView.layoutManager = layoutManager
        adapter = object : BaseQuickAdapter<TestVaAppInfo, BaseViewHolder>(R.layout.test_item_va_app) {
            override fun convert(holder: BaseViewHolder, item: TestVaAppInfo) {
                val iconView = holder.getView<ImageView>(R.id.iv_icon)
                val nameView = holder.getView<TextView>(R.id.tv_name)
                val tipsView = holder.getView<TextView>(R.id.tv_tips)
                val maskView = holder.getView<View>(R.id.mask)
                // The icon loads from an uninstalled archive because parseApkInfos pointed
                // sourceDir at the APK path.
                iconView.setImageDrawable(item.appInfo.loadIcon(packageManager))
                nameView.text = item.appName
                // Install state is queried on every bind, which is what lets the notifyItemChanged
                // calls below refresh the tip text and the mask.
                if (VaCore.getInstance().isInstalled(item.pkgName)) {
                    tipsView.text = "启动"
                    maskView.visibility = View.GONE
                } else {
                    tipsView.text = "安装"
                    maskView.visibility = View.VISIBLE
                }
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            if (VaCore.getInstance().isInstalled(item.pkgName)) {
                Logger.d("启动app")
                VaManager.launchApp(this, item.pkgName)
            } else {
                Logger.d("安装app")
                LoadingUtils.show(this, false)
                // Installation runs off the main thread, and Toasts and adapter updates switch
                // back to Main. The finally block dismisses the loading dialog whether the install
                // succeeded, returned false or threw.
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        // Only the package name and APK path are supplied; the other fields are
                        // passed as null.
                        val appInfo = AppInfoLite(item.pkgName, null, null, null, item.apkPath)
                        val result = VaManager.installApp(appInfo, false)
                        withContext(Dispatchers.Main) {
                            if (result) {
                                Toast.makeText(this@TestActivity, "安装成功", Toast.LENGTH_SHORT).show()
                                adapter.notifyItemChanged(position)
                            } else {
                                Toast.makeText(this@TestActivity, "安装失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (e: Exception) {
                        Logger.printError(e)
                        withContext(Dispatchers.Main) {
                            Toast.makeText(this@TestActivity, "安装失败", Toast.LENGTH_SHORT).show()
                        }
                    } finally {
                        LoadingUtils.dismiss()
                    }
                }
            }
        }
        adapter.setOnItemLongClickListener { _, _, position ->
            val item = adapter.getItem(position)
            // A long press on an item that is not installed does nothing, but the press is still
            // consumed.
            if (VaCore.getInstance().isInstalled(item.pkgName)) {
                Logger.d("卸载app")
                VaCore.instance.uninstallPackage(item.pkgName)
                adapter.notifyItemChanged(position)
            }
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            true
        }
        binding.recyclerView.adapter = adapter
        binding.btnRefresh.setOnClickListener {
            scanApkFiles()
        }
        scanApkFiles()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * Asks for the legacy storage permissions first. On Android 11 (R) and above, if all-files
     * access is not yet granted, it also opens the system settings screen for this package.
     */
    fun requestStoragePermission() {
        requestPermissions(
            arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"), 10086
        )
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return
        }
        if (Environment.isExternalStorageManager()) {
            return
        }
        val intent = Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")
        intent.setData(Uri.parse("package:${this.packageName}"))
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    fun parseApkInfos(apkList: MutableList<String>): MutableList<TestVaAppInfo> {
        val appList = mutableListOf<TestVaAppInfo>()
        for (apkPath in apkList) {
            // Archives that cannot be parsed return null and are skipped, so the result can be
            // shorter than the input.
            val packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_PERMISSIONS)
            packageInfo ?: continue
            val appInfo = packageInfo.applicationInfo
            // Pointing sourceDir and publicSourceDir at the archive lets loadLabel and loadIcon
            // read resources from an APK that is not installed.
            appInfo.sourceDir = apkPath
            appInfo.publicSourceDir = apkPath
            val pkgName = packageInfo.packageName
            val appName = appInfo.loadLabel(packageManager).toString()
            val info = TestVaAppInfo(apkPath, pkgName, appName, appInfo)
            appList.add(info)
        }
        return appList
    }
}
