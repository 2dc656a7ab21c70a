// Stand-in for cn.appsdream.nestrefresh (not served by Maven Central): only the members the app calls.
package cn.appsdream.nestrefresh.normalstyle;

import android.content.Context;
import android.util.AttributeSet;

import cn.appsdream.nestrefresh.base.AbsRefreshLayout;

public class NestRefreshLayout extends AbsRefreshLayout {
    public NestRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
