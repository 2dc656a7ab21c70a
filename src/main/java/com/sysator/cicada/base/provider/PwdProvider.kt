/*
 * Declares the saved login account: a phone number, a password and a save-selected flag, served by
 * the shared PwdProviderImpl instance.
 */
package com.sysator.cicada.base.provider

interface PwdProvider : Provider {

    companion object {

        fun get(): PwdProvider = PwdProviderImpl.pwdProvider

        const val FIELD_NAME_ACCOUNT_PHONE_NUMBER = "account_phone_number"
        const val FIELD_NAME_ACCOUNT_PWD = "account_pwd"
        const val FIELD_NAME_ACCOUNT_SAVE_SELECTED = "account_save_selected"
        /**
         * Holds only the phone number and password keys; the save-selected key is not in this
         * array.
         */
        val FIELDS = Array(2) { index ->
            when (index) {
                0 -> FIELD_NAME_ACCOUNT_PHONE_NUMBER
                else -> FIELD_NAME_ACCOUNT_PWD
            }
        }
    }

    fun getPhoneNumber(): String

    fun getPwd(): String

    fun getSaveSelected(): Boolean
}
