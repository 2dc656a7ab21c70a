package com.sysator.cicada.base.provider;

/**
 * Declared in Java so callers may write both accessToken and getAccessToken().
 */
public interface TokenProvider extends Provider {

    String[] FIELDS = {"access_token", "refresh_token", "expire_in", "token_type", "token_update_time", "client_logo"};

    static TokenProvider get() {
        return TokenProviderImpl.Companion.getTokenProvider();
    }

    boolean hasToken();

    /** "token_type access_token", e.g. "Bearer abc". */
    String getAccessToken();

    String getAccessImToken();

    String getClientLogo();

    String getRefreshToken();

    boolean isExpired();
}
