/*
 * Shows toast messages through Toasty. Each method returns without showing anything when the
 * context or activity is null or the text is empty. Only toastInfo is rate-limited, through the
 * static mTime shared by all of its callers.
 */
package com.sellalia.shipper.assister.funs.particle;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.sellalia.shipper.assister.funs.assem.toasty.Toasty;

public class ToastView {
    /**
     * Stores the time in milliseconds of the last toast that toastInfo actually showed. It starts
     * at 0, so the first call always passes the check.
     */
    private static long mTime;

    public static void toastHint(Activity activity, String content) {
        if (activity != null && !TextUtils.isEmpty(content)) {
            Toasty.info(activity, content).show();
        }
    }

    public static void toastInfo(Context context, String content) {
        if (context != null && !TextUtils.isEmpty(content)) {
            long currentTime = System.currentTimeMillis();
            // show at most one toast every two seconds
            if ((currentTime - mTime) > 2000) {
                Toasty.info(context, content).show();
                mTime = currentTime;
            }
        }
    }

    public static void toastHintVip(Activity activity, String content) {
        if (activity != null && !TextUtils.isEmpty(content)) {
            Toasty.normal(activity, content).show();
        }
    }

    public static void toastUserInfo(Activity activity, String content) {
        if (activity != null && !TextUtils.isEmpty(content)) {
            // Passes a short duration and a top, horizontally centred gravity with offsets 0 and
            // 10.
            Toasty.info(activity, content, Toast.LENGTH_SHORT, true, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 10).show();
        }
    }
}
