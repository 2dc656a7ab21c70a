/*
 * Implements every UpdateContract.View callback as a no-op, so a subclass need only override the
 * callbacks it uses.
 */
package com.sysator.cicada.update;

import com.sysator.cicada.bean.VersionBean;

public class UpdateViewAdapter implements UpdateContract.View {
    @Override
    public void showVersion(VersionBean versionBean) {
        
    }

    @Override
    public void showLoadingView(boolean show) {
        
    }

    @Override
    public void showError(Throwable throwable) {
        
    }

}
