/*
 * Turns request parameters into a signed and encrypted payload. onEncrypt and normalCrypt each
 * build a sorted map of values and join those values into a signature string. They hash the Base64
 * of that string and serialise the map to JSON for toCrypt. The three outputs (game id, hash,
 * payload) are stored under keys from generateKey, which change on every call.
 */
package com.sellalia.shipper.assister.particle

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.MetaDataUtils
import com.blankj.utilcode.util.PhoneUtils
import com.google.gson.Gson
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.particle.ApiCrypter
import com.sellalia.shipper.assister.funs.particle.AppInfo
import com.sellalia.shipper.assister.funs.particle.DeviceUtil
import com.sellalia.shipper.assister.funs.particle.MD5Util
import com.sellalia.shipper.assister.funs.particle.VirginiaDecrypt
import com.sellalia.shipper.assister.operate.player_info.RoolfWrongdoer
import com.sellalia.shipper.assister.shipper.Shipper
import java.util.TreeMap

/**
 * GameVirginiaDecrypt
 */
class GameVirginiaDecrypt : VirginiaDecrypt() {
    // 游戏ID + 随机截取的字符片段(随机位置替换为tag) + 替换位置
    override fun generateKey(tag: String) = buildString {
        // Example: game id "100", shuffled chars "abcd" (count 4), index 1, tag "g". Reversed this
        // is "dcba"; slot 1 becomes "g", giving "dgba"; reversed back that is "abgd". The key is
        // "100abgd1".
        append(Shipper.getConfigurator().getGameId())
        // count is 2 to 8 and index is 0 to count-1. The tag replaces the character at
        // count-1-index of the shuffled slice.
        val count = (2..8).random()
        val index = (0 until count).random()
        append(
            getSource()
                .toList()
                .map { it.toString() }
                .shuffled()
                .subList(0, count)
                .joinToString("")
                .reversed()
                .toList()
                .map { it.toString() }
                .toMutableList()
                .apply { this[index] = tag }
                .joinToString("")
                .reversed()
        )
        append(index)
    }

    override fun onEncrypt(url: String, param: Map<String, Any?>): Map<String, Any?> {
        val gson = Gson()
        val tmpMap = mutableMapOf<String, Any?>()
        tmpMap.putAll(param)
        // num is 0 to 9. An even num sorts keys ascending and an odd num sorts them descending,
        // which changes the order the signature is built in.
        val num = (Math.random() * 10).toInt()

        val map = TreeMap<String, String>(
            Comparator { o1, o2 ->
                if (num % 2 == 0)
                    (o1 ?: "").compareTo((o2 ?: ""))
                else
                    (o2 ?: "").compareTo((o1 ?: ""))

            })
        map["rand"] = num.toString()
        map["aps"] = AppInfo.gameChannel(Shipper.getContext())
        map["device"] = DeviceUtil.getUUID(Shipper.getContext())
        map["idfa"] = DeviceUtils.getUniqueDeviceId()
        if (url == "/kkapprove" || url == "/kkauthenticate") {
            tmpMap["onlyident"] = DeviceUtils.getUniqueDeviceId()
        }
            map["game"] = Shipper.getConfigurator().getGameId() ?: ""
        map["isPhone"] = if (PhoneUtils.isPhone()) "1" else "0"
        map["imei"] = DeviceUtil.getUUID(Shipper.getContext())
        map["phoneModel"] = if (TextUtils.isEmpty(Build.BRAND)) "" else (Build.BRAND)
        map["model"] = if (TextUtils.isEmpty(Build.MODEL)) "" else (Build.MODEL)
        map["androidVersion"] = Build.VERSION.SDK_INT.toString()
        map["sdkVersion"] = AppInfo.gameVersion(Shipper.getContext())
        map["sdkPlatform"] = MetaDataUtils.getMetaDataInApp("mina_to_platform")

        map["key"] = Shipper.getConfigurator().getGameKey()
        map["action"] = url
        map["encrypt"] = "1"
        map["uid"] = ShipperSp.getUserid()
        map["token"] = ShipperSp.getToken()
        // Caller parameters come after the fixed fields, so they replace fields with the same
        // name. Role info replaces both of those, and time is set last. A null value becomes the
        // text "null".
        tmpMap.forEach {
            map[it.key] = it.value.toString()
        }
        RoolfWrongdoer.getInstance().roleInfo()
            .forEach {
                map[it.key] = it.value.toString()
            }
        map["time"] = "${System.currentTimeMillis() / 1000}"

        var sign = ""
        // The signature is the values joined in the map's sort order, with no separators.
        map.values.forEach { sign += it }

        // Newlines from Base64.DEFAULT are stripped before hashing so the hash covers one
        // continuous line.
        val data = Base64.encodeToString(sign.toByteArray(), Base64.DEFAULT).replace("\n", "")
        // action, key and game are part of the signature but are removed from the payload that is
        // sent.
        map.remove("action")
        map.remove("key")
        map.remove("game")
        val newData = toCrypt(gson.toJson(map))

        Log.d("GameVirginiaDecrypt", "onEncrypt: dataSign $newData")
        return LinkedHashMap<String, Any?>().apply {
            putAll(
                mapOf<String, Any?>(
                    generateKey("g") to Shipper.getConfigurator().getGameId(),
                    generateKey("s") to MD5Util.toMd5(data),
                    generateKey("d") to newData
                )
            )
        }
    }

    /**
     * Returns an empty string if the hash of the game id is 24 characters or shorter, or if
     * encryption throws. The third argument is characters 4 to 19 of that hash, which is 16
     * characters.
     */
    fun toCrypt(json: String): String {
        try {
            val mGameIdCry = MD5Util.toMd5(Shipper.getConfigurator().getGameId())
            Log.d("GameVirginiaDecrypt", "onEncrypt: mGameIdCry $mGameIdCry")
            if (mGameIdCry.length > 24) {
                return ApiCrypter.encrypt(
                    json,
                    MD5Util.toMd5(Shipper.getConfigurator().getGameKey()),
                    mGameIdCry.substring(4, 20)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    companion object{
        private const val TAG = "GameVirginiaDecrypt"
    }

    /**
     * Same signature steps as onEncrypt, but only rand, time and the caller's parameters are used.
     * The three-entry map is then passed through toCrypt a second time, so the d entry is
     * encrypted inside an encrypted whole.
     */
    fun normalCrypt(param: Map<String, Any?>): String {
        val gson = Gson()
        val tmpMap = mutableMapOf<String, Any?>()
        tmpMap.putAll(param)
        val num = (Math.random() * 10).toInt()

        val map = TreeMap<String, String>(
            Comparator { o1, o2 ->
                if (num % 2 == 0)
                    (o1 ?: "").compareTo((o2 ?: ""))
                else
                    (o2 ?: "").compareTo((o1 ?: ""))

            })
        map["rand"] = num.toString()
        map["time"] = "${System.currentTimeMillis() / 1000}"
        tmpMap.forEach {
            map[it.key] = it.value.toString()
        }

        var sign = ""
        map.values.forEach { sign += it }

        val data = Base64.encodeToString(sign.toByteArray(), Base64.DEFAULT).replace("\n", "")
        return toCrypt(
            gson.toJson(
                LinkedHashMap<String, String?>().apply {
                    this.putAll(
                        mapOf<String, String?>(
                            generateKey("g") to Shipper.getConfigurator().getGameId(),
                            generateKey("s") to MD5Util.toMd5(data),
                            generateKey("d") to toCrypt(gson.toJson(map))
                        )
                    )
                }
            )
        )
    }
}
