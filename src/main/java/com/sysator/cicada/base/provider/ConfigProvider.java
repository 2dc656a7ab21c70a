package com.sysator.cicada.base.provider;

/**
 * Values are kept per user, and toolsPos is stored under its decimal text.
 */
public interface ConfigProvider extends Provider {

    static ConfigProvider get() {
        return ConfigProviderImpl.get();
    }

    /**
     * 目标功能是否展示NEW标记
     *
     * @param toolsPos index in tools list
     */
    boolean showToolsNew(int toolsPos);
}
