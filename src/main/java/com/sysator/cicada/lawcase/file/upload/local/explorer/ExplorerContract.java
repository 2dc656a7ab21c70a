/*
 * Groups the view, presenter and module interfaces of an MVP directory browser. The presenter is
 * asked to open a path, and the view is given that directory's entries to list and its path to
 * display.
 */
package com.sysator.cicada.lawcase.file.upload.local.explorer;

import com.sysator.cicada.base.mvp.BaseModule;
import com.sysator.cicada.base.mvp.BasePresenter;
import com.sysator.cicada.base.mvp.BaseView;
import com.sysator.cicada.bean.FileBean;

import java.io.File;
import java.util.List;

public interface ExplorerContract {

    interface View extends BaseView {

        void showCurrentDirectory(List<FileBean> directory, int ignore);

        void showPath(File path);
    }

    interface Presenter extends BasePresenter {

        void onOpenDirectory(String path, int ignore);
    }

    interface Module extends BaseModule {

    }
}
