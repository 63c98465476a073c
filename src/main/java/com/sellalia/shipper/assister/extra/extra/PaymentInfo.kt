/*
 * Mutable holder for the three nullable strings a payment starts with; every field begins as null.
 */
package com.sellalia.shipper.assister.extra.extra

/**
 * The order a "heepay" payment is started with: the token, merchant (agent) id and bill number
 * from the /pay reply.
 */
class PaymentInfo {
    var tokenID: String? = null
    var agentId: String? = null
    var billNo: String? = null
}
