package com.sysator.cicada.todo.calendar.custom

/** Bounds (px) of one event bar drawn by CustomMonthView, kept to skip bars already drawn. */
class RoundRectBean(val left: Int, val top: Int, val right: Int, val bottom: Int)
