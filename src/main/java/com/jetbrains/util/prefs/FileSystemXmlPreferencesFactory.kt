package com.jetbrains.util.prefs

import java.util.prefs.Preferences
import java.util.prefs.PreferencesFactory

/**
 * Basic implementation to be able to replace preferences.
 */
abstract class FileSystemXmlPreferencesFactory : PreferencesFactory {

    abstract val rootName: String

    final override fun userRoot(): Preferences = FileSystemXmlPreferences.getRoot(rootName)

    /**
     * The system root is the user root, and both come from rootName.
     */
    final override fun systemRoot(): Preferences = userRoot()

}
