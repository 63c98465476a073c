/*
 * GameParamsEncrypt implementation with its own copy of the generateKey name builder. Its
 * onParamsEncrypt ignores both url and parameters and always returns an empty list.
 */
package com.sellalia.shipper.assister.funs.shipper_caver

class PlayParamsEncryptImp : GameParamsEncrypt {
    protected val source = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    /**
     * Works like the MapEncrypt version. For example, length 2, mixStr "ab" and index 0 give
     * [b,a], then [t,a], then "at", producing gameId + "at0".
     */
    protected fun generateKey(tag: String): String {
        val stringBuilder = StringBuilder(ShipperCaver.instance.gameId)
        val length = (2..8).random()
        val mixStr = source.map { it.toString() }.shuffled().subList(0, length).joinToString("")
        val index = (0 until length).random()

        return stringBuilder.append(
            mixStr
                .reversed()
                .map { it.toString() }
                .toMutableList()
                .also {
                    it[index] = tag
                }
                .joinToString("")
                .reversed()
        )
            .append(index)
            .toString()
    }
    override fun onParamsEncrypt(url: String, parameters: List<Pair<String, Any?>>): List<Pair<String, Any?>> {

        return listOf()
    }
}
