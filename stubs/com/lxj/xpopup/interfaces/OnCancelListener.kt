// Stand-in for the XPopup library's cancel listener.
package com.lxj.xpopup.interfaces

fun interface OnCancelListener {
    fun onCancel()
}
