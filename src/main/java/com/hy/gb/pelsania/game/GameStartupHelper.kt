package com.hy.gb.pelsania.game

import engine.VaCore

object GameStartupHelper {
    /** Stops the games running in the virtual space. */
    fun stop() {
        VaCore.getInstance().killAllApps()
    }
}
