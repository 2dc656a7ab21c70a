/*
 * Converts between a count of seconds, held in a string, and zero-padded clock text. Any parse
 * failure returns null instead of throwing.
 */
package com.sysator.cicada.utils

object TimeTransformationUtils {
  fun secondToHMS(time: String): String? {
    return try {
      val l = time.toLong()
      // For example, 3725 gives 01:02:05. Hours are not capped, so 360000 gives 100:00:00.
      val hour = l / (60 * 60)
      val minute = l % (60 * 60) / 60
      val second = l % (60 * 60) % 60
      "${addZero(hour)}:${addZero(minute)}:${addZero(second)}"
    } catch (e: Exception) {
      null
    }
  }
  fun secondToHM(time: String): String? {
    return try {
      // The input is parsed as a Double and truncated, so 3725.9 gives 01:02 and the leftover
      // seconds are dropped.
      val double = time.toDouble()
      val long = double.toLong()
      val hour = long / (60 * 60)
      val minute = long % (60 * 60) / 60

      "${addZero(hour)}:${addZero(minute)}"
    } catch (e: Exception) {
      null
    }
  }

  private fun addZero(time: Long, isMax: Boolean = false): String {
    return if (time < 10) "0$time" else if (isMax && time > 59) "59" else "$time"
  }

  fun hmsToSecond(time: String): String? {
    try {
      var timeSecond = 0
      // Position sets the unit, so 01:02:05 gives 3725, but a two-part 02:05 is read as hours and
      // minutes and gives 7500.
      time.split(":").forEachIndexed { index, s ->
        val temp = s.toInt()
        when (index) {
          0 -> {
            timeSecond += (temp * 60 * 60)
          }
          1 -> {
            timeSecond += (temp * 60)
          }
          else -> timeSecond += temp
        }
      }

      return timeSecond.toString()
    } catch (e: Exception) {
      return null
    }
  }
}
