/*
 * Key-value store contract that the memory and SharedPreferences backends implement, used in pairs
 * by the providers.
 */
package com.sysator.cicada.base.provider.serializer;

import java.util.Map;

/**
 * f 字段名称，自定义，外部业务逻辑
 */
public interface Serializer {

    void save(final String f, final Object v);

    void saveAll(Map<String, ?> kvs);

    void clear();

    Object get(String f);

    Map<String, ?> getAll();
}
