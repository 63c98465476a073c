/*
 * Keys for ShipperCaver's configuration map; each getter casts whatever value is stored under its
 * key.
 */
package com.sellalia.shipper.assister.funs.shipper_caver

enum class ShipperCaverKey {
    CONFIG_READY, GameId, GameKey, GameBaseUrlCrypt, GameBaseUrl,
    GameLoadingLayout, GameRequestWaiting, GameApiUrl, GameBackground, GameMsgRead,
    ApiInterceptor, COOKIEJAR, InitReFreshToken, ReFreshTokenOver, GameLocal
}
