/*
 * Answers OS and display questions, each computed on first access through a lazy holder and cached
 * for later reads.
 */
package com.jetbrains.util

import java.awt.GraphicsEnvironment

object Environment {

    val isWindows: Boolean
            get() = isWindowsLazy.value

    val isMacOsX: Boolean
            get() = isMacOsXLazy.value

    val hasX11: Boolean
            get() = hasX11Lazy.value

    private val isWindowsLazy = lazy {
        // A missing os.name property yields false instead of throwing.
        System.getProperty("os.name")?.startsWith("Windows") ?: false
    }

    private val isMacOsXLazy = lazy {
        val name = System.getProperty("os.name")
        name == "Mac OS" || name == "Mac OS X"
    }

    private val hasX11Lazy = lazy {
        val ge = GraphicsEnvironment.getLocalGraphicsEnvironment()
        // True only when the environment is not headless and its concrete class is the X11 one.
        !ge.isHeadlessInstance && ge.javaClass.name == "sun.awt.X11GraphicsEnvironment"
    }

}
