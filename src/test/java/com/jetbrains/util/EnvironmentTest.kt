/*
 * Compares Environment's platform flags with the os.name system property, and checks hasX11 in
 * headless mode.
 */
package com.jetbrains.util

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

class EnvironmentTest {

    @Test
    fun platformChecksAgreeWithThisMachine() {
        val osName = System.getProperty("os.name")
        assertEquals(osName.startsWith("Windows"), Environment.isWindows)
        assertEquals(osName.startsWith("Mac"), Environment.isMacOsX)

        // With headless set, hasX11 is expected to be false on any machine.
        System.setProperty("java.awt.headless", "true")
        assertFalse(Environment.hasX11)
    }

}
