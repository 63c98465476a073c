package com.sellalia.shipper.assister.funs.shipper_caver

import com.github.kittinunf.fuel.core.ResponseDeserializable
import java.io.Reader
import java.lang.reflect.Type

class ModelParse<T>(val mType: Type) : ResponseDeserializable<T> {
    override fun deserialize(content: String): T {
        content.run {
            return gson.fromJson(this, mType)
        }
    }

    override fun deserialize(reader: Reader): T {
        return gson.fromJson(reader, mType)
    }
}
