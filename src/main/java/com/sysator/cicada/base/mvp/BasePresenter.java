/*
 * Presenter contract of two lifecycle hooks, subscribe and its counterpart unSubscribe.
 */
package com.sysator.cicada.base.mvp;

public interface BasePresenter {

    void subscribe();

    void unSubscribe();
}
