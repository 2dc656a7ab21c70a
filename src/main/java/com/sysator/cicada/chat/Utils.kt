package com.sysator.cicada.chat

import com.sysator.cicada.bean.MemberBean
import com.sysator.imlib.message.messagetype.BeanInfo

/**
 * Builds a member from the sender info; the icon index is the last digit of the sender id modulo 5,
 * or 5 when it can't be read.
 */
fun BeanInfo.toMember(): MemberBean {
    // Digit ids give 0 to 4, e.g. "1037" ends in 7 and 7 rem 5 = 2; a null id or non-digit last
    // character gives 5.
    return MemberBean(
            id = this.send_user_id,
            name = this.send_user_name,
            icon = this.icon,
            working = this.isWorkForce,
            isCoworker = this.isIs_co_work,
            iconRes = (this.send_user_id?.substring(this.send_user_id.length - 1)?.toIntOrNull()?.rem(5)
                    ?: 5)
    )
}
