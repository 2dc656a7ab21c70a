/*
 * Fetches the latest version from the server through a Retrofit UpdateService created by
 * ServiceFactory.
 */
package com.sysator.cicada.update;

import com.sysator.cicada.bean.VersionBean;
import com.sysator.cicada.http.HttpBodyFun;
import com.sysator.cicada.http.RetryFilterFun;
import com.sysator.cicada.http.SchedulersTransformer;
import com.sysator.cicada.http.ServiceFactory;

import io.reactivex.subscribers.DisposableSubscriber;

public class UpdateModuleImpl implements UpdateContract.Module {

    private UpdateService service;

    public UpdateModuleImpl() {
        service = ServiceFactory.Companion.create(UpdateService.class);
    }

    @Override
    public void checkVersion(String versionCode, String platform, DisposableSubscriber<VersionBean> subscriber) {
        // The Response stream is retried under RetryFilterFun and mapped by HttpBodyFun to the
        // subscriber's VersionBean. It passes through SchedulersTransformer before reaching that
        // subscriber, and the call returns without waiting for the result.
        service.checkVersion(versionCode, platform)
                .retryWhen(new RetryFilterFun())
                .map(new HttpBodyFun<>())
                .compose(new SchedulersTransformer<>())
                .subscribe(subscriber);
    }
}
