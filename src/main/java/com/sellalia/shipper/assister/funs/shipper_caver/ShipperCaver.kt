/*
 * Keeps SDK configuration in a process-wide singleton: chainable with/set calls store values in a
 * map keyed by ShipperCaverKey, and getters cast them back or fall back to resource defaults or
 * AppInfo values. configure() must run before network use. On its first call it caches game id,
 * key and the encrypted base URL, decrypts that URL with keys derived from their MD5 digests, and
 * marks the map ready. Each call then points Fuel's shared FuelManager at the base URL and adds
 * one more request and response logging interceptor.
 */
package com.sellalia.shipper.assister.funs.shipper_caver

import android.content.Context
import android.net.Uri
import android.util.ArrayMap
import android.webkit.URLUtil
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.models.MenuButtonReadSatuWrapper
import com.sellalia.shipper.assister.funs.models.PlayConsBean
import com.sellalia.shipper.assister.funs.models.PlayConsHolder
import com.sellalia.shipper.assister.funs.models.ShipperPlayApi
import com.sellalia.shipper.assister.funs.particle.ApiCrypter
import com.sellalia.shipper.assister.funs.particle.AppInfo
import com.sellalia.shipper.assister.funs.particle.MD5Util
import com.sellalia.shipper.assister.funs.particle.Store
import com.sellalia.shipper.assister.funs.particle.VirginiaDecrypt
import com.sellalia.shipper.assister.funs.particle.context.MinaToContext
import okhttp3.Interceptor
import java.net.URL
import java.util.Locale

class ShipperCaver private constructor() {

    private var mDecrypt: VirginiaDecrypt? = null
    private var mValidate: UserTokenValidate? = null

    /**
     * When set, encryptParams delegates to this instead of creating a PlayParamsEncryptImp.
     */
    private var mGameDecrypt: GameParamsEncrypt? = null

    /**
     * Values are untyped, and each getter casts to its expected type, so a wrong type under a key
     * fails with ClassCastException only when it is read; a null value makes the getter use its
     * fallback.
     */
    private val mConfigs = ArrayMap<Any, Any?>()
    /**
     * The ApiInterceptor map entry refers to this same list, so interceptors added later also
     * appear through getInterceptors.
     */
    private val apiInterceptors = ArrayList<Interceptor>()

    companion object {
        @JvmStatic
        fun getInstance(): ShipperCaver = Holder.instance

        val instance: ShipperCaver
            @JvmName("instance") get() = Holder.instance
    }

    // Property forms of the getters below, for the Kotlin callers that read them as properties.
    val gameId: String @JvmName("gameId") get() = getGameId()
    val gameKey: String @JvmName("gameKey") get() = getGameKey()
    val gameApiUrl: ShipperPlayApi? @JvmName("gameApiUrl") get() = getGameApiUrl()
    val gameBackground: PlayConsBean? @JvmName("gameBackground") get() = getGameBackground()
    val gameReadSatu: MenuButtonReadSatuWrapper? @JvmName("gameReadSatu") get() = getGameReadSatu()
    val requestWaitingMsgId: Int @JvmName("requestWaitingMsgId") get() = getRequestWaitingMsgId()
    val userTokenValidate: UserTokenValidate? @JvmName("userTokenValidate") get() = getUserTokenValidate()

    /**
     * The instance is created on first access, through JVM class initialisation of this holder.
     */
    private object Holder {
        val instance: ShipperCaver = ShipperCaver()
    }

    fun withLoadingLayoutId(layoutId: Int): ShipperCaver {
        mConfigs[ShipperCaverKey.GameLoadingLayout] = layoutId
        return this
    }

    /**
     * Falls back to R.layout.shipper_load_view until withLoadingLayoutId is called.
     */
    fun getLoadingLayoutId(): Int {
        return mConfigs[ShipperCaverKey.GameLoadingLayout]?.let {
            it as Int
        } ?: R.layout.shipper_load_view
    }


    fun withRequestWaitingMsgId(mRequestWaitingMsgId: Int): ShipperCaver {
        this.mConfigs[ShipperCaverKey.GameRequestWaiting] = mRequestWaitingMsgId
        return this
    }

    fun getRequestWaitingMsgId(): Int {
        return mConfigs[ShipperCaverKey.GameRequestWaiting]?.let {
            it as Int
        } ?: R.string.g_base_state_layout_no_data
    }

    fun getGameReadSatu(): MenuButtonReadSatuWrapper? {
        return mConfigs[ShipperCaverKey.GameMsgRead]?.let {
            it as MenuButtonReadSatuWrapper
        }
    }

    /**
     * Passing null stores null, so getGameReadSatu then returns null.
     */
    fun withGameMsgRead(mWrapper: MenuButtonReadSatuWrapper?): ShipperCaver {
        this.mConfigs[ShipperCaverKey.GameMsgRead] = mWrapper
        return this
    }

    /**
     * 支持平台验证
     */
    fun getUserTokenValidate(): UserTokenValidate? {
        return mValidate
    }

    /**
     * 支持平台验证
     */
    fun setUserTokenValidate(mValidate: UserTokenValidate?): ShipperCaver {
        this.mValidate = mValidate
        return this
    }

    /**
     * This overload and the next differ only by parameter type, so a bare null argument does not
     * compile as ambiguous; the value stored here goes in mDecrypt, not mGameDecrypt.
     */
    fun setGameParamDecrypt(mDecrypt: VirginiaDecrypt?): ShipperCaver {
        this.mDecrypt = mDecrypt
        return this
    }

    fun setGameParamDecrypt(mDecrypt: GameParamsEncrypt?): ShipperCaver {
        this.mGameDecrypt = mDecrypt
        return this
    }

    fun withGameLocal(mLocal: Locale): ShipperCaver {
        this.mConfigs[ShipperCaverKey.GameLocal] = mLocal
        return this
    }

    /**
     * Uses the device default locale when no locale was set.
     */
    fun getLocale(): Locale = mConfigs[ShipperCaverKey.GameLocal]?.let {
        it as Locale
    } ?: Locale.getDefault()

    /**
     * 添加自己的API 拦截器
     */
    fun withInterceptor(interceptor: Interceptor): ShipperCaver {
        // Interceptors accumulate and are never removed; adding the same instance twice keeps both
        // entries.
        apiInterceptors.add(interceptor)
        this.mConfigs[ShipperCaverKey.ApiInterceptor] = apiInterceptors
        return this
    }

    /**
     * 添加自己的API 拦截器
     */
    fun withInterceptors(vararg interceptors: Interceptor): ShipperCaver {
        interceptors.forEach {
            apiInterceptors.add(it)
        }
        this.mConfigs[ShipperCaverKey.ApiInterceptor] = apiInterceptors
        return this
    }

    /**
     * Empty until withInterceptor or withInterceptors has been called.
     */
    private fun getInterceptors(): List<Interceptor> = mConfigs[ShipperCaverKey.ApiInterceptor]?.let {
        @Suppress("UNCHECKED_CAST")
        it as List<Interceptor>
    } ?: emptyList()

    /**
     * 设置C端背景图片
     */
    fun withGameBackground(mGameBackground: PlayConsBean?): ShipperCaver {
        // The bean is also handed to the PlayConsHolder singleton, so both places hold the same
        // value.
        PlayConsHolder.getInstance().setConfig(mGameBackground)
        this.mConfigs[ShipperCaverKey.GameBackground] = mGameBackground
        return this
    }

    fun getGameBackground(): PlayConsBean? {
        return mConfigs[ShipperCaverKey.GameBackground]?.let {
            mConfigs[ShipperCaverKey.GameBackground] as PlayConsBean
        }
    }

    /**
     * 设置Api请求地址
     */
    fun withGameApiUrl(mGameApiUrl: ShipperPlayApi?): ShipperCaver {
        this.mConfigs[ShipperCaverKey.GameApiUrl] = mGameApiUrl
        return this
    }

    fun getGameApiUrl(): ShipperPlayApi? {
        return mConfigs[ShipperCaverKey.GameApiUrl]?.let {
            mConfigs[ShipperCaverKey.GameApiUrl] as ShipperPlayApi
        }
    }

    private fun withGameId(gameId: String): ShipperCaver {
        this.mConfigs[ShipperCaverKey.GameId] = gameId
        return this
    }

    private fun withGameKey(gameKey: String): ShipperCaver {
        this.mConfigs[ShipperCaverKey.GameKey] = gameKey
        return this
    }

    /**
     * Before configure caches the id, each call reads it again from AppInfo with the MinaToContext
     * context; getGameKey and getBaseUrlCrypt follow the same pattern.
     */
    fun getGameId(): String {
        return (mConfigs[ShipperCaverKey.GameId] as String?)
            ?: AppInfo.gameId(MinaToContext.getContext())
    }

    fun getGameKey(): String {
        return (mConfigs[ShipperCaverKey.GameKey] as String?)
            ?: AppInfo.gameKey(MinaToContext.getContext())
    }

    private fun getBaseUrlCrypt(): String {
        return (mConfigs[ShipperCaverKey.GameBaseUrlCrypt] as String?) ?: AppInfo.baseUrlCrypt(
            MinaToContext.getContext()
        )
    }

    private fun withGameBaseUrlCrypt(gameBaseUrl: String): ShipperCaver {
        mConfigs[ShipperCaverKey.GameBaseUrlCrypt] = gameBaseUrl
        return this
    }

    private fun withGameBaseUrl(mBaseUrl: String): ShipperCaver {
        mConfigs[ShipperCaverKey.GameBaseUrl] = mBaseUrl
        return this
    }

    /**
     * 用游戏 ID 与游戏 Key 的 MD5 派生密钥解密基础地址
     */
    private fun getBaseUrl(urlCrypt: String): String {
        val gameId = this.getGameId()
        val md5GameId = MD5Util.toMd5(gameId)
        // The reversed MD5 of the game id is the first decryption key argument.
        val reverMd5GameId = StringBuilder(md5GameId).reverse().toString()
        val gameKey = this.getGameKey()
        val md5tKey = MD5Util.toMd5(gameKey)
        val reverMd5Key = StringBuilder(md5tKey).reverse().toString()
        // Takes 16 characters, indices 12 to 27, of the reversed key digest; a digest shorter than
        // 28 characters makes substring throw StringIndexOutOfBoundsException.
        val subKey = reverMd5Key.substring(12, 28)
        return ApiCrypter.decrypt(urlCrypt, reverMd5GameId, subKey)
    }

    /**
     * Asks the package manager whether the package named by AppInfo.boxPackageName is installed.
     */
    fun getCheckBoxAppInstalled(context: Context): Boolean {
        return AppUtils.isAppInstalled(AppInfo.boxPackageName(context))
    }

    /**
     * Prefers the URL cached by onDefaultConfigure; otherwise onBaseUrl decrypts AppInfo's value
     * directly, bypassing any cached GameBaseUrlCrypt.
     */
    private fun getBaseUrl() = (mConfigs[ShipperCaverKey.GameBaseUrl] as String?) ?: onBaseUrl()

    private fun onBaseUrl(): String =
        getBaseUrl(AppInfo.baseUrlCrypt(MinaToContext.getContext()))

    private fun onUrlFragment(url: URL): String {
        val segments: List<String> = Uri.parse(url.toString()).pathSegments
        return segments[segments.size - 1]
    }

    /**
     * 加密参数
     */
    private fun encryptParams(
        url: String, parameters: List<Pair<String, Any?>>
    ): List<Pair<String, Any?>> {
        // A fresh PlayParamsEncryptImp is created on each call when no encrypter is set.
        return mGameDecrypt?.onParamsEncrypt(url, parameters)
            ?: PlayParamsEncryptImp().onParamsEncrypt(url, parameters)
    }

    private inline fun <reified T> getConfiguration(key: Any): T? {
        mConfigs[key] ?: return null
        return mConfigs[key] as T?
    }

    fun firstLaunched(isFirstLaunched: Boolean) {
        // Persisted through Store, so the flag survives restarts, unlike the in-memory map.
        Store.getInstance()
            .setAppFlag("isFirstLaunched", isFirstLaunched);
    }

    fun isFirstLaunched(): Boolean {
        // Reads true when the flag has never been stored.
        return Store.getInstance()
            .getAppFlag("isFirstLaunched", true);
    }

    /**
     * 首次启动自动刷新过期的Token
     */
    fun withInitReFreshToken(mInitReFreshToken: Boolean): ShipperCaver {
        mConfigs[ShipperCaverKey.InitReFreshToken] = mInitReFreshToken
        return this
    }

    /**
     * 平台是否刷新token结束
     */
    fun withReFreshTokenOver(mReFreshTokenOver: Boolean): ShipperCaver {
        mConfigs[ShipperCaverKey.ReFreshTokenOver] = mReFreshTokenOver
        return this
    }

    /**
     * False until withReFreshTokenOver(true) is called.
     */
    fun isReFreshTokenOver(): Boolean = mConfigs[ShipperCaverKey.ReFreshTokenOver] as Boolean? ?: false

    /**
     * 相对地址在 Api 地址以 http 开头时拼接到 Api 地址之后
     */
    fun urlWrapper(url: String?): String {
        val httpUrl = URLUtil.isHttpUrl(url)
        val httpsUrl = URLUtil.isHttpsUrl(url)
        val apiFromReader: ShipperPlayApi? = getGameApiUrl()
        if (!httpUrl && !httpsUrl) {
            apiFromReader?.onUrl()?.let {
                if (it.startsWith("http")) {
                    return apiFromReader.url + url
                }
            }
        }
        // A null url comes back as the text "null", because toString is called on a nullable
        // value.
        return url.toString()
    }

    private fun checkConfiguration() {
        val isReady = mConfigs[ShipperCaverKey.CONFIG_READY] as Boolean? ?: false
        if (!isReady) throw RuntimeException("Configuration is not ready,call configure")
    }

    /**
     * The id and key are cached first because getBaseUrl(baseUrlCrypt) reads them to derive the
     * decryption keys.
     */
    private fun onDefaultConfigure() {
        withGameId(getGameId())
        withGameKey(getGameKey())

        val baseUrlCrypt = getBaseUrlCrypt()
        withGameBaseUrlCrypt(baseUrlCrypt)
        withGameBaseUrl(getBaseUrl(baseUrlCrypt))
    }

    fun isReady(): Boolean = mConfigs[ShipperCaverKey.CONFIG_READY] as Boolean? ?: false

    fun configure() {
        // Resolution runs only once per process; later calls skip it but still run the Fuel setup
        // below.
        if (!isReady()) {
            onDefaultConfigure()
            mConfigs[ShipperCaverKey.CONFIG_READY] = true
        }
        val fuelManager: FuelManager = FuelManager.instance
        // Relative Fuel request paths resolve against this decrypted base URL.
        fuelManager.basePath = getBaseUrl()
        fuelManager.addRequestInterceptor {
            LogRequestGameInter { request: Request ->
                val play: ShipperPlayApi? = getGameApiUrl()
                // The Location header carries the API's onUrl() when a ShipperPlayApi is set, else
                // the base URL.
                val reqUrl = play?.let { it.onUrl() } ?: getBaseUrl()
                request.header("Location", reqUrl)
                request.allowRedirects(true)
                LogUtils.dTag("ShipperCaver", "Request " + request)
                request
            }
        }
        fuelManager.addResponseInterceptor {
            // Only logs status and URL, and passes the response on unchanged.
            PlayResponseInter { _: Request, response: Response ->
                LogUtils.dTag("ShipperCaver", "Response " + response.statusCode + " " + response.url)
                response
            }
        }
    }
}
