package com.sysator.cicada.utils

/** Minutes: 0..59. */
class TimeMinuteFilter : TimeHourFilter(59)
