/*
 * Shows one floating icon window and one notice window over the top activity, and keeps them in
 * step with login and configuration state. onCreate builds the icon only when the configurator is
 * ready, a game background exists, a top activity that is not a ShipperActivity exists and the
 * user is logged in; otherwise it tears the icon down. A main-looper Handler reruns onCreate
 * through mFloatingRun every 555 ms until createFloatView reports success, and onDestroy closes
 * the icon and restarts that loop. hintUserInfo shows a toast of the user's tips once per
 * mHintUserInfo request, then opens a notice window from text saved by setNotice.
 */
package com.sellalia.shipper.assister.flyer.hand;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DebouncingUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.sellalia.shipper.assister.flyer.IconWindowFlyer;
import com.sellalia.shipper.assister.flyer.NoticeWindowFlyer;
import com.sellalia.shipper.assister.flyer.WindowFlyerHelper;
import com.sellalia.shipper.assister.funs.models.AuthUser;
import com.sellalia.shipper.assister.funs.models.ShipperSp;
import com.sellalia.shipper.assister.funs.particle.ToastView;
import com.sellalia.shipper.assister.funs.shipper.ShipperActivity;
import com.sellalia.shipper.assister.operate.play_gift.PlayGiftActivity;
import com.sellalia.shipper.assister.particle.ads.AnalyticsEventUtil;
import com.sellalia.shipper.assister.shipper.Shipper;

import kotlin.Unit;

public class WindowBabysitters {

    private IconWindowFlyer mIconFloatView;
    private String mNotice = "";

    private WindowBabysitters() {
    }

    /**
     * The holder class is loaded, and the single instance built, on the first getInstance call;
     * JVM class initialization makes that creation happen once.
     */
    private static final class ManagerHolder {
        private static final WindowBabysitters HOLDER = new WindowBabysitters();
    }


    public static WindowBabysitters getInstance() {
        return ManagerHolder.HOLDER;
    }


    private void close() {
        WindowFlyerHelper.getInstance().closeFloatView(mIconFloatView);
    }

    /**
     * True means hintUserInfo must do nothing: there is no top activity, the top one is a
     * ShipperActivity, no hint was requested, or the user is logged out.
     */
    private boolean isHintUserInfoInVia() {
        final Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity == null) {
            return true;
        }
        if (topActivity instanceof ShipperActivity) {
            return true;
        }
        if (!mHintUserInfo) {
            return true;
        }
        return Shipper.userEvent().isLogOut();
    }

    /**
     * True means no icon should be shown now.
     */
    private boolean isInVia() {
        if (!Shipper.getConfigurator().isReady()) {
            return true;
        }
        if (Shipper.getConfigurator().getGameBackground() == null) {
            return true;
        }
        final Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity == null) {
            return true;
        }
        if (topActivity instanceof ShipperActivity) {
            return true;
        }
        // When the icon is already shown, this makes onCreate set isShowFloating false and call
        // onDestroy, which closes the icon and posts a rebuild 555 ms later.
        if (isShowFloating) {
            return true;
        }
        return Shipper.userEvent().isLogOut();
    }

    private void onRead() {
    }

    /**
     * Login state here comes from ShipperSp, not from userEvent as in the other checks.
     */
    public void floatClick(Activity activity, String arg) {
        boolean isLogOut = ShipperSp.isLoginOut();
        if (isLogOut) {
            Shipper.userEvent().onLogin(activity, null);
            return;
        }
        Shipper.userEvent().enterUserCenter(activity);
    }

    private NoticeWindowFlyer mNoticeFloating = null;
    /**
     * Callers set this true to request one hint; hintUserInfo sets it false after the toast, so
     * each request gives at most one toast.
     */
    public boolean mHintUserInfo = false;

    public void hintUserInfo() {
        if (isHintUserInfoInVia()) {
            return;
        }
        final Activity topActivity = ActivityUtils.getTopActivity();
        AuthUser user = Shipper.userEvent().loginUserInfo();
        if (Shipper.userEvent().isLogOut()) {
            return;
        }
        if (user == null) {
            return;
        }
        String userMsg = user.getTips();
        int vipIndex = user.getVipIndex();
        int discount = user.getMYz();
        if (vipIndex == 0 && discount == 0) {
            ToastView.toastUserInfo(topActivity, userMsg);
        } else {
            ToastView.toastUserInfo(topActivity, userMsg);
        }
        mHintUserInfo = false;
        // Show the pending notice only when no notice window is open yet
        if (mNoticeFloating != null || "".equals(mNotice) || mNotice == null) {
            return;
        }
        mNoticeFloating = new NoticeWindowFlyer(topActivity);
        mNoticeFloating.setContent(mNotice);
        // The callback returns Unit.INSTANCE because it implements a Kotlin function type.
        // Clearing mNotice keeps the same text from being shown again.
        mNoticeFloating.onCloseView(() -> {
            WindowFlyerHelper.getInstance().closeFloatView(mNoticeFloating);
            mNotice = "";
            mNoticeFloating = null;
            return Unit.INSTANCE;
        });
        WindowFlyerHelper.getInstance().createFloatView(mNoticeFloating, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The main looper makes mFloatingRun, and so onCreate, run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // Retries showing the floating icon until it is shown
    private final Runnable mFloatingRun = new Runnable() {
        @Override
        public void run() {
            onCreate();
            if (!isShowFloating) {
                mHandler.postDelayed(mFloatingRun, 555);
            } else {
                mHandler.removeCallbacks(mFloatingRun);
            }
        }
    };

    public void onCreate() {
        if (isInVia()) {
            isShowFloating = false;
            onDestroy(null);
            return;
        }
        if (isShowFloating) {
            return;
        }
        // Any earlier icon is closed before a new one is built, so only one icon window is open.
        close();
        final AuthUser logInUser = ShipperSp.getLogInUser();
        final Activity topActivity = ActivityUtils.getTopActivity();
        mIconFloatView = new IconWindowFlyer(topActivity);
        mIconFloatView.setIcon(logInUser.getVipIndex(), logInUser.getMYz(), false, true);
        onRead();
        // The click handler reuses the user captured when the icon was built, and opens
        // PlayGiftActivity only for clicks that DebouncingUtils accepts.
        mIconFloatView.setClickFloat(() -> {
            mIconFloatView.readIcon().setVisibility(View.GONE);
            if (Shipper.userEvent().isLogOut()) {
                onDestroy(null);
                return;
            }
            mIconFloatView.setIcon(logInUser.getVipIndex(), logInUser.getMYz(), false, true);
            if (DebouncingUtils.isValid(mIconFloatView)) {
                AnalyticsEventUtil.getInstance().clickFloatEvent();
                PlayGiftActivity.entry(ActivityUtils.getTopActivity());
            }
        });
        // Converts 50 dp to pixels for a square icon; at a density of 3 this is 150 px.
        int dp50 = SizeUtils.dp2px(50);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp50, dp50);
        mIconFloatView.setLayoutParams(params);
        params.gravity = Gravity.CENTER;
        // On failure isShowFloating stays false, so a pending mFloatingRun will try again.
        isShowFloating = WindowFlyerHelper.getInstance().createFloatView(mIconFloatView, params);
        if (!isShowFloating) {
            return;
        }
        mHandler.removeCallbacks(mFloatingRun);
    }


    private boolean isShowFloating = false;

    /**
     * Both branches post mFloatingRun, so after any teardown the icon is rebuilt once isInVia
     * allows it.
     */
    public void onDestroy(Activity activity) {
        if (activity instanceof ShipperActivity) {
            return;
        }
        if (isShowFloating || mIconFloatView != null) {
            close();
            mIconFloatView = null;
            isShowFloating = false;
            mHandler.removeCallbacks(mFloatingRun);
            mHandler.postDelayed(mFloatingRun, 555);
            return;
        }
        mHandler.removeCallbacks(mFloatingRun);
        mHandler.postDelayed(mFloatingRun, 555);
    }

    /**
     * Does nothing when no icon exists; the next onCreate takes its values from ShipperSp instead.
     */
    public void setFloat(int vip, int yz) {
        if (mIconFloatView != null) {
            mIconFloatView.setIcon(vip, yz, false, true);
        }
    }

    /**
     * A null argument is ignored, so the saved notice stays as it was.
     */
    public void setNotice(String notice) {
        if (notice == null) {
            return;
        }
        mNotice = notice;
    }

}
