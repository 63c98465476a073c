/*
 * Fuel request interceptor: invoke wraps the next handler and hands every request to it unchanged,
 * doing no work of its own.
 */
package com.sellalia.shipper.assister.funs.shipper_caver

import com.github.kittinunf.fuel.core.Request

object LogRequestGameInter : ((Request) -> Request) -> (Request) -> Request {
    private const val TAG = "LogRequestGameInter"
    override fun invoke(next: (Request) -> Request): (Request) -> Request {
        return { req: Request ->
            next(req)
        }
    }

}
