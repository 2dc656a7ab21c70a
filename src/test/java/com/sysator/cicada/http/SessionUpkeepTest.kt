/*
 * Covers the HTTP layer's token upkeep and error mapping through AccountService calls to the
 * StandIn server. An expired access token makes the first call fail; the client then posts to the
 * token endpoint, stores the new token and repeats the call once. When the refresh token has
 * expired too, the call fails with Http401Exception and the stored token is cleared. Error bodies
 * are turned into the app's exception types, carrying a code and the raw message.
 */
package com.sysator.cicada.http

import android.util.Base64
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.exception.Http401Exception
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.service.AccountService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionUpkeepTest {

    /**
     * A getter, so each use builds the service anew from ServiceFactory.
     */
    private val service get() = ServiceFactory.create(AccountService::class.java)

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun expiredTokenIsRefreshedAndTheCallRepeatedOnceElseTheSessionIsCleared() {
        StandIn.signIn()
        val before = TokenProvider.get().accessToken
        StandIn.server.expireTokens()
        // Clearing first leaves only the requests of the call under test.
        StandIn.server.requests.clear()
        assertEquals("张律师", service.getUserMessage().map(HttpBodyFun()).blockingFirst().data.name)
        assertEquals(listOf("GET /user/own", "POST /oauth2/token", "GET /user/own"),
            StandIn.server.requests.filter { it.endsWith("/user/own") || it.endsWith("/oauth2/token") })
        assertNotEquals(before, TokenProvider.get().accessToken)

        StandIn.server.expireTokens(refreshToo = true)
        // With no way to refresh, code 90002 surfaces and the stored token is dropped.
        service.getUserMessage().test().assertError { it is Http401Exception && it.code == 90002 }
        assertFalse(TokenProvider.get().hasToken())
    }

    @Test
    fun errorBodiesBecomeTheAppsExceptions() {
        // The login call takes a Basic authorization header built from the client credentials,
        // Base64-encoded with no line breaks.
        val auth = "Basic " + Base64.encodeToString("app:CLIENT_SECRET".toByteArray(), Base64.NO_WRAP)
        // A wrong password yields a 400 body, mapped to Http400Exception with code 90011 and the
        // server's message.
        service.loginByPasswordV2(auth, "wrong-pass1", "13800138000").test()
            .assertError { it is Http400Exception && it.code == 90011 && it.rawMessage!!.contains("账号或密码错误") }
    }
}
