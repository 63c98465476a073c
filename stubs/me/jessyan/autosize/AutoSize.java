// Stand-in for AndroidAutoSize's AutoSize (me.jessyan:autosize, not served here): starts the
// adapting and converts an activity's density (and the application's) to a design size in dp.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * Every conversion goes through AutoSizeConfig.apply, first on the activity's metrics and then on
 * the application's, so sizes read through either Resources agree.
 */
public final class AutoSize {
    private AutoSize() {
    }

    /** Adapting runs in each process that calls this (there is no provider starting it). */
    public static void initCompatMultiProcess(Context context) {
        checkAndInit(context);
    }

    public static void checkAndInit(Context context) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (!config.isInit()) config.init((Application) context.getApplicationContext());
    }

    public static void autoConvertDensityOfGlobal(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        autoConvertDensity(activity, config.isBaseOnWidth() ? config.getDesignWidthInDp() : config.getDesignHeightInDp(),
                config.isBaseOnWidth());
    }

    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        config.apply(activity.getResources().getDisplayMetrics(), sizeInDp, isBaseOnWidth);
        config.apply(activity.getApplication().getResources().getDisplayMetrics(), sizeInDp, isBaseOnWidth);
    }
}
