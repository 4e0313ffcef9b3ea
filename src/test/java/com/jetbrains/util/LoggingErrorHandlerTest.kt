/*
 * Checks which log4j events LoggingErrorHandler produces for a message alone, an error alone and
 * both together, using an appender that records each event's message and throwable.
 */
package com.jetbrains.util

import org.apache.log4j.AppenderSkeleton
import org.apache.log4j.Logger
import org.apache.log4j.spi.LoggingEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class LoggingErrorHandlerTest {

    @Test
    fun logsTheMessageAndTheErrorOnce() {
        val logger = Logger.getLogger(LoggingErrorHandlerTest::class.java)
        val events = mutableListOf<Pair<Any?, Throwable?>>()
        logger.addAppender(object : AppenderSkeleton() {
            override fun append(event: LoggingEvent) {
                events.add(event.message to event.throwableInformation?.throwable)
            }
            override fun close() {}
            override fun requiresLayout() = false
        })
        val handler: ErrorHandler = LoggingErrorHandler(logger)
        val error = IllegalStateException("broken")

        handler.onError(message = "no error")
        handler.onError(error)
        handler.onError(error, "context")

        // With both, the message is logged without the throwable and then the error's own message
        // is logged with it, so the error is attached only once.
        assertEquals(listOf("no error" to null, "broken" to error, "context" to null, "broken" to error), events)
    }

}
