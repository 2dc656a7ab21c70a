/*
 * Builds a feedback screen where the user picks one of three question categories in a three-column
 * grid and types a description, then submits both through the presenter. The commit button checks
 * that the description is not empty, shows the loading view and passes the chosen category number,
 * the text and a version string to presenter.commit. The presenter later calls commitSuccess,
 * which hides the loading view and either closes the screen or shows a failure toast. The inner
 * LabelAdapter holds the selected position, and the commit handler reads it to look up the chosen
 * label.
 */
package com.sysator.cicada.personal.feedback

import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.itemdecoration.GridLayoutItemDecoration
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.getKeyString
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

class FeedbackActivity : PresenterActivity<FeedbackContract.Presenter>(), FeedbackContract.View {

    /**
     * Each pair holds the number sent as the question type and the text shown. Position 0 holds
     * type 1, so the default selection submits type 1.
     */
    private val labels by lazy {
        listOf(
                1 to "功能问题", 2 to "操作问题", 3 to "其他建议"
        )
    }

    private val adapter by lazy { LabelAdapter() }


    /**
     * Prefixes the installed versionName with "v". If the package lookup throws
     * NameNotFoundException, it falls back to "v1.0" instead of failing the submit.
     */
    private fun getVersionName(): String {
        val packageManager = packageManager
        return try {
            val packInfo = packageManager.getPackageInfo(packageName, 0)
            "v${packInfo.versionName}"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            "v1.0"
        }
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).let {
            it.setIcon(0, 14, getString(R.string.icon_left_allow))
            it.setOnClickListener { onBackPressed() }
        }

        findViewById<IconFontTextView>(R.id.iftTitle).let {
            it.text = getString(R.string.user_response)
        }
        findViewById<IconFontTextView>(R.id.iftActionRight).visibility = View.GONE

        findViewById<TextView>(R.id.mTvLabelTitle).let {
            val string = getString(R.string.question_label)
            it.text = string.getKeyString(false)
        }

        findViewById<RecyclerView>(R.id.mRecyclerView).let {
            it.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
            it.addItemDecoration(GridLayoutItemDecoration().apply {
                setHorizontalMiddleDecoration(WindowUtils.dip2Px(10f))
            })
            it.adapter = adapter
        }

        findViewById<TextView>(R.id.mTvDescTitle).let {
            val string = getString(R.string.question_desc)
            it.text = string.getKeyString(false)
        }

        findViewById<TextView>(R.id.mTvCommit).singleClick {
            findViewById<EditText>(R.id.mEtDesc).let {
                // An empty description stops the submit, and the field's own hint is shown as the
                // toast message.
                if (it.text == null || it.text.isEmpty()) {
                    ToastUtils.showToast(it.hint.toString())
                } else {
                    showLoadingView(true)
                    // choosePos starts at 0 and only ever takes a bound position, so it always
                    // indexes into labels. For example, tapping the third label sets choosePos to
                    // 2, which sends type 3.
                    presenter.commit(adapter[adapter.choosePos].first, findViewById<EditText>(R.id.mEtDesc).text.toString(), getVersionName())
                }
            }
        }

        // Fills the grid once the layout manager, decoration and adapter are all attached.
        adapter.refresh(labels, null)
    }


    override fun createPresenter(): FeedbackContract.Presenter = FeedbackPresenter(this, FeedbackModule())


    /**
     * The presenter calls this on both its success and error paths, so the loading view is hidden
     * either way. Only a true result leaves the screen.
     */
    override fun commitSuccess(success: Boolean) {
        showLoadingView(false)
        if (success) {
            ToastUtils.showToast("提交成功", true)
            onBackPressed()
        } else {
            ToastUtils.showToast("提交失败")
        }
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_feedback


    inner class LabelAdapter : AutoRefreshAdapter<CacheViewHolder, Pair<Int, String>>() {

        /**
         * This is the index of the highlighted label, so the first label is preselected. Only the
         * click listener in onBindViewHolder changes it.
         */
        var choosePos = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            return CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_feedback_label, parent, false))
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            holder.containerView.findViewById<TextView>(R.id.mTvLabel).let {
                it.text = get(position).second
            }
            // Both branches set colour, background and check visibility explicitly, because a
            // recycled holder may still carry the other style.
            if (position == choosePos) {
                holder.containerView.findViewById<TextView>(R.id.mTvLabel).let {
                    it.setTextColor(ContextCompat.getColor(this@FeedbackActivity, R.color.cooperate_color_fachan_blue))
                    it.setBackgroundResource(R.drawable.bg_lebel_choose)
                }
                holder.containerView.findViewById<ImageView>(R.id.mIvChoose).visibility = View.VISIBLE
            } else {
                holder.containerView.findViewById<TextView>(R.id.mTvLabel).let {
                    it.setTextColor(ContextCompat.getColor(this@FeedbackActivity, R.color.cooperate_color_text_weak))
                    it.setBackgroundResource(R.drawable.bg_label_normal)
                }
                // INVISIBLE rather than GONE keeps the check icon's layout space, so the item
                // keeps its size when unselected.
                holder.containerView.findViewById<ImageView>(R.id.mIvChoose).visibility = View.INVISIBLE
            }

            // The listener captures the position it was bound with. A full notifyDataSetChanged
            // rebinds both the old and the new highlighted item, and tapping the current item does
            // nothing.
            holder.containerView.findViewById<TextView>(R.id.mTvLabel).setOnClickListener {
                if (choosePos != position) {
                    adapter.choosePos = position
                    notifyDataSetChanged()
                }
            }
        }
    }
}
