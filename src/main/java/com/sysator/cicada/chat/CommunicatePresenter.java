/*
 * Connects the communicate view and module through BasePresenterImpl. Its own subscribe and
 * unSubscribe are empty, so it starts no loading of its own.
 */
package com.sysator.cicada.chat;

import com.sysator.cicada.base.mvp.BasePresenterImpl;

class CommunicatePresenter extends BasePresenterImpl<CommunicateContact.View, CommunicateContact.Module>
        implements CommunicateContact.Presenter {

    public CommunicatePresenter(CommunicateContact.View view, CommunicateContact.Module module) {
        super(view, module);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }
}
