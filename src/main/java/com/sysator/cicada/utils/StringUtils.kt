package com.sysator.cicada.utils

import java.text.DecimalFormat

object StringUtils {
    private val MOBILE = Regex("^1[3-9]\\d{9}$")
    private val LANDLINE = Regex("^0\\d{2,3}-?\\d{7,8}$")
    private val EMAIL = Regex("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")

    /** Mainland mobile number: 11 digits starting 13-19. */
    fun checkMobilePhone(phone: String?): Boolean = phone != null && MOBILE.matches(phone)

    /** Mobile or landline (area code 0xx/0xxx, optional dash). */
    fun checkAllPhone(phone: String?): Boolean = checkMobilePhone(phone) || (phone != null && LANDLINE.matches(phone))

    /** 6 to 20 characters without spaces; the login field allows at most 20. */
    fun checkPassword(password: String?): Boolean = password != null && Regex("^\\S{6,20}$").matches(password)

    /** The SMS code: 4 digits, the login field's length limit. */
    fun checkCode(code: String?): Boolean = code != null && Regex("^\\d{4}$").matches(code)

    fun checkEmail(email: String?): Boolean = email != null && EMAIL.matches(email)

    /**
     * Money with thousands separators and 2 decimals: "1234.5" gives "1,234.50". Null gives "",
     * text that is no number is returned as it is.
     */
    fun formatAmount2String(amount: String?): String =
        amount?.trim()?.toBigDecimalOrNull()?.let { DecimalFormat("#,##0.00").format(it) } ?: amount.orEmpty()

    /** Seconds as hours and minutes, e.g. 3900 gives "1小时5分钟". */
    fun formatTimeSecond(seconds: Long): String = "${seconds / 3600}小时${seconds % 3600 / 60}分钟"
}
