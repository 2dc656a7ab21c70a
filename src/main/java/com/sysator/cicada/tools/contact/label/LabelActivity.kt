/*
 * Shows the tag list as rows with check icons. The presenter loads the server's tags and hands
 * them to showLabelList. The selected tags come in through the intent, a tap toggles a tag in or
 * out of that same list, and the confirm action sends the list back.
 */
package com.sysator.cicada.tools.contact.label

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.CicadaApp
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

/** Picks a contact's tags from the server's tag list; returns them as the "labels" extra. */
class LabelActivity : PresenterActivity<LabelContact.Presenter>(), LabelContact.View {

    /**
     * Read lazily from the launching intent, or an empty list if the extra is absent. This single
     * mutable list is what the rows test against, what taps edit and what is returned on confirm.
     */
    private val selected by lazy { intent.getStringArrayListExtra(KEY_LABELS) ?: arrayListOf() }

    private val adapter = object : AutoRefreshAdapter<CacheViewHolder, String>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CacheViewHolder(layoutInflater.inflate(R.layout.item_contact_label, parent, false)).apply {
                itemView.singleClick {
                    val label = get(adapterPosition)
                    // remove returns false when the label is not present, so one tap either
                    // unchecks or checks.
                    if (!selected.remove(label)) selected.add(label)
                    // Only the tapped row is rebound, which redraws its icon from the new state of
                    // selected.
                    notifyItemChanged(adapterPosition)
                }
            }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            holder.containerView.findViewById<TextView>(R.id.txtName).text = get(position)
            holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).replaceIcon(0,
                getString(if (get(position) in selected) R.string.icon_checked_round else R.string.icon_unchecked_round))
        }
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_case_customer_tag_list

    override fun createPresenter(): LabelContact.Presenter = LabelPresenter(this, LabelModule())

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle).text = "选择标签"
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_close)
            singleClick { onBackPressed() }
        }
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            setIcon(0, 18, R.string.icon_ensure)
            singleClick {
                // Tags that were preselected and never untapped are returned as well, not just the
                // ones tapped now.
                setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(KEY_LABELS, selected))
                onBackPressed()
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@LabelActivity)
            adapter = this@LabelActivity.adapter
        }
    }

    override fun showLabelList(list: MutableList<String>) {
        // Preselected tags missing from the server list are appended so they still show and can be
        // unchecked. For example, list [A,B] with selected [B,C] gives [A,B,C]; distinct keeps the
        // first occurrence of each tag.
        adapter.refresh((list + selected).distinct(), null)
    }

    companion object {
        private const val KEY_LABELS = "labels"

        /**
         * Built from the application context, so the caller only has to start it for a result to
         * receive the chosen tags.
         */
        fun newIntent(tags: ArrayList<String>): Intent =
            Intent(CicadaApp.getMyApplicationContext(), LabelActivity::class.java).putStringArrayListExtra(KEY_LABELS, tags)
    }
}
