// Stand-in for cn.appsdream.nestrefresh (not served by Maven Central): only the members the app calls.
package cn.appsdream.nestrefresh.base;

public interface OnPullListener {
    void onRefresh(AbsRefreshLayout listLoader);

    void onLoading(AbsRefreshLayout listLoader);
}
