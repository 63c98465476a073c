package com.sellalia.shipper.assister.funs.models

import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.annotations.SerializedName
import com.sellalia.shipper.assister.funs.particle.ApiCrypter
import com.sellalia.shipper.assister.funs.particle.MD5Util
import com.sellalia.shipper.assister.funs.shipper_caver.ShipperCaver

/**
 * 授权用户
 * @property tk String?
 * @property userid String?
 * @property user String?
 * @property notice String?
 * @property tips String?
 * @property vipIndex Int
 * @property mYz Int
 * @property yzTime String?
 * @property edition String?
 * @property version Int
 * @property force Int
 * @property download String?
 * @property auth Int
 * @property openPay Int
 * @property infoConfig InfoConfig?
 * @property lastLogInTime Long
 * @property isReg Int?
 * @property mLogInType String
 * @property mTokenPri String
 * @constructor
 */
data class AuthUser(
    //加密的令牌
    @SerializedName("token") val tk: String? = null,
    @SerializedName("uid") val userid: String? = null,
    @SerializedName("nick") var user: String? = null,
    //公告
    @SerializedName("notice") val notice: String? = null,
    //通知
    @SerializedName("tips") val tips: String? = null,
    @SerializedName("vip") val vipIndex: Int = 0,
    @SerializedName("yz") val mYz: Int = 0,
    @SerializedName("yztime") val yzTime: String? = null,
    //版本信息
    @SerializedName("edition") val edition: String? = null,
    @SerializedName("version") val version: Int = 0,
    @SerializedName("force") val force: Int = 0,
    @SerializedName("download") val download: String? = null,

    @SerializedName("auth") val auth: Int = 0,
    @SerializedName("openpay") val openPay: Int = 0,
    //备注信息
    @SerializedName("info") var infoConfig: InfoConfig? = null,
    //上次登陆时间 默认：0L
    @SerializedName("lastLogInTime") var lastLogInTime: Long = 0L,
    @SerializedName("isreg") var isReg: Int? = 0,
    @SerializedName("mLogInType") var mLogInType: String = "",
    @SerializedName("mTokenPri") private var mTokenPri: String = ""
) {

    /** 返回解密后的令牌，为空时先解密 */
    fun getToken(): String {
        // An empty result from decryption is not cached, so each later call decrypts again.
        return if (mTokenPri.isNotEmpty()) mTokenPri
        else run {
            refreshToken()
            mTokenPri
        }
    }

    /** 用游戏标识与设备号派生密钥，游戏密钥派生向量，解密令牌 */
    fun refreshToken() {
        // Key is the reversed MD5 of gameId plus device id, so a token decrypts only on the device
        // and game it was issued for.
        val key = StringBuilder(MD5Util.toMd5(ShipperCaver.getInstance().gameId + DeviceUtils.getUniqueDeviceId())).reverse().toString()
        val reversedGameKey = StringBuilder(MD5Util.toMd5(ShipperCaver.getInstance().gameKey)).reverse().toString()
        // Takes the 16 characters at positions 10 to 25 as the IV; throws if the reversed hash is
        // shorter than 26.
        val iv = reversedGameKey.substring(10, 26)
        mTokenPri = ApiCrypter.decrypt(tk, key, iv)
    }


    override fun equals(other: Any?): Boolean {
        if (other !is AuthUser) return false
        // Two users are equal when their userid strings match, so all users with a null userid
        // count as one.
        return this.toString() == other.toString()
    }

    override fun hashCode(): Int {
        return toString().hashCode()
    }


    override fun toString(): String {
        // A null userid becomes "null"; filter and equals rely on this string.
        return "${userid}"
    }

    val isRegister: Boolean
        get() = isReg == 1

    companion object {
        @JvmStatic
        fun filter(ls: List<AuthUser>): List<AuthUser> {
            val set = HashSet<String>()
            val list = ArrayList<AuthUser>()
            for (user in ls) {
                // Keeps the first user for each userid and preserves input order.
                if (set.add(user.toString())) list.add(user)
            }
            return list
        }

        @JvmStatic
        fun order(ls: List<AuthUser>): List<AuthUser> = filter(ls).sortedByDescending {
            it.lastLogInTime
        }
    }
}
