// Stand-in for the XPopup library's confirm listener.
package com.lxj.xpopup.interfaces

fun interface OnConfirmListener {
    fun onConfirm()
}
