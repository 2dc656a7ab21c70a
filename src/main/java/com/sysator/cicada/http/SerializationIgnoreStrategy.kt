/*
 * Gson exclusion strategy that drops fields carrying SerializationIgnore with value true, and
 * never excludes whole classes.
 */
package com.sysator.cicada.http

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

class SerializationIgnoreStrategy : ExclusionStrategy {

    override fun shouldSkipField(f: FieldAttributes): Boolean {
        val serializationFlag = f.getAnnotation(SerializationIgnore::class.java)
        // Unannotated fields, and fields annotated false, are serialized.
        return serializationFlag != null && serializationFlag.value
    }

    override fun shouldSkipClass(clazz: Class<*>): Boolean {
        return false
    }


}
