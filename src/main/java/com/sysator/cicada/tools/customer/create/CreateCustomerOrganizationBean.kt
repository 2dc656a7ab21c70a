/*
 * Pairs a mutable, nullable name with a value. The companion object holds a fixed set of Chinese
 * text constants for customer fields.
 */
package com.sysator.cicada.tools.customer.create

class CreateCustomerOrganizationBean(var name: String? = null, var value: String? = null) {


    companion object {
        public const val CUSTOMER_NAME = "客户名称"
        public const val CUSTOMER_TYPE = "客户类型"
        /**
         * This constant has a line break between its two parts, so any equality check against it
         * needs the same newline.
         */
        public const val UNIFIED_SOCIAL_CREDIT_CODE = "统一社会\n信用代码"
        public const val LAW_PERSON = "法定代表人"
        public const val REGISTERED_CAPITAL = "注册资本"
        public const val BUSINESS_SCOPE = "经营范围"
        public const val REGISTER_ADDRESS = "注册地址"
        public const val REGISTER_PHONE = "注册电话"
        public const val EXPRESS_ADDRESS = "邮寄地址"
        public const val ADRRESS = "住址"
        public const val CONTACT_PERSON = "联系人"
        public const val CONTACT_PHONE = "联系电话"
        public const val CONTACT_POSITION = "职位"
        public const val CONTACT_OTHER = "其他"
        public const val IDENTIFICATION_NUM = "身份证号"
        public const val EMAIL = "邮箱"

    }

}
