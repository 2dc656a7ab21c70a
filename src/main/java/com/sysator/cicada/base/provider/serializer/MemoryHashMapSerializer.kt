package com.sysator.cicada.base.provider.serializer

/**
 * In-memory store of the providers; the preferences file is the lasting copy.
 */
class MemoryHashMapSerializer(initialCapacity: Int) : Serializer {

    private val map = HashMap<String, Any?>(initialCapacity)

    @Synchronized
    override fun save(f: String, v: Any?) {
        map[f] = v
    }

    @Synchronized
    override fun saveAll(kvs: Map<String, *>) {
        map.putAll(kvs)
    }

    @Synchronized
    override fun clear() = map.clear()

    @Synchronized
    override fun get(f: String): Any? = map[f]

    @Synchronized
    override fun getAll(): Map<String, *> = HashMap(map)
}
