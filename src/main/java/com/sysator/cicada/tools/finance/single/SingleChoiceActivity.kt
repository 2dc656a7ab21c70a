/*
 * Shows a list of single-choice options fetched by a presenter for the type passed in the
 * launching intent, marks the option already chosen, and returns the tapped option to the caller
 * as the activity result. A caller builds the launch intent with getIntent. createPresenter hands
 * the intent's type to SingleChoicePresenter, which reports back through showResult or showError.
 * The RecyclerView gets statusWrapper, which wraps the item adapter and adds loading,
 * network-error and empty views; showStatus picks among them. Tapping a row stores the result and
 * closes the screen.
 */
package com.sysator.cicada.tools.finance.single

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.Space
import android.widget.TextView
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.DrawableItemDecoration
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

class SingleChoiceActivity : PresenterActivity<ISingleChoicePresenter>(),ISingleChoiceView {

    override fun getContentViewLayoutId(): Int = R.layout.activity_recycler_view

    companion object {
        const val RESPONSE_SINGLE="single_choice"
        const val CLICK_ITEM_POSITION="click_position"
        /**
         * The preselected id goes under "single_choice", the same key as RESPONSE_SINGLE, so one
         * key carries the current id in and the chosen item back out; the default position of -1
         * means no row is marked by position.
         */
        fun getIntent(context: Context, title: String, type: String, id: String,position: Int=-1): Intent {
            return Intent(context, SingleChoiceActivity::class.java)
                .putExtra("title",title)
                .putExtra("type",type)
                .putExtra("single_choice",id)
                .putExtra(CLICK_ITEM_POSITION,position)
        }
    }


    // Types whose selection is matched by item id instead of by clicked position
    internal val checkById by lazy {
        // Any type missing from these two lists, including a missing type extra, falls back to
        // position matching; the result is computed once, on first access.
        when(intent.getStringExtra("type")){
            "签约客户状态","开发客户状态","业务类型","客户标签","工作类型"->true
            "支付方式","支出类型","收款类型","用章类型","记录行为"->true
            else -> false
        }
    }





    /**
     * The adapter set here is statusWrapper rather than the item adapter, so the list area can
     * show loading, error and empty views in place of rows.
     */
    override fun initView() {

        findViewById<IconFontTextView>(R.id.iftActionLeft).setIcon(0, 14, R.string.icon_close)
        findViewById<IconFontTextView>(R.id.iftActionLeft).singleClick {
            onBackPressed()
        }
       findViewById<IconFontTextView>(R.id.iftTitle).text=intent.getStringExtra("title")
        findViewById<IconFontTextView>(R.id.iftActionRight).visibility=View.GONE

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
                DrawableItemDecoration(ContextCompat.getDrawable(this, R.drawable.shape_divider_file_explorer)!!, LinearLayoutManager.VERTICAL))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = statusWrapper
    }


    override fun createPresenter(): SingleChoicePresenter =SingleChoicePresenter(view=this,module=SingleChoiceModule(),type=intent.getStringExtra("type"))





    internal val adapter by lazy {
       object: AutoRefreshAdapter<CacheViewHolder, SingleItemBean>(){
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                holder.containerView.findViewById<TextView>(R.id.txtName).text = get(position).name
                // With checkById true and an incoming id of "7", only the row whose id is "7" is
                // marked; otherwise an incoming position of 2 marks the third row, and -1 marks
                // none.
                val item = if (checkById) {
                    intent.getStringExtra(RESPONSE_SINGLE) == get(position).id
                }else{
                    intent.getIntExtra(CLICK_ITEM_POSITION,-1)==position
                }
                // isActivated lets the text colour state list set in onCreateViewHolder style the
                // selected row differently.
                holder.containerView.findViewById<TextView>(R.id.txtName).isActivated = item
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).visibility =
                    if (item) View.VISIBLE else View.GONE
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                val holder = CacheViewHolder(
                    layoutInflater.inflate(
                        R.layout.item_calendar_remind_list,
                        parent,
                        false
                    )
                )
                holder.containerView.findViewById<TextView>(R.id.txtName).setTextColor(
                    resources.getColorStateList(
                        R.color.common_middle_darkgray_textcolor
                    )
                )
                // The chosen item comes from adapterPosition at click time. When a position was
                // passed in, that incoming value is sent back unchanged under CLICK_ITEM_POSITION,
                // not the clicked row's index.
                holder.itemView.singleClick {
                    val position = intent.getIntExtra(CLICK_ITEM_POSITION,-1)
                    if(position!=-1){
                        setResult(
                            Activity.RESULT_OK,
                            Intent().putExtra(RESPONSE_SINGLE, get(holder.adapterPosition)).putExtra(CLICK_ITEM_POSITION,position)
                        )
                    }else{
                        setResult(
                            Activity.RESULT_OK,
                            Intent().putExtra(RESPONSE_SINGLE, get(holder.adapterPosition))
                        )
                    }
                    // setResult must run before the activity closes, or the caller would not
                    // receive the chosen item.
                    onBackPressed()
                }
                return holder
            }
        }

    }

    /**
     * Status codes: -3 shows a blank Space while loading, -5 shows the network-error view with a
     * retry button, and -2 shows the empty-list view; these are the codes passed to showStatus
     * elsewhere in this class.
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            // -3: loading
            addStatusView(-3, CacheViewHolder(Space(this@SingleChoiceActivity)))
            // -5: network error
            addStatusView(
                -5, GlobeStatusViewHolder.globalSingleActionHolder2(
                    findViewById<androidx.recyclerview.widget.RecyclerView>(
                        R.id.recyclerView
                    )
                ).apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(
                        0,
                        70,
                        getString(R.string.icon_network_error)
                    )
                    containerView.findViewById<TextView>(R.id.txtActionMessage).text =
                        getString(R.string.network_error)

                    containerView.findViewById<Button>(R.id.txtAction).apply {
                        text = getString(R.string.retry_loading)
                        singleClick {
                            // Retry switches to the loading placeholder before asking the
                            // presenter to subscribe again, so the error view leaves the screen
                            // while the request runs.
                            showStatus(-3)
                            presenter.subscribe()
                        }
                    }
                })
            // -2: empty
            addStatusView(
                -2, GlobeStatusViewHolder.globalEmptyHolder(
                    findViewById<androidx.recyclerview.widget.RecyclerView>(
                        R.id.recyclerView
                    )
                ).apply {
                    containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无数据"
                    containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(
                        0,
                        70,
                        R.string.icon_no_search_result
                    )
                })
        }
    }

    override fun showResult(result: List<SingleItemBean>) {
        adapter.refresh(newList = result, identityCheck = null)
        // showStatus ties the -2 request to adapter.isEmpty(), so the empty view relates to a
        // result list with no items.
        showStatus(-2)
    }

    override fun showError(throwable: Throwable?) {
        // Only network failures get the in-list retry view; a null throwable or any other error
        // goes to PresenterActivity's own handling.
        if (throwable != null && throwable.isNetWorkError()) {
            showStatus(-5)
        } else {
            super.showError(throwable)
        }
    }

    /**
     * Clearing the adapter first makes the adapter.isEmpty() check passed to setCurrentStatusIf
     * true, so the requested status view is not blocked by rows cached from an earlier load.
     */
    fun showStatus(status: Int, areYouClearCacheDate: Boolean = false) {
        if (areYouClearCacheDate) {
            adapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status) { adapter.isEmpty() }
    }


}
