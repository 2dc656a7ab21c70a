/*
 * Declares read accessors for app-wide settings, not per-user ones, together with the string keys
 * they are stored under. Writes go through update, which comes from Provider. get() hands back the
 * single CommonConfigProviderImpl instance.
 */
package com.sysator.cicada.base.provider;

public interface CommonConfigProvider extends Provider {
    String FIELD_OCR_PICTURE_LIST_GUIDE = "ocr_picture_list_guide";
    String FIELD_UPDATE_INFO = "update_info";
    String FIELD_USER_FIRST_USE_AND_AGREE = "field_user_first_use_and_agree";
    String LAST_SHOW_USER_PRIVACY_CONFIRM_TIME = "last_show_user_privacy_confirm_time";
    String HAS_SHOW_FIRST_USER_PRIVACY_DIALOG = "has_show_first_user_privacy_dialog";
    /**
     * Lists three of the five keys: the two privacy-dialog keys are not in it, and the
     * implementation reads only its length when building its memory store.
     */
    String[] FIELDS = {FIELD_OCR_PICTURE_LIST_GUIDE, FIELD_UPDATE_INFO, FIELD_USER_FIRST_USE_AND_AGREE};

    static CommonConfigProvider get() {
        return CommonConfigProviderImpl.get();
    }

    /**
     * PicturelistActivity是否显示了"电子表格,自动电子表格"的引导提示View
     *
     * @return
     */
    boolean shouldShowOCRPictureListGuide();

    /**
     * 上次从服务器获取的更新信息
     *
     * @return
     */
    String getUpdateInfo();

    /**
     * 是否同意用户隐私协议
     *
     * @return
     */
    boolean isUserAgreePrivacy();

    /**
     * 上次展示隐私对话框的时间
     *
     * @return
     */
    long getLastShowUserPrivacyTime();

    boolean isHasShowFirstUserPrivacyDialog();
}
