/*
 * A shutdown Runnable that cancels SYNC_TIMER and only then runs a final syncWorld.
 */
package com.jetbrains.util.prefs

internal object SyncShutdownTask : Runnable {

    override fun run() {
        FileSystemXmlPreferences.SYNC_TIMER.cancel()
        FileSystemXmlPreferences.syncWorld()
    }

}
