/*
 * Keeps the IM token and app key in a SharedPreferences file named im_token and mirrors both in
 * memory, which is what getToken and getAppkey read. Construction happens through the lazily
 * created singleton from get() and runs initImToken once. That step may move an old pair from
 * share_sysator into im_token, then copies the file's two values into memory. Later, updateToken
 * and clear write to both stores together.
 */
package com.sysator.cicada.base.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sysator.cicada.CicadaApp;
import com.sysator.cicada.base.provider.serializer.MemoryHashMapSerializer;
import com.sysator.cicada.base.provider.serializer.Serializer;
import com.sysator.cicada.base.provider.serializer.SharedPreferencesSerializer;
import com.sysator.cicada.bean.IMToken;
import com.sysator.cicada.utils.SharedPreferenceUtils;

class RongYunTokenProviderImpl implements RongYunTokenProvider {

    private static final String FILE_NAME = "im_token";

    private Serializer memorySerializer;
    private Serializer spSerializer;

    private static RongYunTokenProviderImpl rongYunTokenProvider;

    private RongYunTokenProviderImpl() {
        initImToken();
    }

    private void initImToken() {
        memorySerializer = new MemoryHashMapSerializer(2);
        spSerializer = new SharedPreferencesSerializer() {
            @Override
            public String getFileName() {
                return FILE_NAME;
            }
        };

        // Builds at or below 2017110801 first move a token pair out of the older share_sysator
        // file.
        if (getVersionCode() <= 2017110801) {
            //old Shared Preferences
            SharedPreferences sharedPreferences = SharedPreferenceUtils.get("share_sysator");
            // Empty-string defaults mean a missing key is treated as absent.
            String oldToken = sharedPreferences.getString(FIELD_TOKEN, "");
            String oldAppKey = sharedPreferences.getString(FIELD_APPKEY, "");
            // Both values must be non-empty; a lone token or a lone app key is left in place and
            // nothing is copied.
            if (!TextUtils.isEmpty(oldToken) && !TextUtils.isEmpty(oldAppKey)) {
                // The pair is copied into im_token before the old keys are overwritten with empty
                // strings, which the isEmpty check then treats as absent on later runs.
                spSerializer.save(FIELD_TOKEN, oldToken);
                spSerializer.save(FIELD_APPKEY, oldAppKey);
                // clean old data
                sharedPreferences.edit()
                        .putString(FIELD_TOKEN, "")
                        .putString(FIELD_APPKEY, "")
                        .apply();
            }
        }

        // This runs after the migration, so a pair moved just above is loaded into memory too.
        memorySerializer.save(FIELD_TOKEN, spSerializer.get(FIELD_TOKEN));
        memorySerializer.save(FIELD_APPKEY, spSerializer.get(FIELD_APPKEY));
    }

    static RongYunTokenProviderImpl get() {
        if (rongYunTokenProvider == null) {
            rongYunTokenProvider = new RongYunTokenProviderImpl();
        }
        return rongYunTokenProvider;
    }

    @Override
    public void updateToken(IMToken imToken) {
        // A null IMToken leaves both stores unchanged.
        if (imToken == null) {
            return;
        }
        String token = imToken.getToken();
        String appKey = imToken.getAppKey();
        // Each part is saved only when non-null, so an IMToken with a null app key keeps the
        // stored one; an empty string is saved as is.
        if (token != null) {
            memorySerializer.save(FIELD_TOKEN, token);
            spSerializer.save(FIELD_TOKEN, token);
        }
        if (appKey != null) {
            memorySerializer.save(FIELD_APPKEY, appKey);
            spSerializer.save(FIELD_APPKEY, appKey);
        }
    }

    @Override
    public String getToken() {
        Object o = memorySerializer.get(FIELD_TOKEN);
        // Reads memory only, so it reflects the last updateToken or the value loaded at
        // construction.
        return (String) o;
    }

    @Override
    public String getAppkey() {
        Object o = memorySerializer.get(FIELD_APPKEY);
        return (String) o;
    }

    private int getVersionCode() {
        Context context = CicadaApp.getMyApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // This is reached only when the package lookup fails. Because 0 is at or below the
        // migration threshold, the old-file check still runs.
        return 0;
    }

    @Override
    public void clear() {
        memorySerializer.clear();
        spSerializer.clear();
    }

    @Override
    public void update(String field, Object object) {
    }
}
