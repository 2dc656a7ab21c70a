package com.sysator.cicada.base.provider;

/**
 * The signed-in user. Declared in Java so Kotlin callers may use both property and getter
 * syntax, and Java callers SessionProvider.Companion.get().
 */
public interface SessionProvider extends Provider {

    String[] FIELDS = {"id", "name", "avatar", "phone", "law_firm", "organization", "organization_id",
            "colorFlag", "isVisitor", "is_supper", "is_time_admin", "book_status", "is_cooperate_version"};

    static SessionProvider get() {
        return SessionProviderImpl.Companion.get();
    }

    final class Companion {
        public static SessionProvider get() {
            return SessionProviderImpl.Companion.get();
        }
    }

    String getUserId();

    String getUserName();

    String getAvatar();

    String getPhoneNumber();

    String getLawFirmId();

    String getOrganizationId();

    int getColorFlag();

    boolean isVisitor();

    boolean isSupper();

    boolean isTimingAdmin();

    int bookStatus();

    boolean isCooperateVersion();

    boolean getHasOrg();
}
