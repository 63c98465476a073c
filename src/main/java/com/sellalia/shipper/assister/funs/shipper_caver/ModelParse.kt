/*
 * Fuel deserializer that parses a response body, given as a String or a Reader, into T with gson
 * using the stored Type, so generic types can be parsed as well.
 */
package com.sellalia.shipper.assister.funs.shipper_caver

import com.github.kittinunf.fuel.core.ResponseDeserializable
import java.io.Reader
import java.lang.reflect.Type

class ModelParse<T>(val mType: Type) : ResponseDeserializable<T & Any> {
    // ModelParse(X::class.java) infers T = X.
    constructor(mClass: Class<T>) : this(mClass as Type)

    override fun deserialize(content: String): T & Any {
        content.run {
            return gson.fromJson(this, mType)
        }
    }

    override fun deserialize(reader: Reader): T & Any {
        return gson.fromJson(reader, mType)
    }
}
