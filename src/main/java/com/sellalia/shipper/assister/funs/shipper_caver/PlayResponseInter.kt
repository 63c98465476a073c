/*
 * Fuel response interceptor: for each request and response it calls the next handler with both
 * unchanged and returns that handler's response.
 */
package com.sellalia.shipper.assister.funs.shipper_caver

import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response

object PlayResponseInter : ((Request, Response) -> Response) -> (Request, Response) -> Response {

    override fun invoke(next: (Request, Response) -> Response): (Request, Response) -> Response {
        return { req: Request, res: Response ->
            next(req, res)
        }
    }
}
