/*
 * Callback contract reporting a result flag with message, vanishing, and dialog visibility.
 */
package com.sellalia.shipper.assister.funs.tender;

public interface OnTenderResultListener {
    void onVanish();
    void onResult(boolean isCashEd, String message);
    void onShowDialog(boolean show);
}
