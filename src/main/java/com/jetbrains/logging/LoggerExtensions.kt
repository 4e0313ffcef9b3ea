/*
 * Inline Logger extensions that call the message lambda only when trace or debug logging is
 * enabled.
 */
package com.jetbrains.logging

import org.apache.log4j.Logger

inline fun Logger.traceIfEnabled(messageFunction: () -> String) {
    if (isTraceEnabled)
        trace(messageFunction())
}

inline fun Logger.debugIfEnabled(messageFunction: () -> String) {
    if (isDebugEnabled)
        debug(messageFunction())
}
