// Stand-in for AndroidAutoSize's onAdaptListener (me.jessyan:autosize, not served here): told
// before and after each activity or fragment is adapted, and on each configuration change.
package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * AutoSizeConfig calls onConfigurationChanged after refreshing the screen size and orientation.
 */
public interface onAdaptListener {
    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);

    default void onConfigurationChanged(Configuration newConfig) {
    }
}
