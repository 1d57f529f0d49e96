package com.hy.gb.pelsania.va

import engine.VaCore

object GameStore {
    /** Uninstalls the game from the virtual space. */
    fun deleteGame(pkg: String?): Boolean = VaCore.getInstance().uninstallPackage(pkg)
}
