/*
 * Runs requests against the test server and checks what comes back. Each request is sent with
 * forRequest or onRequestSuccessString, and the FuelResult its callback receives is captured in a
 * local variable. Where the reply comes later, the test waits for it with idleUntil before
 * asserting. The encryption test instead decrypts onGameEncrypt's output by hand with the game's
 * keys, to show which fields are sent and what they hold.
 */
package com.sellalia.shipper.assister.particle

import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.models.AuthUser
import com.sellalia.shipper.assister.funs.models.ShipperPlayApi
import com.sellalia.shipper.assister.funs.particle.ApiCrypter
import com.sellalia.shipper.assister.funs.particle.MD5Util
import com.sellalia.shipper.assister.funs.shipper_caver.FuelResult
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.forRequest
import com.sellalia.shipper.assister.funs.shipper_caver.onRequestSuccessString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import platform.PlatformCrypto

/** The request pipeline: doPost's encryption, the platform's reply, forRequest's parsing. */
class RequestPipelineTest : JobTest() {
    @Before
    fun start() {
        startGame()
    }

    @Test
    fun aRequestReachesThePlatformAndItsReplyIsParsed() {
        var result: FuelResult<ShipperPlayApi>? = null
        "/kkconfiguration".doPost().forRequest(null, ModelParse(ShipperPlayApi::class.java)) { result = it }
        assertTrue(idleUntil { result != null })
        assertTrue(result!!.isSuccess)
        // The configuration reply's url must be the test server's own base URL.
        assertEquals(server.baseUrl(), result!!.model!!.url)
    }

    @Test
    fun aRefusalReachesTheCallerAsItsError() {
        var result: FuelResult<AuthUser>? = null
        // Wrong credentials: the server's refusal reaches the callback as an unsuccessful result
        // with e.message set, not as a thrown error.
        doPost("/kkland", listOf("user" to "nobody", "pass" to "nothing"))
            .forRequest(null, ModelParse(AuthUser::class.java)) { result = it }
        assertTrue(idleUntil { result != null })
        assertFalse(result!!.isSuccess)
        assertEquals("Wrong account or password", result!!.e!!.message)
    }

    @Test
    fun fieldNamesHideTheirTagAndTheDataDecryptsWithTheGameKeys() {
        val fields = listOf("user" to "player1").onGameEncrypt("/kkland")
        // Field names don't show their meaning; only fieldTag with the game id 10001 maps them
        // back to their tags, which come out in the order g, s and d.
        assertEquals(listOf('g', 's', 'd'), fields.map { PlatformCrypto.fieldTag(it.first, "10001") })
        // The first field carries the game id in plain text.
        assertEquals("10001", fields[0].second)
        // The key is the MD5 of the game key literal, and the IV is characters 4 to 19 (16
        // characters) of the game id's MD5.
        val json = ApiCrypter.decrypt(
            fields[2].second as String, MD5Util.toMd5("k7Qm2Xv9Lp4Rt8Wz"), MD5Util.toMd5("10001").substring(4, 20)
        )
        assertTrue(json.contains("\"user\":\"player1\""))
        assertFalse("action, key and game are signed, not sent", json.contains("\"key\""))
    }

    @Test
    fun replyEnvelopes() {
        fun reply(body: String): FuelResult<String> {
            var result: FuelResult<String>? = null
            // The callback runs before onRequestSuccessString returns, since result is read
            // straight after with no wait.
            body.onRequestSuccessString { result = it }
            return result!!
        }
        assertEquals("{\"a\":1}", reply("{\"code\":200,\"message\":\"ok\",\"data\":{\"a\":1}}").json)
        val empty = reply("{\"code\":200,\"message\":\"ok\",\"data\":{}}")
        assertTrue(empty.isSuccess)
        // An empty data object still counts as success, but json is an empty string, not "{}".
        assertEquals("", empty.json)
        val refused = reply("{\"code\":4002,\"message\":\"No\",\"data\":null}")
        // A non-200 code is carried into e together with the envelope's message.
        assertEquals(4002, refused.e!!.code)
        assertEquals("No", refused.e!!.message)
        // A body that isn't JSON fails with no model and the app's g_base_data_exception text as
        // the message.
        val broken = reply("<html>")
        assertFalse(broken.isSuccess)
        assertNull(broken.model)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.g_base_data_exception), broken.e!!.message)
    }
}
