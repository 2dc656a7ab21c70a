package com.sysator.cicada.bean

/**
 * Reply of moving a calendar event to another book; nothing of it is read.
 */
class CalendarBelong
