/*
 * Presenter that shows the cached version first and then the server's, saving each server result
 * back to the cache.
 */
package com.sysator.cicada.update;

import com.sysator.cicada.base.mvp.BasePresenterImpl;
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter;
import com.sysator.cicada.bean.VersionBean;
import com.sysator.cicada.utils.SharedPreferenceUtils;

class UpdatePresenterImpl extends BasePresenterImpl<UpdateContract.View, UpdateContract.Module>
        implements UpdateContract.Presenter {

    private static final String PLATFORM = "2";
    private String versionCode;

    UpdatePresenterImpl(UpdateContract.View view, UpdateContract.Module module, String versionCode) {
        super(view, module);
        this.versionCode = versionCode;
    }

    /**
     * The cached VersionBean under "update"/"version" is handed to the view straight away, so a
     * known update can appear before the network reply.
     */
    @Override
    public void subscribe() {
        // Update from cache
        getView().showVersion(SharedPreferenceUtils.readObject("update", "version", VersionBean.class));
        // Update from server
        onCheckVersion();
    }

    @Override
    public void onCheckVersion() {
        // Every version the server returns overwrites the cache before it is shown, so the next
        // subscribe starts from the newest known version.
        getModule().checkVersion(versionCode, PLATFORM, new DisposableSubscriberAdapter<VersionBean>(getView(), false) {
            @Override
            public void onNext(VersionBean versionBean) {
                SharedPreferenceUtils.writeObject("update", "version", versionBean);
                getView().showVersion(versionBean);
            }
        });
    }
}
