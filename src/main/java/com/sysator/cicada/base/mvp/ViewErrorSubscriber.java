package com.sysator.cicada.base.mvp;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Holds DisposableSubscriberAdapter's onError. Declared in Java so Kotlin subclasses may override
 * it taking either Throwable or Throwable?.
 */
public abstract class ViewErrorSubscriber<T> extends DisposableSubscriber<T> {

    private final BaseView view;

    protected ViewErrorSubscriber(BaseView view) {
        this.view = view;
    }

    @Override
    public void onError(Throwable t) {
        if (view != null) {
            view.showLoadingView(false);
            view.showError(t);
        }
    }
}
