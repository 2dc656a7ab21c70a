package com.sysator.cicada.http

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Gson adapter for HashMap<String, Any> that reads whole numbers as Int or Long instead of
 * widening them to Double.
 */
class MapTypeAdapter : TypeAdapter<HashMap<String, Any>>() {

    override fun write(out: JsonWriter, value: HashMap<String, Any>?) {
        Gson().toJson(plain(value), HashMap::class.java, out)
    }

    /** Nested maps the callers build as anonymous HashMap subclasses, which Gson would write as null, as plain maps. */
    private fun plain(v: Any?): Any? = when (v) {
        is Map<*, *> -> v.entries.associateTo(LinkedHashMap<Any?, Any?>()) { it.key to plain(it.value) }
        is Collection<*> -> v.map { plain(it) }
        else -> v
    }

    @Suppress("UNCHECKED_CAST")
    override fun read(reader: JsonReader): HashMap<String, Any>? = readValue(reader) as? HashMap<String, Any>

    private fun readValue(reader: JsonReader): Any? = when (reader.peek()) {
        JsonToken.BEGIN_ARRAY -> ArrayList<Any?>().apply {
            reader.beginArray()
            while (reader.hasNext()) add(readValue(reader))
            reader.endArray()
        }
        JsonToken.BEGIN_OBJECT -> HashMap<String, Any?>().apply {
            reader.beginObject()
            while (reader.hasNext()) put(reader.nextName(), readValue(reader))
            reader.endObject()
        }
        JsonToken.STRING -> reader.nextString()
        JsonToken.NUMBER -> reader.nextString().let { it.toIntOrNull() ?: it.toLongOrNull() ?: it.toDouble() }
        JsonToken.BOOLEAN -> reader.nextBoolean()
        else -> reader.nextNull().let { null }
    }
}
