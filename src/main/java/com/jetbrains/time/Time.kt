/*
 * Shares one HH:mm:ss formatter pinned to GMT, so the output never depends on the local time zone.
 */
package com.jetbrains.time

import java.time.ZoneId
import java.time.format.DateTimeFormatter

object Time {

    val classicFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")
            .withZone(ZoneId.of("GMT"))

}
