// Stand-in for the XPopup library's popup options.
package com.lxj.xpopup.core

/** L, J: kept as set. */
class PopupInfo {
    var L = false
    var J = false
    var isDismissOnBackPressed = true
    var isDismissOnTouchOutside = true
}
