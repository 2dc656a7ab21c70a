/*
 * The application entry point. It keeps a static reference to itself, registers two activity
 * lifecycle observers and starts the third-party SDKs only once the privacy-agreement flag is set.
 * If the flag is not set at launch, the SDKs start only when initSDKAfterPrivacyAgreedImmediately
 * is called.
 */
package com.sysator.cicada

import android.app.Application
import com.sysator.cicada.base.permission.ActivityPermissionObserver
import com.sysator.cicada.base.provider.CommonConfigProvider
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.im_websocket.IMHelper
import com.sysator.cicada.push.AliPush
import com.sysator.cicada.utils.ActivitySaver
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class CicadaApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // This is set first so getMyApplicationContext works for the code run below. Before this
        // line, reading the lateinit field throws UninitializedPropertyAccessException.
        instance = this
        registerActivityLifecycleCallbacks(ActivitySaver())
        registerActivityLifecycleCallbacks(ActivityPermissionObserver())
        if (CommonConfigProvider.get().isUserAgreePrivacy) {
            initSDKAfterPrivacyAgreedImmediately()
        }
    }

    /**
     * The SDKs that may start only after the user agreed to the privacy policy: push, WeChat and,
     * when signed in, the IM socket.
     */
    fun initSDKAfterPrivacyAgreedImmediately() {
        AliPush.init(this)
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true).registerApp("YOUR_WX_APP_ID")
        // The IM socket starts only when a token is stored; without one, nothing here starts it.
        if (TokenProvider.get().hasToken()) {
            IMHelper.getInstance().initIm(this)
        }
    }

    companion object {
        private lateinit var instance: CicadaApp

        @JvmStatic
        fun getMyApplicationContext(): CicadaApp = instance
    }
}
