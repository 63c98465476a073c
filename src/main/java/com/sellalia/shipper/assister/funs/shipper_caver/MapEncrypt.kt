/*
 * Builds the encrypted parameter set for a request. onEncrypt merges the caller's non-null
 * parameters with device, game and session fields in a TreeMap whose sort direction depends on a
 * random digit. It signs the concatenated values with the MD5 of their Base64 form, then encrypts
 * the rest of the map as JSON through ApiCrypter, using keys derived from gameId and gameKey. It
 * returns three pairs named by generateKey, and onEncryptStr joins them into a query string.
 */
package com.sellalia.shipper.assister.funs.shipper_caver

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils
import com.google.gson.Gson
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.particle.ApiCrypter
import com.sellalia.shipper.assister.funs.particle.AppInfo
import com.sellalia.shipper.assister.funs.particle.DeviceUtil
import com.sellalia.shipper.assister.funs.particle.MD5Util
import com.sellalia.shipper.assister.funs.particle.context.MinaToContext
import java.util.TreeMap

private const val source = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

// Game id, then random chars from source with the tag at a random position, then that position
private fun generateKey(tag: String): String {
    val stringBuilder = StringBuilder(ShipperCaver.instance.gameId)
    val length = (2..8).random()
    val mixStr = source.map { it.toString() }.shuffled().subList(0, length).joinToString("")
    val index = (0 until length).random()

    // Example: with length 3, mixStr "xYz" and index 1, reversing gives [z,Y,x], setting [1] gives
    // [z,g,x], and reversing back gives "xgz", so the result is gameId + "xgz" + "1". The appended
    // digit counts the tag's position from the right. Because length is at most 8, it is always a
    // single digit.
    return stringBuilder.append(
        mixStr
            .reversed()
            .map { it.toString() }
            .toMutableList()
            .also {
                it[index] = tag
            }
            .joinToString("")
            .reversed()
    )
        .append(index)
        .toString()
}

fun List<Pair<String, Any?>>.onEncrypt(url: String): List<Pair<String, Any?>> {
    val gson = Gson()
    // Null values are dropped here, so they never reach the signature or the JSON. A later
    // duplicate key overwrites an earlier one.
    val data: MutableMap<String, Any> = this.filter { it.second != null }
        .map { it.first to (it.second ?: "") }
        .fold(mutableMapOf()) { map, pair ->
            map[pair.first] = pair.second
            return@fold map
        }

    // The value is in the range 0 to 9. It is also stored as "rand", so it is part of both the
    // signed values and the encrypted JSON.
    val random = (Math.random() * 10).toInt()

    // Keys are sorted ascending or descending depending on the parity of rand
    val comparator =
        java.util.Comparator<String> { a, b ->
            if (random % 2 == 0) {
                (a ?: "").compareTo(b ?: "")
            } else {
                (b ?: "").compareTo(a ?: "")
            }
        }
    val tree = TreeMap<String, String?>(comparator)

    tree["rand"] = random.toString()
    tree["aps"] = ShipperCaver.instance.gameId
    tree["device"] = DeviceUtil.getUUID(MinaToContext.getContext())
    tree["idfa"] = DeviceUtils.getUniqueDeviceId()
    // onlyident is added only for these two actions. It goes into data, so it is copied into tree
    // with the caller's parameters below.
    if (TextUtils.equals(url, "/kkapprove") || TextUtils.equals(url, "/kkauthenticate")) {
        data["onlyident"] = DeviceUtils.getUniqueDeviceId()
    }

    // These fixed fields overwrite any earlier entries with the same key.
    tree.putAll(
        mutableListOf(
            Pair("game", ShipperCaver.instance.gameId ?: ""),
            Pair("isPhone", if(PhoneUtils.isPhone()) "1" else "0"),
            Pair("imei", DeviceUtil.getUUID(MinaToContext.getContext())),
            Pair("phoneModel", if(TextUtils.isEmpty(Build.BRAND)) ""  else Build.BRAND),
            Pair("model", if(TextUtils.isEmpty(Build.MODEL)) ""  else Build.MODEL),
            Pair("androidVersion", Build.VERSION.SDK_INT.toString()),
            Pair(
                "sdkVersion",
                AppInfo.gameVersion(MinaToContext.getContext())
            ),
            Pair("key", ShipperCaver.instance.gameKey),
            Pair("action", url),
            Pair("encrypt", "1"),
            Pair("uid", ShipperSp.getUserid()),
            Pair("token", ShipperSp.getToken()),
        ).fold(tree) { r, it ->
            r[it.first] = it.second
            return@fold r
        }
    )


    // Caller parameters are written after the fixed fields, so a caller key such as uid or token
    // replaces the built-in value.
    data.forEach {
        tree[it.key] = it.value.toString()
    }
    // time is written last, so it always wins over a caller-supplied "time".
    tree["time"] = (System.currentTimeMillis() / 1000).toString()

    // sign = MD5 of the Base64 of all values joined in key order
    val build = StringBuilder()

    // Values are joined with no separator in the comparator's order, so the same data signs
    // differently for even and odd rand.
    tree.forEach {
        build.append(it.value)
    }
    val toByteArray = build.toString().toByteArray(Charsets.UTF_8)
    val base64Str =
        Base64.encodeToString(toByteArray, Base64.DEFAULT).replace("\n", "")
    // action, key and game count toward the signature but are removed before serializing, so they
    // never appear inside the encrypted data.
    tree.remove("action")
    tree.remove("key")
    tree.remove("game")

    val json = gson.toJson(tree)

    var dataSign = ""
    var dataValueStr = ""
    try {
        val gameIdMD5 = MD5Util.toMd5(ShipperCaver.instance.gameId)
        // en is characters 5 to 23 of the gameId hash. If the hash is too short or encryption
        // throws, dataValueStr stays empty and the data pair is sent empty.
        if (gameIdMD5.length > 24) {
            val en = gameIdMD5.substring(5, 24)
            val key = MD5Util.toMd5(ShipperCaver.instance.gameKey)
            dataSign = ApiCrypter.encrypt(
                json,
                key,
                en
            )
            dataValueStr = dataSign
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    Log.d("toJson", "dataSign $dataSign")

    // Each generateKey call draws fresh random characters, so the three parameter names differ on
    // every request.
    return listOf(
        Pair(generateKey("g"), ShipperCaver.instance.gameId),//game
        Pair(generateKey("s"), MD5Util.toMd5(base64Str)), //sign
        Pair(generateKey("d"), dataValueStr),//encrypted data
    )
}

/**
 * Pairs are joined as name=value with & between them. Values are appended as they are, with no URL
 * encoding.
 */
fun List<Pair<String, Any?>>.onEncryptStr(url: String): String {
    return StringBuilder().apply {
        val list = this@onEncryptStr.onEncrypt(url)
        list.forEachIndexed { index, it ->
            append("${it.first}=${it.second}")
            if (index < list.size - 1) this.append("&")
        }
    }.toString()
}
