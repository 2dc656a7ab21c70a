// Stand-in for cn.appsdream.nestrefresh (not served by Maven Central): only the members the app calls.
package cn.appsdream.nestrefresh.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Children: the first child that is not a LoaderDecor is the content; a LoaderDecor child before
 * it is the header, one after it the footer. Pulling the content down past the header's height
 * refreshes; dragging or scrolling the content to its end loads more.
 */
public abstract class AbsRefreshLayout extends ViewGroup {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_ALL = 3;

    public interface LoaderDecor {
        void scrollRate(int y);

        void setState(int state);
    }

    protected View mHeaderView;
    protected View mFooterView;
    protected View mTargetView;
    private OnPullListener mListener;
    private boolean mPullRefreshEnable = true, mPullLoadEnable = true, mRefreshing, mLoading, mDragging;
    /** Shift of the content: above 0 the header shows, below 0 the footer. */
    private int mOffset;
    private float mLastY;
    private final int mTouchSlop;
    private final ViewTreeObserver.OnScrollChangedListener mScrollListener = () -> {
        if (mTargetView != null && mTargetView.canScrollVertically(-1)) checkLoad();
    };

    public AbsRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (!(child instanceof LoaderDecor)) {
            if (mTargetView == null) mTargetView = child;
        } else if (mTargetView == null) mHeaderView = child;
        else mFooterView = child;
    }

    public void setOnLoadingListener(OnPullListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
    }

    public boolean isPullRefreshEnable() { return mPullRefreshEnable; }

    public boolean isPullLoadEnable() { return mPullLoadEnable; }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoadingMore() {
        return mLoading;
    }

    public void invokeRefresh() {
        mRefreshing = true;
        if (mHeaderView != null) {
            mOffset = mHeaderView.getMeasuredHeight();
            ((LoaderDecor) mHeaderView).setState(STATE_REFRESHING);
        }
        requestLayout();
        if (mListener != null) mListener.onRefresh(this);
    }

    /** Returns null; typed Object so that the app's expression-bodied override (type Any) fits. */
    public Object onLoadFinished() {
        mRefreshing = false;
        mLoading = false;
        mOffset = 0;
        if (mHeaderView != null) ((LoaderDecor) mHeaderView).setState(STATE_NORMAL);
        if (mFooterView != null) ((LoaderDecor) mFooterView).setState(STATE_NORMAL);
        requestLayout();
        return null;
    }

    private void checkLoad() {
        if (!mPullLoadEnable || mLoading || mRefreshing || mTargetView == null || mTargetView.canScrollVertically(1))
            return;
        mLoading = true;
        if (mFooterView != null) {
            mOffset = -mFooterView.getMeasuredHeight();
            ((LoaderDecor) mFooterView).setState(STATE_REFRESHING);
            requestLayout();
        }
        if (mListener != null) mListener.onLoading(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mTargetView) measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        if (mTargetView != null) {
            boolean free = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;
            mTargetView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    free ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            if (free) height = mTargetView.getMeasuredHeight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        if (mTargetView != null) mTargetView.layout(0, mOffset, w, mOffset + h);
        if (mHeaderView != null) mHeaderView.layout(0, mOffset - mHeaderView.getMeasuredHeight(), w, mOffset);
        if (mFooterView != null) mFooterView.layout(0, h + mOffset, w, h + mOffset + mFooterView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mLastY;
            if (dy > mTouchSlop && mPullRefreshEnable && mHeaderView != null && !mRefreshing && !mLoading
                    && mTargetView != null && !mTargetView.canScrollVertically(-1)) {
                mDragging = true;
                mLastY = ev.getY();
            } else if (dy < -mTouchSlop) checkLoad();
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) return super.onTouchEvent(ev);
        int headerHeight = mHeaderView.getMeasuredHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mOffset = Math.max(0, mOffset + (int) ((ev.getY() - mLastY) / 2));
                mLastY = ev.getY();
                ((LoaderDecor) mHeaderView).scrollRate(mOffset);
                ((LoaderDecor) mHeaderView).setState(mOffset >= headerHeight ? STATE_READY : STATE_NORMAL);
                requestLayout();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mOffset >= headerHeight && headerHeight > 0) invokeRefresh();
                else onLoadFinished();
                break;
        }
        return true;
    }
}
