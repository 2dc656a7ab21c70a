/*
 * Shows the customer and team chat pages for one project in a ViewPager with a matching tab strip.
 * Each page is included only when Permissions grants read access for that project. The project id
 * and status arrive through the Intent built by open and are handed to the fragments. Listeners on
 * the tabs and the pager keep their selection in step, and every touch event passes through a
 * GestureDetectorHolder first.
 */
package com.sysator.cicada.chat;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.sysator.cicada.GestureDetectorHolder;
import com.sysator.cicada.R;
import com.sysator.cicada.base.adapter.BaseFragmentPagerAdapter;
import com.sysator.cicada.base.mvp.PresenterActivity;
import com.sysator.cicada.base.permission.Permissions;
import com.sysator.cicada.bean.TabEntity;
import com.sysator.cicada.chat.chatbean.ChatFragment;
import com.sysator.cicada.chat.customer.customer_new.CustomerChatFragment;
import com.sysator.cicada.chat.team.TeamChatFragment;
import com.sysator.cicada.utils.WindowUtils;
import com.sysator.cicada.view.iconfont.IconFontTextView;

import java.util.ArrayList;

/**
 * 沟通
 */
public class CommunicateActivity extends PresenterActivity<CommunicateContact.Presenter> implements CommunicateContact.View {

    CommonTabLayout tabLayout;
    ViewPager viewPager;
    IconFontTextView iftActionLeft;
    /**
     * initView matches these labels by index, so the customer label must stay first and the team
     * label second, in step with the fragment order.
     */
    private String[] mTitles = {"客户沟通", "团队沟通"};
    private CustomerChatFragment customerChatFragment;
    private ChatFragment tempChatFragment;
    private GestureDetectorHolder gestureDetectorHolder;
    private int status;
    private static final String ID_KEY = "id_key";
    private static final String STATUS_KEY = "status_key";

    /**
     * Only builds the launch intent; the caller starts it. initView reads both extras back, and
     * status falls back to 0 when absent.
     */
    public static Intent open(Context context, String projectId, int status) {
        Intent intent = new Intent(context, CommunicateActivity.class);
        intent.putExtra(ID_KEY, projectId);
        intent.putExtra(STATUS_KEY, status);
        return intent;
    }

    @Override
    public CommunicatePresenter createPresenter() {
        // The module and presenter declare no work, so the screen's content comes from the
        // fragments alone.
        return new CommunicatePresenter(this, new CommunicateModule());
    }

    @Override
    protected void initView() {
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setIndicatorWidth(WindowUtils.dip2Px(10));
        viewPager = findViewById(R.id.view_pager);
        iftActionLeft = findViewById(R.id.iftActionLeft);
        iftActionLeft.setIcon(0, 14, getString(R.string.icon_left_allow), true, false);
        iftActionLeft.setOnClickListener(v -> onBackPressed());
        String id = getIntent().getStringExtra(ID_KEY);
        ArrayList<CustomTabEntity> dataTab = new ArrayList<>();
        // Each label matches only its own branch, so dataTab gets at most two entries, in the same
        // order the pages are added below.
        for (String title : mTitles) {
            // 控制tab的显示
            if (title.equalsIgnoreCase(mTitles[0]) && Permissions.INSTANCE.hasReadPermission(id, "CUSTOMER_CHART")) {
                dataTab.add(new TabEntity(title));
            }
            if (title.equalsIgnoreCase(mTitles[1]) && Permissions.INSTANCE.hasReadPermission(id, "TEAM_CHART")) {
                dataTab.add(new TabEntity(title));
            }
        }
        status = getIntent().getIntExtra(STATUS_KEY, 0);
        // The pager gets only the pages whose tabs are shown, customer first then team.
        ArrayList<Fragment> mFragments = new ArrayList<>();
        ArrayList<String> pageTitles = new ArrayList<>();
        // Both fragments are created even when a permission check below keeps one out of the
        // pager.
        customerChatFragment = CustomerChatFragment.Companion.newInstance(id);
        tempChatFragment = TeamChatFragment.newInstance(id, status);
        if (Permissions.INSTANCE.hasReadPermission(id, "CUSTOMER_CHART")) {
            mFragments.add(customerChatFragment);
            pageTitles.add(mTitles[0]);
        }
        if (Permissions.INSTANCE.hasReadPermission(id, "TEAM_CHART")) {
            mFragments.add(tempChatFragment);
            pageTitles.add(mTitles[1]);
        }
        // pageTitles and mFragments are filled together, so title i always labels fragment i.
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), pageTitles.toArray(new String[0]), mFragments);
        viewPager.setAdapter(adapter);
        // With neither permission the pager has no pages, and the tab strip gets no data and no
        // listeners.
        if (!dataTab.isEmpty()) {
            tabLayout.setTabData(dataTab);
            tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabSelect(int position) {
                    // Tab and page positions line up because both lists were filtered by the same
                    // two permission checks in the same order.
                    viewPager.setCurrentItem(position);
                }

                @Override
                public void onTabReselect(int position) {

                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    tabLayout.setCurrentTab(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }


    ////////////////////////// gesture  //////////////////////

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Created lazily on the first touch event.
        if (gestureDetectorHolder == null) {
            gestureDetectorHolder = new GestureDetectorHolder(this);
        }
        // Short-circuits: when the holder returns false, super is never called, so no child view
        // receives the event.
        return gestureDetectorHolder.dispatchMotionEvent(ev, iftActionLeft, findViewById(R.id.chart_content)) && super.dispatchTouchEvent(ev);
    }

    @Override
    protected int getContentViewLayoutId() {
        // The layout must contain the tabLayout, view_pager, iftActionLeft and chart_content ids
        // that initView and dispatchTouchEvent look up.
        return R.layout.activity_communicate;
    }

}
