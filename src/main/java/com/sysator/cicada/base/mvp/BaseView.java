/*
 * View contract for reporting an error and toggling a loading indicator.
 */
package com.sysator.cicada.base.mvp;

public interface BaseView {

    void showError(Throwable e);

    void showLoadingView(boolean showOrHide);
}
