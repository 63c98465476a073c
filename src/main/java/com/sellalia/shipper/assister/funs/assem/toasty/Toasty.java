/*
 * Builds toasts and hands each one to queue, which may cancel the previous toast and then
 * remembers the new one. All styling comes from the single shared Config, whose setters change it
 * at once. info builds its own TextView with padding, colours and direction from Config; normal
 * uses the platform's plain toast. Neither method calls show(), so a toast appears only once the
 * returned Toast is shown.
 */
package com.sellalia.shipper.assister.funs.assem.toasty;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * Small toast helper over android.widget.Toast. "info" toasts use the text and background colours
 * of Config; "normal" toasts are the platform's plain toast. No icon is drawn.
 */
public class Toasty {
    /**
     * The most recent toast from either method, held so the next one can cancel it.
     */
    private static Toast lastToast;

    public static Toast info(Context context, CharSequence message) {
        return info(context, message, Toast.LENGTH_SHORT, true, -1, 0, 0);
    }

    /**
     * A gravity of -1 keeps the platform's default position.
     */
    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon,
                             int gravity, int xOffset, int yOffset) {
        Config config = Config.getInstance();
        // Uses the application context so the toast does not keep a reference to an activity.
        Context appContext = context.getApplicationContext();
        TextView text = new TextView(appContext);
        text.setText(message);
        // 12dp of horizontal padding and half that vertically, for example 36px and 18px at
        // density 3; the same value is the corner radius below.
        int padding = (int) (12 * appContext.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding / 2, padding, padding / 2);
        // A colour resource of 0 means unset, so the platform's default colour stays.
        if (config.infoTextColor != 0) {
            text.setTextColor(ContextCompat.getColor(appContext, config.infoTextColor));
        }
        if (config.infoBgColor != 0) {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(padding);
            background.setColor(ContextCompat.getColor(appContext, config.infoBgColor));
            text.setBackground(background);
        }
        if (config.isRTL) {
            text.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        Toast toast = new Toast(appContext);
        toast.setView(text);
        toast.setDuration(duration);
        // -1 keeps the platform's default place; any other gravity also applies the x and y
        // offsets.
        if (gravity != -1) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        return queue(toast);
    }

    public static Toast normal(Context context, CharSequence message) {
        return queue(Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT));
    }

    /**
     * Without allowQueue the toast still on screen is cancelled, so only the newest one shows.
     */
    private static Toast queue(Toast toast) {
        // With queueing allowed, earlier toasts are left alone and run one after another.
        if (!Config.getInstance().allowQueue && lastToast != null) {
            lastToast.cancel();
        }
        lastToast = toast;
        return toast;
    }

    public static class Config {
        /**
         * Created once when the class loads and shared by every Toasty call.
         */
        private static final Config INSTANCE = new Config();
        private boolean allowQueue = true;
        private boolean isRTL = false;
        @ColorRes
        private int infoTextColor = 0;
        @ColorRes
        private int infoBgColor = 0;

        private Config() {
        }

        public static Config getInstance() {
            return INSTANCE;
        }

        /**
         * No icon is drawn, so there is nothing to tint.
         */
        public Config tintIcon(boolean tintIcon) {
            return this;
        }

        /**
         * False makes each new toast cancel the previous one.
         */
        public Config allowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        public Config setRTL(boolean isRTL) {
            this.isRTL = isRTL;
            return this;
        }

        /**
         * Takes a colour resource id, not a colour value; info resolves it through ContextCompat.
         */
        public Config setInfoTextColor(@ColorRes int infoTextColor) {
            this.infoTextColor = infoTextColor;
            return this;
        }

        public Config setInfoBgtColor(@ColorRes int infoBgColor) {
            this.infoBgColor = infoBgColor;
            return this;
        }

        /**
         * The setters already take effect on the shared Config; apply() ends the chain.
         */
        public void apply() {
        }
    }
}
