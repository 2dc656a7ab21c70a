// Stand-in for MultiStateView 1.x (com.kennyc.view, not served by Maven Central): only the members the app calls.
package com.kennyc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Children are found by android:tag "content", "error" or "empty"; an untagged first child is the
 * content. Only the current state's view is visible.
 */
public class MultiStateView extends FrameLayout {
    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    private static final String[] TAGS = {"content", "error", "empty"};

    private int viewState = VIEW_STATE_CONTENT;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getView(int state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (TAGS[state].equals(String.valueOf(child.getTag()))) return child;
        }
        return state == VIEW_STATE_CONTENT && getChildCount() > 0 && getChildAt(0).getTag() == null ? getChildAt(0) : null;
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int state) {
        viewState = state;
        View shown = getView(state);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setVisibility(getChildAt(i) == shown ? VISIBLE : GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setViewState(viewState);
    }
}
