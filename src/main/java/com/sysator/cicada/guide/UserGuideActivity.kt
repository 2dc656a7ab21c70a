/*
 * Shows a three-page onboarding guide and then sends the user on to the next screen. The ViewPager
 * holds three blank placeholder views that only make the pages swipeable. The three guide
 * fragments, the indicator image and the enter button are animated from the pager's scroll
 * callbacks instead. The page-change listener records which page a drag started on, so it can tell
 * a forward swipe from a backward one. Skip and enter both call gotoMainActivity, which picks the
 * visitor, home or login screen and closes this one shortly afterwards.
 */
package com.sysator.cicada.guide

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.login.LoginActivity
import com.sysator.cicada.login.visitor.VisitorActivity
import com.sysator.cicada.matchWaterDropScreen
import com.sysator.cicada.startHomePage
import com.sysator.cicada.utils.LogUtils

class UserGuideActivity : BaseActivity() {

    companion object {
        /**
         * Uses the transition-aware start when the caller is a BaseActivity, and a plain
         * startActivity otherwise.
         */
        fun open(context: Context) {
            if (context is BaseActivity) {
                context.startActivityWithTransition(Intent(context, UserGuideActivity::class.java))
            } else {
                context.startActivity(Intent(context, UserGuideActivity::class.java))
            }
        }
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_user_guide
    }

    override fun initView() {

        val indicatorAnimationView = AnimationView(
            findViewById(R.id.imgIndicator),
            ViewPager.SCROLL_STATE_DRAGGING,
            0f..0f, 0f..0.3f,
            -0.525f..-1f, 0f..-0.3f
        )

        findViewById<TextView>(R.id.txtSkip).setOnClickListener {
            gotoMainActivity()
        }

        val btnEnter = findViewById<TextView>(R.id.btnEnter)
        btnEnter.paint?.isFakeBoldText = true
        // The button starts hidden; onPageSelected hides it again on pages 0 and 1 and leaves it
        // as it is on page 2.
        btnEnter.visibility = View.GONE
        btnEnter.background =
            ShadowDrawableHelper.buttonRadiusDrawable(this, btnEnter.background)
        btnEnter.setOnClickListener {
            gotoMainActivity()
        }

        val btnAnimationView = AnimationView(
            btnEnter,
            ViewPager.SCROLL_STATE_DRAGGING,
            0.7f..1f, 0f..0.3f,
            -0.6f..-1f, 0f..-0.3f
        )

        // These empty views only give the pager three pages to swipe; what the user sees comes
        // from the fragments.
        val views = arrayOfNulls<View>(3)
        for (i in views.indices) {
            val layoutParams = ViewPager.LayoutParams()
            val view = View(this)
            view.layoutParams = layoutParams
            views[i] = view
        }
        // Each cast throws if its fragment id is missing from the layout or holds another fragment
        // type.
        val fragmentList: List<TransformerFragment?> = arrayListOf(
            supportFragmentManager.findFragmentById(R.id.fragment_guide_one) as GuideOneFragment,
            supportFragmentManager.findFragmentById(R.id.fragment_guide_two) as GuideTwoFragment,
            supportFragmentManager.findFragmentById(R.id.fragment_guide_three) as GuideThreeFragment,
        )

        val pager = findViewById<ViewPager>(R.id.viewPager)
        val adapter: PagerAdapter =object : PagerAdapter() {

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun getCount(): Int {
                return views.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(views[position])
                return Unit
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(views[position])
            }

        }
        pager.adapter = adapter
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            private var state = 0
            // Set when a drag begins; onPageScrolled compares the reported position with it to
            // find the swipe direction.
            private var draggingPage = 0

            override fun onPageScrollStateChanged(state: Int) {
                this.state = state
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    draggingPage = pager.currentItem
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                LogUtils.e("onPageScrolled", "position: $position, positionOffset: $positionOffset, positionOffsetPixels: $positionOffsetPixels")
                //左滑
                if (position == draggingPage) {
                    //左: 当前页面，及右边的页面偏移
                    val rate = Math.min(Math.max(positionOffset * 2F, 0f), 1f)
                    (fragmentList.size - 1).let { if (position >= 0 && it > position) rate else null }
                        ?.let {
                        fragmentList[position]!!.openExit(it)
                        fragmentList[position + 1]!!.openEnter(it)

                        // The indicator and button animate only between pages 1 and 2.
                        if (position == 1) {
                            indicatorAnimationView.openExit(it)
                            btnAnimationView.openEnter(it)
                        }
                    }

                    //右滑
                } else if (position == draggingPage - 1) {
                    //右: 当前页面，及左边的页面偏移
                    val rate = Math.min(Math.max((positionOffset - 1) * 2F, -1f), 0f)
                    (fragmentList.size - 1).let { if (position >= 0 && it > position) rate else null }
                        ?.let {
                        fragmentList[position]!!.closeEnter(it)
                        fragmentList[position + 1]!!.closeExit(it)

                        if (position == 1) {
                            indicatorAnimationView.closeEnter(it)
                            btnAnimationView.closeExit(it)
                        }
                    }
                }

            }

            override fun onPageSelected(position: Int) {
                // Swaps the indicator image for pages 0 and 1; nothing here changes it for page 2.
                if (position == 0) {
                    findViewById<ImageView>(R.id.imgIndicator)
                        .setImageResource(R.drawable.user_guide_indicator_1)
                    findViewById<TextView>(R.id.btnEnter).visibility = View.GONE
                } else if (position == 1) {
                    findViewById<ImageView>(R.id.imgIndicator)
                        .setImageResource(R.drawable.user_guide_indicator_2)
                    findViewById<TextView>(R.id.btnEnter).visibility = View.GONE
                }

            }
        })

        matchWaterDropScreen(this)
    }

    private fun gotoMainActivity() {
        // The visitor session is checked first, then a stored token; with neither, the login
        // screen opens with the "launcher" extra set to true.
        if (SessionProvider.get().isVisitor()) {
            startActivityWithTransition(Intent(this, VisitorActivity::class.java))
        } else if (TokenProvider.get().hasToken()) {
            startHomePage(this)
        } else {
            startActivity(Intent(this, LoginActivity::class.java)
                    .putExtra("launcher", true))
        }

        // Finishing waits 500 ms, posted on the pager, so this screen stays up while the next one
        // starts.
        findViewById<ViewPager>(R.id.viewPager).postDelayed(object : Runnable {
            override fun run() {
                this@UserGuideActivity.finish()
            }
        }, 500)
    }
}
