/*
 * Shows the customer search results for one keyword as three tabbed pages, each a ResultFragment
 * built from a type code and the keyword. The ViewPager adapter and the XTabLayout listener share
 * the hasRequest flags, so each page calls backToRefresh only the first time it is requested or
 * selected. Selecting a tab also shows the fragment whose tag matches the tab text, and
 * unselecting hides it. A result for request code 547 with RESULT_OK refreshes every page. Callers
 * build the launch Intent with newInstance, which carries the keyword.
 */
package com.sysator.cicada.tools.customer.search.allresult

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.search.allresult.fragment.ResultFragment
import com.sysator.cicada.xtablayout.XTabLayout
import kotlinx.android.synthetic.main.activity_all_result.*

class AllResultActivity : PresenterActivity<AllResultContract.Presenter>(), AllResultContract.View {
    /**
     * 布局 ID
     */
    @LayoutRes
    override fun getContentViewLayoutId(): Int {
        // Returns the layout held in contentViewLayoutId, which is activity_all_result.
        return contentViewLayoutId
    }

    /**
     * 初始化控件
     */
    override fun initView() {
        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        // singleClick wraps the back action.
        iftActionLeft.singleClick {
            onBackPressed()
        }
        iftTitle.text = getString(R.string.customer_search)
        // 按类型 "2"、"3"、"1" 依次添加结果页
        fragments.add(ResultFragment.newFragment("2", keyWord))
        fragments.add(ResultFragment.newFragment("3", keyWord))
        // Page indexes 0 to 2 line up with hasRequest and titles, so all three must keep the same
        // length and order.
        fragments.add(ResultFragment.newFragment("1", keyWord))

        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // The first request for a page sets its flag and refreshes it, and later calls
                // return the same fragment without reloading. For example, swiping to page 1 and
                // then selecting tab 1 refreshes it once.
                if (!hasRequest[position]) {
                    hasRequest[position] = true
                    fragments[position].backToRefresh()
                }
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            // This is left empty, so the adapter does not remove pages that leave the pager, and
            // the fragments list keeps them.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {}
        }
        // Builds one tab per adapter page, titled through getPageTitle.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: XTabLayout.Tab) {
                // Looks up a fragment tagged with the tab text and hides it only when one is found
                // and the state is not saved, since committing after the state is saved throws.
                val fragment = supportFragmentManager.findFragmentByTag(tab.text?.toString())
                if (fragment != null && !supportFragmentManager.isStateSaved)
                    supportFragmentManager.beginTransaction()
                            .hide(fragment)
                            .commit()
            }

            override fun onTabReselected(tab: XTabLayout.Tab) {}

            override fun onTabSelected(tab: XTabLayout.Tab) {
                val position = tab.position
                // This is the same guard as in getItem, so whichever runs first does the single
                // refresh.
                if (!hasRequest[position]) {
                    hasRequest[position] = true
                    fragments[position].backToRefresh()
                }
                viewPager.currentItem = position
                val fragment = supportFragmentManager.findFragmentByTag(tab.text?.toString())
                if (fragment != null && !supportFragmentManager.isStateSaved)
                    supportFragmentManager.beginTransaction()
                            .show(fragment)
                            .commit()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // hasRequest is left unchanged here, so the refresh reloads all pages without resetting
        // their flags.
        if (requestCode == 547) {
            if (resultCode == Activity.RESULT_OK) {
                fragments.forEach {
                    it.backToRefresh()
                }
            }
        }
    }

    /**
     * 创建 Presenter
     *
     * @return Presenter 对象
     */
    override fun createPresenter(): AllResultContract.Presenter {
        return AllResultPresenter(this, AllResultModule())
    }

    // Holds one flag per page, set once that page has been refreshed. Its size must match
    // fragments.
    private val hasRequest =
            booleanArrayOf(false, false, false)

    private val fragments: ArrayList<ResultFragment> = arrayListOf()

    // Read on first use from the extra that newInstance sets. The activity expects it to be
    // present.
    private val keyWord: String by lazy {
        intent.getStringExtra(KEY_KEYWORD)
    }

    // Tab titles in page order, matching types "2", "3" and "1".
    private val titles: Array<String> by lazy {
        arrayOf(getString(R.string.develop_customer), getString(R.string.subscribers_customer), getString(R.string.high_seas_customer))
    }

    /**
     * 布局 ID
     */
    @LayoutRes
    private val contentViewLayoutId = R.layout.activity_all_result

    companion object {
        private const val KEY_KEYWORD = "keyword"

        /**
         * Builds the launch Intent, storing the keyword under KEY_KEYWORD for keyWord to read.
         */
        fun newInstance(context: Context, keyWord: String) = Intent(context, AllResultActivity::class.java).apply {
            putExtra(KEY_KEYWORD, keyWord)
        }
    }
}
