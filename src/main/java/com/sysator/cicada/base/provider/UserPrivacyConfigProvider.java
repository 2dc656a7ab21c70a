/*
 * Read-only contract with a single boolean consent query and no setters.
 */
package com.sysator.cicada.base.provider;

public interface UserPrivacyConfigProvider {

    /**
     * 新安装app后第一次使用并同意了用户隐私协议
     */
    boolean isFirstAndAgree();
}
