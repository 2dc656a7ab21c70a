/*
 * Groups the communicate screen's MVP contracts; its View, Presenter and Module interfaces add
 * nothing to their bases.
 */
package com.sysator.cicada.chat;

import com.sysator.cicada.base.mvp.BaseModule;
import com.sysator.cicada.base.mvp.BasePresenter;
import com.sysator.cicada.base.mvp.BaseView;

public class CommunicateContact {

    interface View extends BaseView {
    }

    interface Presenter extends BasePresenter {
    }

    interface Module extends BaseModule {
    }
}
