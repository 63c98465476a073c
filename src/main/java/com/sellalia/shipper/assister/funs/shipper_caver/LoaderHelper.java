/*
 * Shows modal loading dialogs over an Activity and dismisses them all at once. Every dialog shown
 * is kept in a shared static list until stopLoading cancels and forgets them.
 */
package com.sellalia.shipper.assister.funs.shipper_caver;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

import com.sellalia.shipper.assister.R;

import java.util.ArrayList;
import java.util.List;

public class LoaderHelper {
    private static final List<AppCompatDialog> LOADERS = new ArrayList<>();

    public static void showLoading(Context context, OnCancelListener mOnCancelListener) {
        // A non-Activity context is skipped silently, so no dialog appears and the listener is
        // never called.
        if (!(context instanceof Activity)) {
            return;
        }
        AppCompatDialog dialog = new AppCompatDialog(context, R.style.game_play_loader_dialog);
        dialog.setContentView(ShipperCaver.getInstance().getLoadingLayoutId());
        Window window = dialog.getWindow();
        // cancel() in stopLoading also fires this, so the listener runs when loading is stopped
        // from code, not only when the user dismisses it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCanceled();
                }
            }
        });
        if (window != null) {
            window.getAttributes().gravity = Gravity.CENTER;
        }
        // Each call adds another dialog, so two calls stack two dialogs and one stopLoading
        // removes both.
        LOADERS.add(dialog);
        dialog.show();
    }

    public static void stopLoading() {
        for (AppCompatDialog dialog : LOADERS) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        }
        // The list is cleared even of dialogs that were no longer showing, which drops every
        // reference.
        LOADERS.clear();
    }

    public interface OnCancelListener {
        void onCanceled();
    }
}
