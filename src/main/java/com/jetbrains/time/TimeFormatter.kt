/*
 * Renders a Duration as a GMT clock time counted from the epoch.
 */
package com.jetbrains.time

import java.time.Duration
import java.time.Instant

/**
 * For example, 90 seconds gives 00:01:30, and 25 hours wraps around to 01:00:00.
 */
fun Duration.toFormattedString() = Time.classicFormatter.format(Instant.EPOCH + this)
