package com.brinetia.hex

import java.util.concurrent.TimeUnit

object Durations {
    // Converts seconds to milliseconds
    fun toMillis(seconds: Long): Long = TimeUnit.SECONDS.toMillis(seconds)
}
