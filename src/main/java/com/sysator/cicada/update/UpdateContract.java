/*
 * Declares the MVP contract for the version check: the presenter triggers onCheckVersion, the
 * module's checkVersion delivers a VersionBean for a channel and version code to an RxJava
 * subscriber, and the view shows it.
 */
package com.sysator.cicada.update;

import com.sysator.cicada.base.mvp.BaseModule;
import com.sysator.cicada.base.mvp.BasePresenter;
import com.sysator.cicada.base.mvp.BaseView;
import com.sysator.cicada.bean.VersionBean;

import io.reactivex.subscribers.DisposableSubscriber;

public interface UpdateContract {

    interface View extends BaseView {
        void showVersion(VersionBean bean);
    }

    interface Presenter extends BasePresenter {
        void onCheckVersion();
    }

    interface Module extends BaseModule {
        void checkVersion(String channel, String versionCode, DisposableSubscriber<VersionBean> subscriber);
    }
}
