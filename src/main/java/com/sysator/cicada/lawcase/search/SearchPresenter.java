/*
 * Drives paged project search between view and module. onSearch cancels pending requests, resets
 * to page 1 and remembers the keyword, and onRefresh reruns it. onLoadMore fetches the next page
 * only while the last response's total exceeds the items already shown. page advances only after a
 * next page arrives.
 */
package com.sysator.cicada.lawcase.search;

import com.sysator.cicada.base.mvp.BasePresenterImpl;
import com.sysator.cicada.base.mvp.BaseView;
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter;
import com.sysator.cicada.bean.ListResponse;
import com.sysator.cicada.bean.ProjectBean;

import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;

class SearchPresenter extends BasePresenterImpl<SearchContract.View, SearchContract.Module> implements SearchContract.Presenter {

    private static final int LIMIT = 20;

    private int page;
    private String keyCode;
    private DisposableSubscriber<ListResponse<ProjectBean>> searchSubscriber;
    private DisposableSubscriber<ListResponse<ProjectBean>> loadMoreSubscriber;
    /**
     * Last response from either a search or a load-more. Its total count decides whether more
     * pages exist, and it stays null until the first response arrives.
     */
    private ListResponse caseListResponse;

    SearchPresenter(SearchContract.View view, SearchContract.Module module) {
        super(view, module);
    }

    @Override
    public void onRefresh() {
        onSearch(keyCode);
    }

    @Override
    public void onSearch(String keycode) {
        // A new search supersedes any pending one. Disposing stops the old callbacks, so stale
        // results can't overwrite the new list.
        if (searchSubscriber != null) {
            searchSubscriber.dispose();
            getView().showLoadingView(false);
        }
        if (loadMoreSubscriber != null) {
            loadMoreSubscriber.dispose();
        }
        getView().showLoadingView(true);
        searchSubscriber = new SearchSubscriber(getView());
        addDisposable(searchSubscriber);
        this.keyCode = keycode;
        // page is reset to 1 when the request is made, not when it succeeds.
        getModule().search(keycode, page = 1, LIMIT, searchSubscriber);

    }

    @Override
    public void onLoadMore(int count) {
        if (count == 0) {
            //上拉加载，count为0，刷新一下
            onRefresh();
            return;
        }
        // Example: a total of 45 with 20 shown requests page 2. Once that arrives, page is 2 and
        // 40 shown requests page 3. With 45 shown the count is no longer greater, so only the
        // loading view is hidden.
        if (caseListResponse != null && caseListResponse.getCount() > count) {
            DisposableSubscriberAdapter<ListResponse<ProjectBean>> subscriber = new DisposableSubscriberAdapter<ListResponse<ProjectBean>>(getView(), false) {
                @Override
                public void onNext(ListResponse<ProjectBean> response) {
                    page++;
                    caseListResponse = response;
                    ArrayList<ProjectBean> results = response.getResults();
                    getView().showLoadMoreList(results);
                }
            };
            loadMoreSubscriber = subscriber;
            addDisposable(subscriber);
            getModule().search(keyCode, page + 1, LIMIT, subscriber);
        } else {
            getView().showLoadingView(false);
        }
    }

    private final class SearchSubscriber extends DisposableSubscriberAdapter<ListResponse<ProjectBean>> {

        SearchSubscriber(BaseView baseView) {
            super(baseView, false);
        }

        @Override
        public void onNext(ListResponse<ProjectBean> response) {
            caseListResponse = response;
            ArrayList<ProjectBean> results = response.getResults();
            getView().showSearchResult(results);
        }
    }

    @Override
    public void subscribe() {
    }
}
