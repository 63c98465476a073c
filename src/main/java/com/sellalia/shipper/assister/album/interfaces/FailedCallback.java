/*
 * Receives an error code and a message when an album operation fails.
 */
package com.sellalia.shipper.assister.album.interfaces;

public interface FailedCallback {
    void onFailed(int errorCode, String msg);
}
