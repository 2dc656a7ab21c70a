/*
 * Receives WeChat SDK callbacks for login and share requests. onCreate hands the launching intent
 * to the API obtained from WXLogin, and the SDK then reports the result through onResp. Denied or
 * cancelled responses and successful shares end the activity at once. A successful login passes
 * the returned code to WXLogin.login, and only a failure of that call sets a cancelled result and
 * finishes.
 */
package com.sysator.cicada.wxapi

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import com.sysator.cicada.R
import com.sysator.cicada.utils.ToastUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        /**
         * Compared with BaseResp.type to tell a login response from a share response.
         */
        private const val RETURN_MSG_TYPE_LOGIN = 1 //登录
        private const val RETURN_MSG_TYPE_SHARE = 2 //分享
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        WXLogin.getInstance().getApi(this, "YOUR_WECHAT_APP_ID").handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {
        // Error codes other than these three match no branch, so nothing is done.
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL -> {
                // A refused or cancelled share shows a toast and closes. A refused login sets
                // the result and closes.
                if (RETURN_MSG_TYPE_SHARE == resp.type) {
                    val string = getString(R.string.share_failure)
                    ToastUtils.showToast(string)
                    finish()
                } else {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
            BaseResp.ErrCode.ERR_OK -> when (resp.type) {
                RETURN_MSG_TYPE_LOGIN -> {
                    // Login responses arrive as the SendAuth.Resp subtype, so the cast exposes the
                    // authorization code.
                    val code: String = (resp as SendAuth.Resp).code

                    WXLogin.getInstance()
                        .login("YOUR_WECHAT_APP_ID", code, object : WXLogin.LoginCallback {
                            override fun onSuccess(msg: String) {

                            }

                            override fun onFailure(code: Int, msg: String) {
                                // Reports the failed exchange to the calling activity as a
                                // cancelled result.
                                setResult(Activity.RESULT_CANCELED)
                                finish()
                            }
                        })
                }
                RETURN_MSG_TYPE_SHARE -> {
                    val string = getString(R.string.share_success)
                    ToastUtils.showToast(string, true)
                    finish()
                }
            }
        }
    }
}
