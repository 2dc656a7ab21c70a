/*
 * Lets the user type an organization name, suggests matching names as they type, and returns
 * either a picked suggestion or the typed text to the calling screen. Each text change stores the
 * trimmed keyword in currentKeyWord and asks the presenter for the first page of matches.
 * Load-more from the refresh layout asks for the next page with the same keyword. The presenter
 * answers through showGetData, which replaces or extends the list in the AutoRefreshAdapter inside
 * thisAdapter, and each bound row highlights the keyword. Picking a row or pressing Done sets
 * RESULT_OK and finishes.
 */
package com.sysator.cicada.tools.customer.search_organization_info

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener

import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.closeInputMethod
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.LogUtils
import com.sysator.cicada.view.refresh.RefreshLayout

import kotlinx.android.synthetic.main.activity_organization_search.*
import kotlinx.android.synthetic.main.view_organization_search.view.*

class OrganizationSearchActivity : PresenterActivity<OrganizationSearchContract.Presenter>(),
    OrganizationSearchContract.View {

    companion object {
        /**
         * Extra keys for the result intent. keyIsNoContent is put (as true) only on the Done path,
         * so a caller can tell typed text from a picked suggestion by its presence.
         */
        const val keyName = "organization"
        const val keyIsNoContent = "keyIsNoContent"

        /**
         * Only builds the intent; starting it, and receiving the result set below, is left to the
         * caller.
         */
        fun open(context: Context): Intent {
            return Intent(context, OrganizationSearchActivity::class.java)
        }
    }

    // Shared by the text watcher, the load-more listener and row binding. It starts empty, so
    // load-more before any typing returns early.
    var currentKeyWord: String? = ""

    override fun onResume() {
        super.onResume()
        // Runs on every resume and is queued on the view 250 ms later, so returning to the screen
        // re-opens the keyboard.
        editSearchOrganization.postDelayed(
            {
                editSearchOrganization.openInputMethod()
            }, 250L
        )
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_organization_search

    override fun createPresenter(): OrganizationSearchPresenter =
        OrganizationSearchPresenter(this, OrganizationSearchModule())

    override fun initView() {
        editSearchOrganization.singleClick {
            editSearchOrganization.postDelayed(
                {
                    editSearchOrganization.openInputMethod()
                }, 250L
            )
        }

        editSearchOrganization.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The stored keyword is trimmed, and emptiness is tested on the trimmed keyword, so
                // whitespace-only input hides the list and does not search.
                currentKeyWord = s.toString().trim()
                if (currentKeyWord!!.isNotEmpty()) {
                    searchKeyWordsRecyclerView.visibility = View.VISIBLE
                    // false marks a first-page search, so showGetData replaces the list instead of
                    // appending.
                    presenter.searchOrganizationKey(false, currentKeyWord!!)
                } else {
                    searchKeyWordsRecyclerView.visibility = View.GONE
                }
            }
        })

        // Done returns the raw field text, untrimmed, unlike currentKeyWord. TextUtils.isEmpty
        // only rejects length 0, so "  " is still returned. Returning false for empty text leaves
        // the event unconsumed and keeps the screen open.
        editSearchOrganization.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val content = (v as EditText).text.toString()
                if (TextUtils.isEmpty(content)) {
                    false
                } else {
                    editSearchOrganization.closeInputMethod()
                    setResult(
                        RESULT_OK, Intent()
                            .putExtra(keyName, content)
                            .putExtra(keyIsNoContent, true)
                    )
                    finishAfterTransition()
                    true
                }
            } else {
                false
            }
        }

        // Finishes without setResult, so the caller receives RESULT_CANCELED and no extras.
        txtCancelOrganization.singleClick {
            editSearchOrganization.closeInputMethod()
            finishAfterTransition()
        }

        searchKeyWordsRecyclerView.run {
            layoutManager = LinearLayoutManager(context)
            adapter = thisAdapter
            // Returns false so the list still scrolls and takes clicks; touching it only hides the
            // keyboard.
            setOnTouchListener { _, _ ->
                editSearchOrganization.closeInputMethod()
                false
            }
        }

        findViewById<RefreshLayout>(R.id.refreshLayout).setOnLoadingListener(object : OnPullListener {
            override fun onLoading(listLoader: AbsRefreshLayout?) {
                // No paging without a keyword. Only a trimmed string is ever assigned, so the !!
                // does not throw in the shown code.
                if (currentKeyWord?.isEmpty()!!) {
                    return
                }
                presenter.searchOrganizationKey(true, currentKeyWord!!)
            }

            override fun onRefresh(listLoader: AbsRefreshLayout?) {

            }
        })
        // Only bottom load-more is used; onRefresh above is left empty to match.
        findViewById<RefreshLayout>(R.id.refreshLayout).setPullRefreshEnable(false)
    }

    // An exception, including the IllegalStateException from getAutoRefreshAdapter, is printed and
    // swallowed, so the list simply stays as it was.
    override fun showGetData(isLoadMore: Boolean, t: ResponseOrganizationKeyBean) {
        try {
            if (isLoadMore) {
                searchKeyWordsRecyclerView.getAutoRefreshAdapter()?.addAll(
                    t.data
                )
            } else {
                searchKeyWordsRecyclerView.getAutoRefreshAdapter()?.refresh(
                    t.data, null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Unwraps the adapter wrappers down to the AutoRefreshAdapter; null when no adapter is set
    private fun RecyclerView.getAutoRefreshAdapter(): AutoRefreshAdapter<CacheViewHolder, Data>? {
        // Unwraps through wrappedAdapter until it reaches an AutoRefreshAdapter or a non-wrapper.
        // Reaching a non-wrapper that is not an AutoRefreshAdapter throws.
        var current: RecyclerView.Adapter<*>? = adapter ?: return null
        while (current is AbsAdapterWrapper<*> && current !is AutoRefreshAdapter<*, *>) {
            current = current.wrappedAdapter
        }
        // The cast checks only the class; the generic arguments are erased and not verified.
        @Suppress("UNCHECKED_CAST")
        return current as? AutoRefreshAdapter<CacheViewHolder, Data>
            ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
    }

    override fun refreshLayout(): RefreshLayout = findViewById(R.id.refreshLayout)

    // Built on first access in initView. Rows are created by the AutoRefreshAdapter set as client,
    // while StatusWrapper is what the RecyclerView holds.
    private val thisAdapter: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            client = object :
                AutoRefreshAdapter<CacheViewHolder, Data>() {
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): CacheViewHolder {
                    return CacheViewHolder(
                        layoutInflater.inflate(
                            R.layout.view_organization_search,
                            parent,
                            false
                        )
                    )
                }

                override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                    get(position).let { data ->
                        LogUtils.i("==", "${data.name}\n")
                        try {
                            // The name is parsed as HTML, so markup is dropped and matching runs
                            // on the visible text.
                            holder.containerView.viewOrganizationSearchName.let { view ->
                                val builder = SpannableStringBuilder(
                                    Html.fromHtml(data.name)
                                )
                                // The keyword is matched literally, not as a pattern
                                currentKeyWord?.let { Regex(Regex.escape(it)) }!!.run {
                                    val m = findAll(builder)
                                    for (it in m) {
                                        // The IntRange is inclusive but the span end is exclusive,
                                        // hence last + 1. In the example that gives a span from 8
                                        // to 12, clamped to the text length.
                                        builder.setSpan(
                                            ForegroundColorSpan(ContextCompat.getColor(
                                                holder.containerView.viewOrganizationSearchName.context,
                                                R.color.color1b60ec
                                            )),
                                            Math.max(0, it.range.first),
                                            Math.min(it.range.last + 1, builder.length),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                        )
                                    }
                                }
                                view.text = builder

                                // The result carries data.name as stored, including any HTML
                                // markup, not the displayed text. It carries no keyIsNoContent
                                // extra. A row with an empty name is ignored.
                                view.singleClick {
                                    if (data.name.isEmpty()) {
                                        return@singleClick
                                    }

                                    it.closeInputMethod()
                                    setResult(
                                        RESULT_OK, Intent()
                                            .putExtra(keyName, data.name)
                                    )
                                    finishAfterTransition()
                                }
                            }
                        } catch (e: Exception) {
                            // A binding failure is printed and leaves the row partly bound rather
                            // than crashing the list.
                            e.printStackTrace()
                        }
                    }
                }

            }
        }
    }
}
