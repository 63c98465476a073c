/*
 * Maps each arrow place to a fixed integer so an attribute value can be turned back into the enum;
 * fromInt scans all ten entries and takes the first match, so the integers must stay unique.
 */
package com.sellalia.shipper.assister.funs.assem.bubble

/**
 * Side and place of a bubble's arrow; value is the bl_arrowDirection attribute value.
 */
enum class ArrowDirection(val value: Int) {
    LEFT(0), RIGHT(1), TOP(2), BOTTOM(3),
    LEFT_CENTER(4), RIGHT_CENTER(5), TOP_CENTER(6), BOTTOM_CENTER(7),
    TOP_RIGHT(8), BOTTOM_RIGHT(9);

    companion object {
        /** An unknown value gives LEFT. */
        @JvmStatic
        fun fromInt(value: Int): ArrowDirection = values().firstOrNull { it.value == value } ?: LEFT
    }
}
