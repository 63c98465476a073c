/*
 * Reports an event string and a boolean login flag to its callers.
 */
package com.sellalia.shipper.assister.operate.player_login;

public interface AuthEventProxy {
    String getEvent();

    boolean isAuthLogin();
}
