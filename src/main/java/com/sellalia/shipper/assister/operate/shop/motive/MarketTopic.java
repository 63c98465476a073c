/*
 * Payment outcome callback with success and error methods; the inherited onLoginSuccess does
 * nothing unless an implementer overrides it.
 */
package com.sellalia.shipper.assister.operate.shop.motive;

import com.sellalia.shipper.assister.operate.player_login.motive.PlayerLoginMotiveListener;

public interface MarketTopic extends PlayerLoginMotiveListener {
    void success();

    void error();

    @Override
    default void onLoginSuccess(String token) {

    }
}
