/*
 * Single-method callback fired when the login flow is exited.
 */
package com.sellalia.shipper.assister.operate.player_login.motive;

public interface PlayerLoginExitMotive {
    void onLoginExit();
}
