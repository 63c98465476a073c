// Stand-in for the platform server's side of the SDK's request encryption (no server can be had):
// the inverse of particle/ParamsDecryptHelper.kt (onGameEncrypt), funs/particle/ApiCrypter.java,
// AuthUser.refreshToken (login token) and ShipperCaver.getBaseUrl (the BaseUrl meta-data).
package platform

import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES keys are whole 32-character MD5 hex strings, so AES-256, and IVs are 16-character slices of
 * a forward or reversed digest. fieldTag counts back from the end of the name's middle part: with
 * GameID 10001, "10001abc1" has middle "abc" and k 1, so the tag is 'b'.
 */
object PlatformCrypto {

    /** 32 lowercase hex characters, as MD5Util.toMd5. */
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }

    /** AES/CBC/PKCS5Padding, key and IV taken as the bytes of their text, output lowercase hex. */
    fun encrypt(plain: String, key: String, iv: String): String =
        cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }

    /** The inverse of encrypt; throws on text that is not hex or not encrypted with this key. */
    fun decrypt(hex: String, key: String, iv: String): String {
        val bytes = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        return String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(bytes), Charsets.UTF_8)
    }

    private fun cipher(mode: Int, key: String, iv: String): Cipher =
        Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(mode, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        }

    /** The request's data field: key md5(GameKey), IV md5(GameID)[4,20). */
    fun decryptData(hex: String, gameId: String, gameKey: String): String =
        decrypt(hex, md5(gameKey), md5(gameId).substring(4, 20))

    fun encryptData(json: String, gameId: String, gameKey: String): String =
        encrypt(json, md5(gameKey), md5(gameId).substring(4, 20))

    /**
     * The request's sign: md5 of the Base64 of every value, with game, key and action, in key order
     * (ascending when rand is even, descending when odd).
     */
    fun sign(values: Map<String, String>): String {
        val descending = ((values["rand"]?.toIntOrNull() ?: 0) % 2) != 0
        val keys = if (descending) values.keys.sortedDescending() else values.keys.sorted()
        val joined = keys.joinToString("") { values[it] ?: "" }
        return md5(Base64.getEncoder().encodeToString(joined.toByteArray(Charsets.UTF_8)))
    }

    /**
     * The tag ('g', 's' or 'd') hidden in a form field name: GameID + S + k, the tag at
     * S[len(S)-1-k]. Null for a name that does not follow the scheme.
     */
    fun fieldTag(name: String, gameId: String): Char? {
        if (!name.startsWith(gameId) || name.length < gameId.length + 2) return null
        val rest = name.substring(gameId.length)
        val k = rest.last().digitToIntOrNull() ?: return null
        val s = rest.dropLast(1)
        val at = s.length - 1 - k
        return if (at in s.indices) s[at] else null
    }

    /** The login token as AuthUser decrypts it: key reverse(md5(GameID + idfa)), IV reverse(md5(GameKey))[10,26). */
    fun encryptToken(token: String, gameId: String, gameKey: String, idfa: String): String =
        encrypt(token, md5(gameId + idfa).reversed(), md5(gameKey).reversed().substring(10, 26))

    /** The BaseUrl meta-data as ShipperCaver decrypts it: key reverse(md5(GameID)), IV reverse(md5(GameKey))[12,28). */
    @JvmStatic
    fun encryptBaseUrl(url: String, gameId: String, gameKey: String): String =
        encrypt(url, md5(gameId).reversed(), md5(gameKey).reversed().substring(12, 28))
}
