package com.sysator.cicada

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.os.Looper
import com.sysator.cicada.im_websocket.service.JWebSocketClientService
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.sysator.cicada.base.provider.CommonConfigProvider
import com.sysator.cicada.base.provider.ConfigProvider
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.bean.TokenBean
import com.sysator.cicada.login.LoginActivity
import com.sysator.cicada.login.LoginModule
import com.sysator.cicada.standin.FirmStatus
import com.sysator.cicada.standin.ImStandIn
import com.sysator.cicada.standin.StandInServer
import io.reactivex.subscribers.DisposableSubscriber
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * One stand-in server per test JVM (ServiceFactory keeps its Retrofit), io work run in place, and the
 * providers' in-memory caches (static, so shared by the tests of one JVM) emptied and the server's data
 * reset before each test, as on a new install.
 */
object StandIn {
    val server: StandInServer by lazy {
        StandInServer.start().also { System.setProperty("cicada.api.baseUrl", it.baseUrl) }
    }

    fun start(): StandInServer {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        listOf(CommonConfigProvider.get(), ConfigProvider.get(), TokenProvider.get(), SessionProvider.get()).forEach { it.clear() }
        // each Robolectric sandbox (graphics mode) has its own server, the property is JVM-wide
        System.setProperty("cicada.api.baseUrl", server.baseUrl)
        // the IM end too: the app keeps its IM client for the process, so every test's client points at it
        System.setProperty("cicada.im.url", "ws://127.0.0.1:${ImStandIn.instance.port}/ws")
        server.reset()
        // LocalBroadcastManager is a process-wide singleton: receivers of the last test's screens go with it
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // FileProvider keeps each authority's roots for the process, and every test has its own files directory
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        return server
    }

    /** MainActivity binds the IM service; Robolectric answers with the service's own binder (not run: its timer is stopped at once). */
    fun bindImService() = RuntimeEnvironment.getApplication().let { app ->
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, JWebSocketClientService::class.java),
            JWebSocketClientService().apply { onDestroy() }.JWebSocketClientBinder())
    }

    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Runs the main looper while other threads (uploads, sockets) work, until [done]. */
    fun waitFor(done: () -> Boolean) {
        repeat(100) { idle(1); if (done()) return; Thread.sleep(100) }
        assertTrue(done())
    }

    /** Signs the seeded account in through the app's LoginModule (the test's own purchase call first) and stores the session. */
    fun signIn(status: FirmStatus = FirmStatus.PAID): TokenBean {
        server.setFirmStatus(status)
        var token: TokenBean? = null
        LoginModule().loginByPasswordV2("86", "13800138000", "cicada2024", object : DisposableSubscriber<TokenBean>() {
            override fun onNext(t: TokenBean) { token = t }
            override fun onError(t: Throwable?) = throw AssertionError(t)
            override fun onComplete() {}
        })
        idle()
        return token!!.also { cacheSession(it) }
    }

    /** The login screen as the launcher opens it. */
    fun openLogin(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java).putExtra("launcher", true)).setup().get().also { idle() }
}

/** Types [phone] and [password] into the login screen and taps 登录 (the seeded account by default). */
fun LoginActivity.submitLogin(phone: String = "13800138000", password: String = "cicada2024") {
    findViewById<EditText>(R.id.editPhoneValue).setText(phone)
    findViewById<EditText>(R.id.editPassword).setText(password)
    findViewById<View>(R.id.btnLogin).performClick()
    StandIn.idle(1)
}
