/*
 * Runs the SDK's one-time startup and holds the screen-fitting rules for the host game. init
 * configures, in order, toast styling, AutoSize and utilities, storage, login, ads, emoji and page
 * hooks, then the network configurator with interceptors and locale, then crash reporting. The
 * size helpers treat the longer side as width and the shorter as height, both for the real screen
 * and for the design size in resources, so scaling is always computed as landscape. onReSize
 * pushes these values into AutoSizeConfig again whenever it adapts or the configuration changes.
 * The remaining methods hand out the role, payment, update and login singletons.
 */
package com.sellalia.shipper.assister.shipper

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.example.litepal.withKotlin.LitePal
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.flyer.hand.WindowBabysitters
import com.sellalia.shipper.assister.funs.assem.toasty.Toasty
import com.sellalia.shipper.assister.funs.particle.context.MinaToContext
import com.sellalia.shipper.assister.funs.shipper_caver.ShipperCaver
import com.sellalia.shipper.assister.operate.be_updata.VerReqProxy
import com.sellalia.shipper.assister.operate.player_info.RoolfWrongdoer
import com.sellalia.shipper.assister.operate.player_login.motive.PlayerLoginProxy
import com.sellalia.shipper.assister.operate.shop.motive.MarketWrongdoer
import com.sellalia.shipper.assister.page_cycle.PageListen
import com.sellalia.shipper.assister.particle.GameVirginiaDecrypt
import com.sellalia.shipper.assister.particle.ads.AJLibInit
import com.sellalia.shipper.assister.particle.crash.KKCrashUtils
import com.sellalia.shipper.assister.third_login.SevenPlayTwitterManager
import com.sellalia.shipper.assister.watchdog.api_watch.HttpsInter
import com.sellalia.shipper.assister.watchdog.api_watch.TokenValidate
import com.tencent.mmkv.MMKV
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.DefaultAutoAdaptStrategy
import me.jessyan.autosize.onAdaptListener
import okhttp3.logging.HttpLoggingInterceptor
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

object Shipper {
    private var isInit = false

    @JvmStatic
    fun getConfigurator() = ShipperCaver.instance

    @JvmStatic
    fun getContext(): Application = MinaToContext.getContext()

    // Property forms of the two getters above, for the Kotlin callers that read them as properties.
    val configurator: ShipperCaver @JvmName("configurator") get() = getConfigurator()
    val context: Application @JvmName("context") get() = getContext()

    /**
     * 初始化
     */
    @JvmStatic
    fun init() {
        // The flag is set before any setup step, so any later init call does nothing, even one
        // made after an earlier attempt stopped partway.
        if (isInit) {
            return
        }
        isInit = true
        Toasty.Config.getInstance()
            .tintIcon(false)
            .allowQueue(true)
            .setRTL(true)
            .setInfoTextColor(R.color.shipper_white)
            .setInfoBgtColor(R.color.shipper_cs_line)
            .apply()
        AutoSize.initCompatMultiProcess(getContext())
        AutoSize.checkAndInit(getContext())
        Utils.init(getContext())
       // Scaling is width-based, and the width fed in is always the longer side: a 1080×1920
       // portrait screen gives width 1920 and height 1080, the same as landscape.
       AutoSizeConfig.getInstance()
            .setCustomFragment(true)
            .setAutoAdaptStrategy(DefaultAutoAdaptStrategy())
            .setExcludeFontScale(true)
            .setBaseOnWidth(true)
            .setScreenHeight(onScreenHeight())
            .setScreenWidth(onScreenWidth())
            .setDesignWidthInDp(onDesignWidth())
            .setDesignHeightInDp(onDesignHeight())
            .setOnAdaptListener(object : onAdaptListener {
                // Sizes are refreshed before every adaptation, because the values set in init were
                // read only once.
                override fun onAdaptBefore(target: Any?, activity: Activity?) {
                    onReSize()
                }

                override fun onAdaptAfter(target: Any?, activity: Activity?) {
                }

                override fun onConfigurationChanged(newConfig: Configuration?) {
                    // Clears AutoSize's vertical flag to match the long-side-as-width sizes that
                    // onReSize then applies.
                    AutoSizeConfig.getInstance().setVertical(false)
                    onReSize()
                }
            })
            .unitsManager.setSupportDP(true).setSupportSP(true)
        MMKV.initialize(getContext())
        LitePal.initialize()
        // 七玩推特
        SevenPlayTwitterManager.getInstance().twitterInit()
        // 激励广告初始化
        AJLibInit.getInstance().onInit()
        EmojiManager.install(GoogleEmojiProvider())
        PageListen.get().initialize()
        // 使用 ShipperCaver 来配置应用
        val loggingInterceptor = HttpLoggingInterceptor()
        // BODY level logs headers and full bodies of every request sent through the configured
        // client, so only a debuggable game gets it; a release build logs nothing.
        loggingInterceptor.level =
            if (AppUtils.isAppDebug()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // The chained calls fill the ShipperCaver instance that getConfigurator returns, the same
        // one whose gameId RxTimer reads, and configure() is called after all of them.
        getConfigurator() //
            .withInterceptors(HttpsInter(), loggingInterceptor)
            .withLoadingLayoutId(R.layout.shipper_july_loader_layout)
            .withRequestWaitingMsgId(R.string.shipper_july_state_layout_no_data)
            .withGameLocal(local())
            .setUserTokenValidate(TokenValidate())
            .setGameParamDecrypt(GameVirginiaDecrypt())
            .configure()

        KKCrashUtils.instance.init(getContext())
        ActivityUtils.getTopActivity()
        initImageLoader()
    }

    private fun initImageLoader() {
    }

    /**
     * 多语言配置
     */
    @JvmStatic
    fun local(): Locale {
        // This locale is fixed rather than read from the device, and init hands it to the
        // configurator through withGameLocal.
        return Locale("vi","vn")
    }

    /**
     * 角色相关事件
     */
    @JvmStatic
    fun onGameRole() = RoolfWrongdoer.getInstance()

    /**
     * 支付相关事件
     */
    @JvmStatic
    fun onPaying() = MarketWrongdoer.getInstance()

    /**
     * 适配
     */
    private fun onReSize() {
        // Reads the same long/short mapping that init uses, so a resize never swaps width and
        // height.
        val height = onScreenHeight()
        val width = onScreenWidth()
        val designHeight = onDesignHeight()
        val designWidth = onDesignWidth()
        AutoSizeConfig.getInstance().setScreenWidth(width).setScreenHeight(height)
        AutoSizeConfig.getInstance().setDesignWidthInDp(designWidth)
            .setDesignHeightInDp(designHeight)
        AutoSizeConfig.getInstance().setBaseOnWidth(true)
        // restart is called only after the sizes and the base-on-width setting have all been set.
        AutoSizeConfig.getInstance().restart()
    }

    /**
     * 屏幕尺寸
     */
    @JvmStatic
    fun onScreenHeight(): Int {
        // This is the shorter screen side: a 1920×1080 or 1080×1920 report both give 1080.
        return Math.min(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth())
    }

    @JvmStatic
    fun onScreenWidth(): Int {
        // This is the longer screen side, matching setBaseOnWidth(true).
        return Math.max(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth())
    }

    // 尺寸
    fun onDesignHeight(): Int {
        // The design height is the smaller of the two resource integers, so the resource values
        // may be declared in either orientation: 1080 and 1920 give 1080 here and 1920 in
        // onDesignWidth.
        return min(
            getContext().resources.getInteger(R.integer.shipper_screen_height),
            getContext().resources.getInteger(R.integer.shipper_screen_width)
        )
    }

    fun onDesignWidth(): Int {
        return max(
            getContext().resources.getInteger(R.integer.shipper_screen_height),
            getContext().resources.getInteger(R.integer.shipper_screen_width)
        )
    }

    @JvmStatic
    fun updateEvent() = VerReqProxy.getInstance()

    @JvmStatic
    fun userEvent() = PlayerLoginProxy.instance

    @JvmStatic
    fun addProductConfig(vararg productIds: String) {
    }

    /**
     * Forwards to the floating-window helper with the caller's activity and argument unchanged.
     */
    fun floatClick(mActivity: Activity, arg: String) {
        WindowBabysitters.getInstance().floatClick(mActivity, arg)
    }
}
