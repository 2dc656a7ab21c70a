/*
 * Keeps app-wide settings in a SharedPreferences file named sysator_common_config and mirrors them
 * in an in-memory map. The constructor copies what the file returns from getAll into memory once.
 * After that every getter reads only memory, while update and clear act on both stores so they
 * stay in step. get() lazily builds one shared instance.
 */
package com.sysator.cicada.base.provider;

import com.sysator.cicada.base.provider.serializer.MemoryHashMapSerializer;
import com.sysator.cicada.base.provider.serializer.Serializer;
import com.sysator.cicada.base.provider.serializer.SharedPreferencesSerializer;

public class CommonConfigProviderImpl implements CommonConfigProvider {

    private static CommonConfigProviderImpl configProviderIml;

    private Serializer memorySerializer;
    private Serializer sharedPreferencesSerializer;

    private CommonConfigProviderImpl() {
        memorySerializer = new MemoryHashMapSerializer(FIELDS.length);
        sharedPreferencesSerializer = new SharedPreferencesSerializer() {
            @Override
            public String getFileName() {
                return "sysator_common_config";
            }
        };
        // Loading here is what lets the getters read memory alone.
        memorySerializer.saveAll(sharedPreferencesSerializer.getAll());
    }

    static CommonConfigProviderImpl get() {
        if (configProviderIml == null) {
            configProviderIml = new CommonConfigProviderImpl();
        }
        return configProviderIml;
    }

    @Override
    public void update(String field, Object v) {
        // Memory is written before the file, so the getters see the new value right away.
        memorySerializer.save(field, v);
        sharedPreferencesSerializer.save(field, v);
    }

    @Override
    public void clear() {
        memorySerializer.clear();
        sharedPreferencesSerializer.clear();
    }

    @Override
    public boolean shouldShowOCRPictureListGuide() {
        // 默认true
        Object o = memorySerializer.get(FIELD_OCR_PICTURE_LIST_GUIDE);
        // An absent key means show the guide; a stored Boolean false, or any non-Boolean value,
        // hides it.
        return o == null || (o instanceof Boolean && (boolean) o);
    }

    @Override
    public String getUpdateInfo() {
        Object o = memorySerializer.get(FIELD_UPDATE_INFO);
        // An absent key yields an empty string; a present value must be a String or the cast
        // throws.
        return o != null ? (String) o : "";
    }

    @Override
    public boolean isUserAgreePrivacy() {
        Object o = memorySerializer.get(FIELD_USER_FIRST_USE_AND_AGREE);
        return o instanceof Boolean && (boolean) o;
    }

    @Override
    public long getLastShowUserPrivacyTime() {
        Object o = memorySerializer.get(LAST_SHOW_USER_PRIVACY_CONFIRM_TIME);
        // Only a Long counts, so an absent key or another type, such as an Integer, gives -1.
        return o instanceof Long ? (long) o : -1;
    }

    @Override
    public boolean isHasShowFirstUserPrivacyDialog() {
        Object o = memorySerializer.get(HAS_SHOW_FIRST_USER_PRIVACY_DIALOG);
        return o instanceof Boolean && (boolean) o;
    }
}
