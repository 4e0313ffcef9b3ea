/*
 * Looks up per-package preference nodes under the roots of a given PreferencesFactory instead of
 * the JVM-wide defaults, so replacement storage can be plugged in. The Class and KClass overloads
 * resolve to the same lookup.
 */
package com.jetbrains.util.prefs

import java.util.prefs.Preferences
import java.util.prefs.PreferencesFactory
import kotlin.reflect.KClass

/**
 * Builds an absolute path from the package, so com.example.Foo gives /com/example and a class with
 * no package gives /<unnamed>.
 */
private fun Preferences.nodeName(c: Class<*>): String {
    if (c.isArray) {
        throw IllegalArgumentException("Arrays have no associated preferences node.")
    }

    val className = c.name
    val pkgEndIndex = className.lastIndexOf('.')

    return if (pkgEndIndex < 0) {
        "/<unnamed>"
    } else {
        val packageName = className.substring(0, pkgEndIndex)
        "/" + packageName.replace('.', '/')
    }
}

@Throws(SecurityException::class)
fun PreferencesFactory.userNodeForPackage(c: Class<*>): Preferences {
    val ur = userRoot()
    // The path is absolute, so it resolves from the root, and Preferences.node creates any nodes
    // that are missing.
    return ur.node(ur.nodeName(c))
}

@Throws(SecurityException::class)
fun PreferencesFactory.userNodeForPackage(c: KClass<*>): Preferences =
        userNodeForPackage(c.java)

@Throws(SecurityException::class)
fun PreferencesFactory.systemNodeForPackage(c: Class<*>): Preferences {
    val sr = systemRoot()
    return sr.node(sr.nodeName(c))
}

@Throws(SecurityException::class)
fun PreferencesFactory.systemNodeForPackage(c: KClass<*>): Preferences =
        systemNodeForPackage(c.java)

/**
 * Delegates straight to the JVM's standard user and system roots.
 */
val DEFAULT_PREFERENCES_FACTORY = object : PreferencesFactory {
    override fun systemRoot(): Preferences {
        return Preferences.systemRoot()
    }

    override fun userRoot(): Preferences {
        return Preferences.userRoot()
    }
}
