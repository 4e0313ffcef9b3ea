/*
 * Checks that traceIfEnabled and debugIfEnabled run their message lambda only when the logger's
 * level enables that level, by recording each lambda that runs.
 */
package com.jetbrains.logging

import org.apache.log4j.Level
import org.apache.log4j.Logger
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class LoggerExtensionsTest {

    @Test
    fun messageIsBuiltOnlyWhenItsLevelIsEnabled() {
        val logger = Logger.getLogger(LoggerExtensionsTest::class.java)
        val built = mutableListOf<String>()

        logger.level = Level.INFO
        logger.traceIfEnabled { built.add("trace at info"); "" }
        logger.debugIfEnabled { built.add("debug at info"); "" }
        logger.level = Level.DEBUG
        logger.traceIfEnabled { built.add("trace at debug"); "" }
        logger.debugIfEnabled { built.add("debug at debug"); "" }
        logger.level = Level.TRACE
        logger.traceIfEnabled { built.add("trace at trace"); "" }

        // At INFO neither lambda runs, at DEBUG only the debug one runs, and at TRACE the trace
        // one runs.
        assertEquals(listOf("debug at debug", "trace at trace"), built)
    }

}
