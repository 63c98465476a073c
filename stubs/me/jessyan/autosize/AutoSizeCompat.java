// Stand-in for AndroidAutoSize's AutoSizeCompat (me.jessyan:autosize, not served here): applies
// the global design size to a given Resources (e.g. from an activity's getResources).
package me.jessyan.autosize;

import android.content.res.Resources;

/**
 * AutoSize's global computation, applied to the metrics of any Resources.
 */
public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        config.apply(resources.getDisplayMetrics(),
                config.isBaseOnWidth() ? config.getDesignWidthInDp() : config.getDesignHeightInDp(),
                config.isBaseOnWidth());
    }
}
