/*
 * Checks the hh:mm:ss formatting of Duration and that Timer.snap keeps growing between calls.
 */
package com.jetbrains.time

import java.time.Duration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TimeTest {

    @Test
    fun formatsDurationsAndWrapsPastADay() {
        // 3723 s is 1 h 2 min 3 s.
        assertEquals("01:02:03", Duration.ofSeconds(3723).toFormattedString())
        // 25 hours print as 01:00:00, so the hours wrap past a day.
        assertEquals("01:00:00", Duration.ofHours(25).toFormattedString())
    }

    @Test
    fun timerSnapGrowsAndIsNeverReset() {
        val timer = Timer()
        val first = timer.snap()
        Thread.sleep(20)
        val second = timer.snap()
        assertTrue(second >= first + Duration.ofMillis(20))
    }

}
