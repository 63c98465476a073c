// Stand-in for AndroidAutoSize's AutoSizeConfig (me.jessyan:autosize, not served here): the
// design size in dp, the screen size in px and the adapting options. init (from AutoSize) takes
// the screen size and the system densities, adapts each activity (and, with customFragment, each
// fragment) as it is created or started, and follows configuration changes.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import me.jessyan.autosize.unit.UnitsManager;

/**
 * Its single instance is shared by AutoSize, AutoSizeCompat and DefaultAutoAdaptStrategy, which
 * all convert through apply. Density is the chosen screen side in px divided by the design size in
 * dp, so 1080 px over a 360 dp design gives 3.0 and densityDpi 480. scaledDensity keeps the system
 * font ratio unless excludeFontScale is set.
 */
public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private Application application;
    private boolean customFragment;
    private AutoAdaptStrategy autoAdaptStrategy = new DefaultAutoAdaptStrategy();
    private boolean excludeFontScale;
    private boolean baseOnWidth = true;
    private int designWidthInDp;
    private int designHeightInDp;
    private int screenWidth;
    private int screenHeight;
    private boolean vertical;
    private float initDensity;
    private float initScaledDensity;
    private onAdaptListener onAdaptListener;
    private final UnitsManager unitsManager = new UnitsManager();

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike AndroidAutoSize's init, this reads nothing from the manifest meta-data. The design
     * width and height stay 0 until their setters run, and apply changes nothing while they are 0.
     */
    void init(Application app) {
        application = app;
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        initDensity = metrics.density;
        initScaledDensity = metrics.scaledDensity;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        vertical = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                if (customFragment && activity instanceof FragmentActivity) {
                    ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                            new FragmentManager.FragmentLifecycleCallbacks() {
                                @Override
                                public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, Bundle state) {
                                    autoAdaptStrategy.applyAdapt(f, f.requireActivity());
                                }
                            }, true);
                }
                autoAdaptStrategy.applyAdapt(activity, activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                autoAdaptStrategy.applyAdapt(activity, activity);
            }

            @Override public void onActivityResumed(@NonNull Activity activity) { }
            @Override public void onActivityPaused(@NonNull Activity activity) { }
            @Override public void onActivityStopped(@NonNull Activity activity) { }
            @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }
            @Override public void onActivityDestroyed(@NonNull Activity activity) { }
        });
        app.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {
                DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
                if (newConfig.fontScale > 0) initScaledDensity = system.scaledDensity;
                screenWidth = system.widthPixels;
                screenHeight = system.heightPixels;
                vertical = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
                if (onAdaptListener != null) onAdaptListener.onConfigurationChanged(newConfig);
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    boolean isInit() {
        return application != null;
    }

    /** Applies the current settings again to the application's resources. */
    public void restart() {
        if (application != null) AutoSizeCompat.autoConvertDensityOfGlobal(application.getResources());
    }

    /** Density, scaledDensity and densityDpi for a design size in dp along the chosen screen side. */
    void apply(DisplayMetrics metrics, float sizeInDp, boolean isBaseOnWidth) {
        int screen = isBaseOnWidth ? getScreenWidth() : getScreenHeight();
        if (sizeInDp <= 0 || screen <= 0) return;
        float density = screen / sizeInDp;
        float scaledDensity = excludeFontScale || initDensity == 0 ? density : density * (initScaledDensity / initDensity);
        if (unitsManager.isSupportDP()) {
            metrics.density = density;
            metrics.densityDpi = (int) (density * 160);
        }
        if (unitsManager.isSupportSP()) metrics.scaledDensity = scaledDensity;
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }

    public AutoSizeConfig setAutoAdaptStrategy(AutoAdaptStrategy autoAdaptStrategy) {
        this.autoAdaptStrategy = autoAdaptStrategy;
        return this;
    }

    public AutoSizeConfig setExcludeFontScale(boolean excludeFontScale) {
        this.excludeFontScale = excludeFontScale;
        return this;
    }

    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) {
        this.baseOnWidth = baseOnWidth;
        return this;
    }

    public boolean isBaseOnWidth() {
        return baseOnWidth;
    }

    public AutoSizeConfig setDesignWidthInDp(int designWidthInDp) {
        this.designWidthInDp = designWidthInDp;
        return this;
    }

    public AutoSizeConfig setDesignHeightInDp(int designHeightInDp) {
        this.designHeightInDp = designHeightInDp;
        return this;
    }

    public int getDesignWidthInDp() {
        return designWidthInDp;
    }

    public int getDesignHeightInDp() {
        return designHeightInDp;
    }

    public AutoSizeConfig setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        return this;
    }

    public AutoSizeConfig setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
        return this;
    }

    /** Vertical means the width is the shorter screen side. */
    public int getScreenWidth() {
        return vertical == (screenWidth > screenHeight) ? screenHeight : screenWidth;
    }

    public int getScreenHeight() {
        return vertical == (screenWidth > screenHeight) ? screenWidth : screenHeight;
    }

    public AutoSizeConfig setVertical(boolean vertical) {
        this.vertical = vertical;
        return this;
    }

    public boolean isVertical() {
        return vertical;
    }

    public AutoSizeConfig setOnAdaptListener(onAdaptListener onAdaptListener) {
        this.onAdaptListener = onAdaptListener;
        return this;
    }

    public onAdaptListener getOnAdaptListener() {
        return onAdaptListener;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }
}
