/*
 * Defines the permission lookup: a caller passes one of the string codes below and gets back
 * whether that permission is held. The codes are kept here as constants so that the strings
 * callers check are the same strings the permission data is stored under through update. get
 * returns the one shared PermissionProviderImpl instance, so all callers read the same cached
 * flags, and clear from Provider drops them all together. A code that was never stored, or has
 * been cleared, reads as not held.
 */
package com.sysator.cicada.base.provider

interface PermissionProvider : Provider {

    companion object {

        /**
         * Delegates to the lazily created singleton in PermissionProviderImpl, so every call
         * returns the same object and only the first call builds it.
         */
        fun get(): PermissionProvider = PermissionProviderImpl.get()

        /**
         * 项目
         * */
        const val CODE_SET_VISIBLE_RANGE: String = "SET_VISIBLE_RANGE"
        /**
         * Each constant's string value, not its name, is the key hasPermission looks up, so the
         * value must match the field name used when the flags were stored; all values in this
         * block are distinct, so each code is checked on its own.
         */
        const val CODE_ADD_STAGE: String = "ADD_STAGE"
        const val CODE_DELETE_STAGE: String = "DELETE_STAGE"
        const val CODE_ADD_TASK: String = "ADD_TASK"
        const val CODE_RENAME_STAGE: String = "RENAME_STAGE"
        const val CODE_RENAME_TASK: String = "RENAME_TASK"
        const val CODE_DELETE_TASK: String = "DELETE_TASK"
        const val CODE_SET_ITEM_HOST_MEMBER: String = "SET_ITEM_HOST_MEMBER"
        const val CODE_MODIFY_BASE_INFO: String = "MODIFY_BASE_INFO"
        const val CODE_EXPORT_WORK_REPORT: String = "EXPORT_WORK_REPORT"
        const val CODE_DELETE_ITEM: String = "DELETE_ITEM"
        const val CODE_EXPEND: String = "EXPEND"
        const val CODE_GATHERING: String = "GATHERING"
        const val CODE_INVOICE: String = "INVOICE"
        const val CODE_CONTRACT: String = "CONTRACT"
        const val CODE_FD_EXPEND: String = "FD_EXPEND"
        /**
         * Name and value differ here: checking CODE_FD_GATHERING looks up the key FD_RECEICABLES,
         * so a flag stored under FD_GATHERING would not be found by it.
         */
        const val CODE_FD_GATHERING: String = "FD_RECEICABLES"
        const val CODE_FD_TICKETING: String = "FD_TICKETING"
        /**
         * Looks up FD_AGREEMENT, not a key named after the constant.
         */
        const val CODE_FD_CONTRACT: String = "FD_AGREEMENT"
        const val CODE_EXPORT_FINANCE_REPORT: String = "EXPORT_FINANCE_REPORT"
        const val CODE_PRO_COUNT: String = "PRO_COUNT"
        const val CODE_PRO_LOG: String = "PRO_LOG"
        const val CODE_DATA_OVERVIEW: String = "DATA_OVERVIEW"
        const val CODE_TEAM_CHART: String = "TEAM_CHART"
        const val CODE_CUSTOMER_CHART: String = "CUSTOMER_CHART"
        const val CODE_EDIT_EXPEND: String = "EDIT_EXPEND"
        const val CODE_PRO_FILE: String = "PRO_FILE"
        const val CODE_EDIT_FILE: String = "EDIT_FILE"
        const val CODE_ADD_EXPEND: String = "ADD_EXPEND"
        const val CODE_EDIT_GATHERING: String = "EDIT_GATHERING"
        const val CODE_ADD_GATHERING: String = "ADD_GATHERING"
        const val CODE_ADD_INVOICE: String = "ADD_INVOICE"
        /**
         * The constant name has no underscore between EDIT and INVOICE, but the key it checks is
         * EDIT_INVOICE.
         */
        const val CODE_EDITINVOICE: String = "EDIT_INVOICE"
        const val CODE_ADD_CONTRACT: String = "ADD_CONTRACT"
        const val CODE_EDIT_CONTRACT: String = "EDIT_CONTRACT"
        const val CODE_SET_EXECUTOR: String = "SET_EXECUTOR"
        const val CODE_EDIT_CONTACTS: String = "EDIT_CONTACTS"
        const val CODE_EDIT_TASK_DESCRIPTION: String = "EDIT_TASK_DESCRIPTION"
        const val CODE_ADD_CONTACT: String = "ADD_CONTACT"
        const val CODE_ADD_TASK_DESCRIPTION: String = "ADD_TASK_DESCRIPTION"
        const val CODE_ADD_FOLLOWS: String = "ADD_FOLLOWS"
        const val CODE_SET_DATETIME: String = "SET_DATETIME"
        const val CODE_ACTIVE_ITEM: String = "ACTIVE_ITEM"
        const val CODE_ABORT_ITEM: String = "ABORT_ITEM"
        const val CODE_PARTICIPANT_CUSTOMER: String = "PARTICIPANT_CUSTOMER"
        const val CODE_PRINCIPAL_CUSTOMER: String = "PRINCIPAL_CUSTOMER"
        const val CODE_SYNC_INFO_CUSTOMER: String = "SYNC_INFO_CUSTOMER"
        const val CODE_TASK_CARD_DRAG_FUCNTION: String = "TASK_CARD_DRAG_FUCNTION" //卡片拖拽功能
        const val CODE_STAGE_DRAG_FUNCTION: String = "STAGE_DRAG_FUNCTION"//阶段拖拽功能
        const val CODE_PRO_FD: String = "PRO_FD"
        const val CODE_PRO_TASK: String = "PRO_TASK"
        const val CODE_PRO_SETTING: String = "PRO_SETTING"
        const val CODE_ORG_PRO_SETTING: String = "ORG_PRO_SETTING"
        /**
         * Checks the key ORG_CUSTOMER, shorter than the constant name suggests.
         */
        const val CODE_ORG_CUSTOMER_SETTING: String = "ORG_CUSTOMER"
        const val CODE_CHANGE_FORM_TEMPLATE: String = "CHANGE_FORM_TEMPLATE"
        const val CODE_CHOOSE_FORM_DEGREE: String = "CHOOSE_FORM_DEGREE"
        const val CODE_EDIT_FORM_TEMPLATE: String = "EDIT_FORM_TEMPLATE"
        const val CODE_UPDATE_LABEL: String = "UPDATE_LABEL"
        const val CODE_APPOINT_TASK_TEMPLATE: String = "APPOINT_TASK_TEMPLATE"
        const val CODE_PRO_TIMING: String = "PRO_TIMING"
        const val CODE_PRO_CHAT: String = "PRO_CHAT"
        const val CODE_PRO_FORM: String = "PRO_FORM"
        const val CODE_ADD_CHECKLIST: String = "ADD_CHECKLIST"
        const val CODE_TEMP_TEAM: String = "TEMP_TEAM"
        const val CODE_TEMP_OFFICIAL: String = "TEMP_OFFICIAL"
        const val CODE_FILE_ITEM: String = "FILE_ITEM"
        /**
         * Checks UPLOAD_FILE, in line with the other file keys that follow.
         */
        const val CODE_UPLOAD: String = "UPLOAD_FILE"
        const val CODE_DOWNLOAD_FILE: String = "DOWNLOAD_FILE"
        const val CODE_COPY_FILE: String = "COPY_FILE"
        const val CODE_MOVE_FILE: String = "MOVE_FILE"
        const val CODE_RENAME_FILE: String = "RENAME_FILE"
        const val CODE_DELETE_FILE: String = "DELETE_FILE"
        const val CODE_EDIT_CHECKLIST: String = "EDIT_CHECKLIST"
        const val CODE_DELETE_CHECKLIST: String = "DELETE_CHECKLIST"
        const val CODE_CASE_LIST: String = "CASE_LIST"
        const val CODE_CASE_CREATE: String = "CASE_CREATE"
        const val CODE_CASE: String = "CASE"
        const val CODE_OFFICIAL_SEAL: String = "OFFICIAL_SEAL"
        const val CODE_ADD_OFFICIAL_SEAL: String = "ADD_OFFICIAL_SEAL"
        const val CODE_FD_SEAL: String = "FD_SEAL"
        const val CODE_ADD_FILE: String = "ADD_FILE"
        const val CODE_EDIT_OFFICIAL_SEAL: String = "EDIT_OFFICIAL_SEAL"
        const val CODE_CREATE_LABEL: String = "CREATE_LABEL"
        const val CODE_WHITE_LOG: String = "WHITE_LOG"
        const val CODE_DELETE_LABEL: String = "DELETE_LABEL"
        /**
         * The four finishing codes are separate keys: holding FINISH_ALL_TASK does not make
         * hasPermission return true for the other three, which each need their own stored flag.
         */
        const val CODE_FINISH_FOLLOW_TASK: String = "FINISH_FOLLOW_TASK"
        const val CODE_FINISH_EXECUTE_TASK: String = "FINISH_EXECUTE_TASK"
        const val CODE_FINISH_ASSIGN_TASK: String = "FINISH_ASSIGN_TASK"
        const val CODE_FINISH_ALL_TASK: String = "FINISH_ALL_TASK"


    }

    /**
     * 查询请求码权限
     * @param code 请求码
     * @return 是否拥有权限
     * */
    fun hasPermission(code: String): Boolean
}
