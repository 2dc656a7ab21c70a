/*
 * Holds one item's fields as parsed by Gson, with two snake_case keys mapped through
 * SerializedName, and derives two display strings from them on every read. reminderMesssage builds
 * a reminder and repeat label, while contentMessage puts a deadline line before the body.
 */
package com.sysator.cicada.chat.customer.customer_new

import com.google.gson.annotations.SerializedName

data class Content(val id: String? = null,
                   val project_id: String? = null,
                   val title: String? = null,
                   val content: String? = null,
                   val end_time: String? = null,
                   val reminder_type: Int? = null,
                   val repeat_type: Int? = null,
                   @field:SerializedName("note_title")
                   val noteTitle: String? = null,
                   @field:SerializedName("lawyer_name")
                   val lawyerName: String? = null,
                   val time: String? = null,
                   val others: String? = null,
                   val address: String? = null) {

    /**
     * Returns empty unless reminder_type is 2, 3 or 4. Otherwise it joins the reminder label, " |
     * " and the repeat label, so reminder_type 3 with repeat_type 2 gives the 3-day label, the
     * separator and the daily label. Any other repeat_type leaves the text after the separator
     * empty.
     */
    val reminderMesssage: String
        get() {
            var reminderText = ""
            var repeatText = ""


            if (reminder_type != null && reminder_type == 1) {
                reminderText = ""
            } else if (reminder_type == 2) {
                reminderText = "提前1天提醒"
            } else if (reminder_type == 3) {
                reminderText = "提前3天提醒"
            } else if (reminder_type == 4) {
                reminderText = "提前7天提醒"
            }

            if (repeat_type != null && repeat_type == 1) {
                repeatText = "不重复"
            } else if (repeat_type != null && repeat_type == 2) {
                repeatText = "每天重复"
            }


            return if (reminderText == "") {
                ""
            } else {
                reminderText + " | " + repeatText
            }
        }


    /**
     * The deadline line and a blank line are added only when end_time is non-empty. A value longer
     * than 16 characters keeps only its first 16, so a 19-character value loses its last 3.
     */
    val contentMessage: String
        get() {
            val builder = StringBuilder()

            if (end_time != null && end_time.length > 0) {
                if (end_time.length > 16) {
                    builder.append("截止·")
                    builder.append(end_time.substring(0, 16))
                    builder.append("\n\n")
                } else {
                    builder.append("截止·")
                    builder.append(end_time)
                    builder.append("\n\n")
                }
            }


            builder.append(content)

            return builder.toString()
        }
}
