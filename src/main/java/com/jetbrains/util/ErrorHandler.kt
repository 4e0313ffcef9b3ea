/*
 * Callback for reporting failures; when no message is passed, it defaults to the error's own
 * message, or to null without an error.
 */
package com.jetbrains.util

interface ErrorHandler {

    fun onError(error: Throwable? = null, message: String? = error?.message)

}
