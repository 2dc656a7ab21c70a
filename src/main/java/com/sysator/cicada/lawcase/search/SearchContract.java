/*
 * Defines the MVP contract for paged project search: the presenter takes search, refresh and
 * load-more events, the module runs a keyword query for one page, and the view gets either a fresh
 * result list or an appended page.
 */
package com.sysator.cicada.lawcase.search;

import com.sysator.cicada.base.mvp.BaseModule;
import com.sysator.cicada.base.mvp.BasePresenter;
import com.sysator.cicada.base.mvp.BaseView;
import com.sysator.cicada.bean.ListResponse;
import com.sysator.cicada.bean.ProjectBean;

import java.util.List;

import org.reactivestreams.Subscriber;

public interface SearchContract {

    interface View extends BaseView {

        void showLoadMoreList(List<ProjectBean> beanList);

        void showSearchResult(List<ProjectBean> beanList);
    }

    interface Module extends BaseModule {

        void search(String keycode, int pageIndex, int limit, Subscriber<ListResponse<ProjectBean>> subscriber);
    }

    interface Presenter extends BasePresenter {

        void onRefresh();

        void onSearch(String keycode);

        void onLoadMore(int count);
    }

}
