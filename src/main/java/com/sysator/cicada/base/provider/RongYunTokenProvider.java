/*
 * Contract for the IM token and app key pair; FIELD_TOKEN and FIELD_APPKEY are the keys both
 * stores use.
 */
package com.sysator.cicada.base.provider;

import com.sysator.cicada.bean.IMToken;

public interface RongYunTokenProvider extends Provider {
    String FIELD_TOKEN = "Token";
    String FIELD_APPKEY = "Appkey";

    static RongYunTokenProvider get() {
        return RongYunTokenProviderImpl.get();
    }

    void updateToken(IMToken imToken);

    String getToken();

    String getAppkey();
}
