/*
 * Registers, once per process, a lifecycle callback on the application context that runs for every
 * activity of the app. On create, it forces landscape, sets up TenderHelper and requests the game
 * API address, retrying on the main thread until the configurator is ready. On resume, it checks
 * for an emulator, refreshes the token, queries unpaid orders, shows the floating window and shows
 * the update dialog. On pause, stop and destroy, it tears the floating window down.
 */
package com.sellalia.shipper.assister.page_cycle;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.sellalia.shipper.assister.flyer.hand.WindowBabysitters;
import com.sellalia.shipper.assister.funs.models.ShipperSp;
import com.sellalia.shipper.assister.operate.shop.TenderHelper;
import com.sellalia.shipper.assister.particle.HttpImpl;
import com.sellalia.shipper.assister.shipper.Shipper;
import com.sellalia.shipper.assister.watchdog.app_goble.KKThreadProxy;

public class PageListen {
    private static final String TAG = "PageListen";

    /**
     * Keeps initialize from registering the callback twice; a second registration would run every
     * handler twice per event.
     */
    private boolean isInit;

    /**
     * Bound to the main looper, so the delayed retries in requestGameApiUrl run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: the instance is built on the first get, and the JVM's class initialisation
     * makes that happen once.
     */
    private static final class SingleHolder{
        private static final PageListen INSTANCE = new PageListen();
    }

    private PageListen() {
    }

    public static PageListen get() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Called from paused, stopped and destroyed, so WindowBabysitters.onDestroy can run up to
     * three times for one activity.
     */
    private void onHideFloating(Activity activity) {
        WindowBabysitters.getInstance().onDestroy(activity);
    }

    private void onShowFloating(Activity activity) {
        Log.d(TAG,"onShowFloating: loginUser= " + Shipper.userEvent().loginUserInfo());
        WindowBabysitters.getInstance().onCreate();
        WindowBabysitters.getInstance().hintUserInfo();
        //开启包更新弹窗
        Shipper.updateEvent().showDialog();
    }

    private void queryWuYiConfigConfig(Activity activity) {
        String simpleName = activity.getClass().getSimpleName();
        // Until the configurator is ready, a resume refreshes no token and queries no orders; the
        // next resume tries again.
        if (!Shipper.getConfigurator().isReady()) {
            return;
        }
        //重新启动进行 刷新token检测
        KKThreadProxy.refreshToke();
        //已退出登录则不查询
        if (ShipperSp.isLoginOut()) {
            return;
        }

        //查询用户是否有长期未支付订单，进行提示说明，如果有的话
        TenderHelper.getInstance().queryHistoryOrder(activity, simpleName.equals("EnterActivity"));

    }

    private void registerLifecycle() {
        Shipper.getContext().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d(TAG,"onActivityCreated: " + activity.getClass().getSimpleName());
                // Applies to every activity of the app, not only this library's own screens.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                TenderHelper.getInstance().init(activity);
                requestGameApiUrl(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d(TAG,"onActivityStarted: " + activity.getClass().getSimpleName());

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(TAG,"onActivityResumed: " + activity.getClass().getSimpleName());
                HttpImpl.getInstance().isEmulator();
                queryWuYiConfigConfig(activity);
                onShowFloating(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(TAG,"onActivityPaused: " + activity.getClass().getSimpleName());
                onHideFloating(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d(TAG,"onActivityStopped: " + activity.getClass().getSimpleName());
                onHideFloating(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(TAG,"onActivityDestroyed: " + activity.getClass().getSimpleName());
                onHideFloating(activity);
            }
        });
    }

    private void requestGameApiUrl(Activity activity) {
        if (Shipper.getConfigurator().isReady()) {
            KKThreadProxy.getGameApi(activity);
        } else {
            // Retries every 555 ms with no limit until the configurator is ready, using the
            // activity on top at that moment instead of the one first passed in.
            mHandler.postDelayed(() -> requestGameApiUrl(ActivityUtils.getTopActivity()), 555L);
        }
    }

    public void initialize() {
        if (isInit)return;
        isInit = true;
        registerLifecycle();
    }
}
