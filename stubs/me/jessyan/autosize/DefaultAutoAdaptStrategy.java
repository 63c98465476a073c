// Stand-in for AndroidAutoSize's DefaultAutoAdaptStrategy (me.jessyan:autosize, not served here):
// a CustomAdapt target gets its own design size, any other the global one; the listener hears
// before and after.
package me.jessyan.autosize;

import android.app.Activity;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Unlike AndroidAutoSize's, it checks no CancelAdapt or external adapt settings, so every target
 * is adapted.
 */
public class DefaultAutoAdaptStrategy implements AutoAdaptStrategy {
    @Override
    public void applyAdapt(Object target, Activity activity) {
        onAdaptListener listener = AutoSizeConfig.getInstance().getOnAdaptListener();
        if (listener != null) listener.onAdaptBefore(target, activity);
        if (target instanceof CustomAdapt) {
            CustomAdapt custom = (CustomAdapt) target;
            AutoSize.autoConvertDensity(activity, custom.getSizeInDp(), custom.isBaseOnWidth());
        } else {
            AutoSize.autoConvertDensityOfGlobal(activity);
        }
        if (listener != null) listener.onAdaptAfter(target, activity);
    }
}
