// Stand-in for AndroidAutoSize's AutoAdaptStrategy (me.jessyan:autosize, not served here): how an
// activity or fragment is adapted when it is created.
package me.jessyan.autosize;

import android.app.Activity;

/**
 * AutoSizeConfig calls it for each activity as it is created or started.
 */
public interface AutoAdaptStrategy {
    void applyAdapt(Object target, Activity activity);
}
