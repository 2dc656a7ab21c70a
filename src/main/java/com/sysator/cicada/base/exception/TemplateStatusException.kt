/*
 * A CicadaException for template status, with code 241 meaning unloaded and 242 meaning loading.
 */
package com.sysator.cicada.base.exception

class TemplateStatusException(code: Int, message: String = "") : CicadaException(code, message) {

    companion object {
        // 模版加载中
        const val STATE_TEMPLATE_LOADING = 242

        // 模版未加载
        const val STATE_TEMPLATE_UNLOAD = 241
    }
}
