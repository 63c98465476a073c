/*
 * Round-trips text through ApiCrypter's encrypt and decrypt with a fixed key and iv. It also
 * checks the hex output and that empty or bad input gives null.
 */
package com.sellalia.shipper.assister.funs.particle

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ApiCrypterTest {
    private val key = "k7Qm2Xv9Lp4Rt8Wz"
    private val iv = "0123456789abcdef"

    @Test
    fun encryptThenDecryptGivesTheTextBack() {
        val text = "{\"user\":\"player1\",\"pass\":\"секрет\"}"
        val hex = ApiCrypter.encrypt(text, key, iv)
        // The output is lowercase hex, and decrypting with another iv must not give the text back.
        assertEquals(hex, hex.lowercase())
        assertEquals(text, ApiCrypter.decrypt(hex, key, iv))
        assertNotEquals(text, ApiCrypter.decrypt(hex, key, "fedcba9876543210"))
    }

    @Test
    fun bytesToHexKeepsTwoDigitsPerByte() {
        // The bytes 10, -1 and 127 become 0a, ff and 7f: negative bytes are read unsigned, and
        // single digits are padded.
        assertEquals("0aff7f", ApiCrypter.bytesToHex(byteArrayOf(10, -1, 127)))
        assertNull(ApiCrypter.bytesToHex(null))
    }

    @Test
    fun emptyOrBadInputGivesNull() {
        assertNull(ApiCrypter.encrypt("", key, iv))
        assertNull(ApiCrypter.decrypt("", key, iv))
        // A key too short for the cipher, or hex that does not decrypt, gives null rather than an
        // exception.
        assertNull(ApiCrypter.encrypt("x", "short", iv))
        assertNull(ApiCrypter.decrypt("00ff", key, iv))
    }
}
