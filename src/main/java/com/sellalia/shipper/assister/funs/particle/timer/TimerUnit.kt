package com.sellalia.shipper.assister.funs.particle.timer

/**
 * Time unit options; Second is the only constant.
 */
enum class TimerUnit {
    Second
}
