package com.jetbrains.time

import java.time.Duration
import java.time.Instant

/**
 * Very simple timer with snap function
 */
class Timer {

    /**
     * The start is fixed at construction, and snap never resets it.
     */
    private val initial = Instant.now()

    fun snap(): Duration = Duration.between(initial, Instant.now())

}
