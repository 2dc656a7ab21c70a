/*
 * Retrofit converter factory that handles only responses declared as NoBodyEntity, wrapping the
 * raw body text in one. For every other type, and for all request and string conversion, it
 * returns null, so Retrofit asks the next factory.
 */
package com.sysator.cicada.http

import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class NobodyConverterFactory private constructor() : Converter.Factory() {
    inner class NoBodyEntity(var json: String)

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>?, retrofit: Retrofit?): Converter<ResponseBody, *>? {
        return if (type == NoBodyEntity::class.java) Converter { body: ResponseBody -> NoBodyEntity(body.string()) } else null
    }

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<out Annotation>?, methodAnnotations: Array<out Annotation>?, retrofit: Retrofit?): Converter<*, RequestBody>? {
        return null
    }

    override fun stringConverter(type: Type, annotations: Array<out Annotation>?, retrofit: Retrofit?): Converter<*, String>? {
        return null
    }

    companion object {
        /**
         * The constructor is private, so this is the only way to get an instance.
         */
        fun create(): NobodyConverterFactory {
            return NobodyConverterFactory()
        }
    }
}
