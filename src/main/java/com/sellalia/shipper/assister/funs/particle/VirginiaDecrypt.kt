/*
 * Base class for building keyed request parameters; subclasses can override getSource and
 * onEncrypt, whose default returns an empty map for any input.
 */
package com.sellalia.shipper.assister.funs.particle

import com.sellalia.shipper.assister.funs.shipper_caver.ShipperCaver

open class VirginiaDecrypt {
    private val source = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    protected open fun getSource(): String {
        return source
    }

    // Game id + random characters with the tag placed at a random position + that position
    protected open fun generateKey(tag: String): String {
        val gameId = ShipperCaver.instance.gameId
        val builder = StringBuilder(gameId)
        val n = (2..8).random()
        val list = getSource().map { it.toString() }.shuffled().subList(0, n).joinToString("")
        val k = (0 until n).random()
        val ts = list.reversed().map { it.toString() }.toMutableList()
        ts[k] = tag
        // Example: n=3, list "XYZ", k=1 gives ts ["Z", tag, "X"]; reversing the joined string
        // yields "X" + reversed tag + "Z", then "1" is appended after the game id.
        builder.append(ts.joinToString("").reversed()).append(k)
        return builder.toString()
    }

    open fun onEncrypt(url: String, param: Map<String, Any?>): Map<String, Any?> {
        return emptyMap()
    }
}
