/*
 * Holds per-user settings in a SharedPreferences file named config_ plus the current user id,
 * mirrored in memory. Both stores start null. Every public method first calls
 * exchangeSharedPreferencesIfUserChanged, which binds the stores to the signed-in user's file, so
 * each read or write goes to that user's data. get() lazily creates the single instance.
 */
package com.sysator.cicada.base.provider;

import android.text.TextUtils;

import com.sysator.cicada.base.provider.serializer.MemoryHashMapSerializer;
import com.sysator.cicada.base.provider.serializer.Serializer;
import com.sysator.cicada.base.provider.serializer.SharedPreferencesSerializer;

import java.util.Map;

public class ConfigProviderImpl implements ConfigProvider {

    private static ConfigProviderImpl configProviderImpl;

    /**
     * 与用户相关的config，切换用户后需要有新的sharedPreferences去对应新用户，
     * fileName：config_userid
     */
    private String fileName;
    private Serializer memorySerializer;
    private Serializer sharedPreferencesSerializer;

    private ConfigProviderImpl() {
    }

    static ConfigProviderImpl get() {
        if (configProviderImpl == null) {
            configProviderImpl = new ConfigProviderImpl();
        }
        return configProviderImpl;
    }

    @Override
    public boolean showToolsNew(int toolsPos) {
        exchangeSharedPreferencesIfUserChanged();
        // The key is the position as text, so 3 becomes "3"; an absent key means show the NEW
        // mark.
        Object o = memorySerializer.get(toolsPos + "");
        return o == null || (o instanceof Boolean && (Boolean) o);
    }

    @Override
    public void update(String k, Object v) {
        exchangeSharedPreferencesIfUserChanged();
        memorySerializer.save(k, v);
        sharedPreferencesSerializer.save(k, v);
    }

    @Override
    public void clear() {
        exchangeSharedPreferencesIfUserChanged();
        memorySerializer.clear();
        sharedPreferencesSerializer.clear();
    }

    /**
     * Example: user 42 gives config_42. A later call while still 42 returns at the equals check,
     * while a switch to user 7 builds a serializer for config_7, clears memory and refills it from
     * that file. TextUtils.equals treats the initial null fileName as different, so the first call
     * always builds.
     */
    private void exchangeSharedPreferencesIfUserChanged() {
        String config = "config_" + SessionProviderImpl.Companion.get().getUserId();
        if (TextUtils.equals(config, fileName)) {
            return;
        }
        sharedPreferencesSerializer = new SharedPreferencesSerializer() {
            @Override
            public String getFileName() {
                // This is the only assignment of fileName, made when the serializer asks for its
                // file name; the early return above depends on it.
                ConfigProviderImpl.this.fileName = config;
                return config;
            }
        };
        Map<String, ?> newData = sharedPreferencesSerializer.getAll();
        // The memory store is created once, reused across users, and emptied before each refill.
        if (memorySerializer == null) {
            memorySerializer = new MemoryHashMapSerializer(8);
        }
        memorySerializer.clear();
        memorySerializer.saveAll(newData);
    }
}
