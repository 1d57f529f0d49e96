// Stand-in for the XPopup library's builder: Builder(context).popupInfo is a fresh options object.
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.PopupInfo

class XPopup {
    class Builder(context: Context) {
        val popupInfo = PopupInfo()
    }
}
