package com.jetbrains.util

import org.apache.log4j.Logger

class LoggingErrorHandler(private val logger: Logger) : ErrorHandler {

    override fun onError(error: Throwable?, message: String?) {
        if (error == null) logger.error(message)
        else {

            // If the messages are the same we want to avoid
            // polluting the log and only report the error object

            if (message != error.message) {
                // This extra line is written only when the message differs from the error's
                // message.
                logger.error(message)
            }
            // A non-null error is always logged with its stack trace.
            logger.error(error.message, error)
        }
    }

}
