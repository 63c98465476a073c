/*
 * Turns a request's parameters into an encrypted POST body. onGameEncrypt merges the caller's
 * pairs with device, channel, session and role fields in a TreeMap. It signs the concatenated
 * values with Base64 plus MD5 and encrypts the map's JSON with keys derived from the game id and
 * game key. It returns three pairs whose names come from generateKey. doPost sends these through
 * Fuel, and onGameEncryptStr renders them as a query string.
 */
package com.sellalia.shipper.assister.particle

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.MetaDataUtils
import com.blankj.utilcode.util.PhoneUtils
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.httpPost
import com.google.gson.Gson
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.particle.ApiCrypter
import com.sellalia.shipper.assister.funs.particle.AppInfo
import com.sellalia.shipper.assister.funs.particle.DeviceUtil
import com.sellalia.shipper.assister.funs.particle.MD5Util
import com.sellalia.shipper.assister.funs.shipper_caver.ShipperCaver
import com.sellalia.shipper.assister.operate.player_info.RoolfWrongdoer
import com.sellalia.shipper.assister.shipper.Shipper
import java.util.TreeMap

private const val source = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

fun String.doPost(ls: List<Pair<String, Any?>> = emptyList()): Request {
    return httpPost(ls.onGameEncrypt(this))
}

/**
 * JvmName keeps this function from clashing on the JVM with the String.doPost extension, which
 * compiles to the same static signature.
 */
@JvmName("doPostTo")
fun doPost(method: String, params: List<Pair<String, Any?>> = emptyList()): Request = method.doPost(params)

// Builds a key of the game id, random characters with the tag hidden at a random position, and that position
private fun generateKey(tag: String): String {
    var key = ""
    key += ShipperCaver.instance.gameId
    val size = (2..8).random()
    val split = source.map { it.toString() }.shuffled().subList(0, size).joinToString("")
    val index = (0 until size).random()
    // Example: size 4 gives split "aBc9", which reversed is "9cBa". Index 1 turns that into
    // "9gBa", and reversing back gives "aBg9". The tag therefore sits size-1-index characters from
    // the start, and the index 1 is appended after it.
    key += split.reversed().map { it.toString() }.toMutableList().apply { set(index, tag) }
        .joinToString("").reversed()
    key += index
    return key
}

fun String.onGameEncrypt(ls: List<Pair<String, Any?>> = emptyList()): List<Pair<String, Any?>> {
    return ls.onGameEncrypt(this)
}

fun List<Pair<String, Any?>>.onGameEncrypt(url: String): List<Pair<String, Any?>> {
    // Null values become empty strings, and if a name repeats, the last pair wins.
    val params = this.associate { it.first to (it.second ?: "") }.toMutableMap()
    val num = (Math.random() * 10).toInt()
    // Keys are sorted ascending or descending depending on the parity of the random value
    val map = TreeMap<String, String> { first, second ->
        if (num % 2 == 0) first.compareTo(second) else second.compareTo(first)
    }

    var mEncryptedData: Any? = ""

    if (Shipper.userEvent().isLogOut) {
        map["idfaOnly"] = DeviceUtil.getUUID(Shipper.context)
        map["is_tourist"] = "1"
    }

    // num runs from 0 to 9 and is also sent here as rand.
    map["rand"] = num.toString()
    map["aps"] = AppInfo.gameChannel(Shipper.context)
    map["device"] = DeviceUtil.getUUID(Shipper.context)
    map["idfa"] = DeviceUtils.getUniqueDeviceId()
    if (url == "/kkapprove" || url == "/kkauthenticate") {
        params["onlyident"] = DeviceUtils.getUniqueDeviceId()
    }

    map["game"] = Shipper.configurator.gameId ?: ""

    map["isPhone"] = if (PhoneUtils.isPhone()) "1" else "0"
    map["imei"] = DeviceUtil.getUUID(Shipper.context)
    map["phoneModel"] = if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND
    map["model"] =
        if (TextUtils.isEmpty(Build.MODEL)) String() else Build.MODEL
    map["androidVersion"] = Build.VERSION.SDK_INT.toString()
    map["sdkVersion"] = AppInfo.gameVersion(Shipper.context)
    map["sdkPlatform"] = MetaDataUtils.getMetaDataInApp("mina_to_platform")

    map["key"] = Shipper.configurator.gameKey
    map["action"] = url
    map["encrypt"] = "1"

    map["uid"] = ShipperSp.getUserid()
    map["token"] = ShipperSp.getToken()

    // Caller params overwrite built-in fields of the same name, and the role info below overwrites
    // both. time is set last, so neither can override it.
    params.forEach { (key, value) ->
        map[key] = value.toString()
    }

    RoolfWrongdoer.getInstance().roleInfo().forEach { param ->
        map[param.key] = param.value.toString()
    }

    map["time"] = (System.currentTimeMillis() / 1000).toString()

    val sb = StringBuilder()
    // Values are joined without separators in the comparator's order, so the parity of num changes
    // the signed string.
    for (value in map.values) {
        sb.append(value)
    }

    // Base64.DEFAULT wraps its output with newlines, which are removed here so the string is one
    // line before hashing.
    val base64en = Base64.encodeToString(sb.toString().toByteArray(), Base64.DEFAULT).replace("\n", "")
    // action, key and game are covered by the signature but left out of the encrypted JSON.
    map.remove("action")
    map.remove("key")
    map.remove("game")
    val dataJson = Gson().toJson(map)

    try {
        val mGameIdCry = MD5Util.toMd5(Shipper.configurator.gameId)
        LogUtils.dTag("onGameEncrypt", "mGameIdCry: " + mGameIdCry)
        // The IV is the 16 characters at indices 4 to 19 of the game id digest. If this check
        // fails or encryption throws, the d value stays an empty string.
        if (mGameIdCry.length > 24) {
            val mKey = MD5Util.toMd5(Shipper.configurator.gameKey)
            val mIV = mGameIdCry.substring(4, 20)
            mEncryptedData = ApiCrypter.encrypt(dataJson, mKey, mIV)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    Log.d("toJson", "dataSign $mEncryptedData")
    // Each field name is regenerated on every call. g carries the game id, s the MD5 of the Base64
    // signature string, and d the ciphertext.
    val encryptedParams = listOf(
        Pair(generateKey("g"), ShipperCaver.instance.gameId),
        Pair(generateKey("s"), MD5Util.toMd5(base64en)),
        Pair(generateKey("d"), mEncryptedData)
    )
    LogUtils.dTag("onGameEncrypt", "encryptedParams: ${encryptedParams.toString()}")
    return encryptedParams
}

/**
 * This always yields three name=value pairs joined by &, written as-is with no URL encoding.
 */
fun List<Pair<String, Any?>>.onGameEncryptStr(url: String): String {
    val sb = StringBuilder()
    val list = onGameEncrypt(url)
    for ((key, value) in list.withIndex()) {
        sb.append(value.first).append("=").append(value.second)
        if (key < list.size - 1)
            sb.append("&")
    }
    return sb.toString()
}
