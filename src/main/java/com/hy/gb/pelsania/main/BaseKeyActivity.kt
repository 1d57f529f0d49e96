/*
 * Base for binding-backed activities whose subclasses must supply setupViews(); both key hooks
 * return false unless a subclass overrides them.
 */
package com.hy.gb.pelsania.main

import android.view.KeyEvent
import androidx.viewbinding.ViewBinding
import com.hy.gb.pelsania.base.BaseBindingActivity

abstract class BaseKeyActivity<T : ViewBinding> : BaseBindingActivity<T>() {

    abstract fun setupViews()

    open fun interceptBackPressed() : Boolean {
        return false
    }

    open fun handleKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }
}
