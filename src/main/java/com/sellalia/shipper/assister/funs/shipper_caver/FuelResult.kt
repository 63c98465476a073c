package com.sellalia.shipper.assister.funs.shipper_caver

data class FuelResult<T>(val model: T? = null, val json: String = "", val isSuccess: Boolean = true, val e: FuelException? = null) {
    companion object {
        fun <T> failure(e: FuelException): FuelResult<T> {
            return FuelResult(e = e, isSuccess = false)
        }

        fun <T> success(
            model: T? = null,
            json: String = "",
            isSuccess: Boolean = true
        ): FuelResult<T> {
            return FuelResult(model = model, json = json, isSuccess = isSuccess)
        }
    }
}
