/*
 * Lets the user pick project members from a list that SelectMemberPresenter loads, with a search
 * box, a pinyin side index and status views wrapped around ProjectMemberAdapter. newInstance puts
 * the request arguments in a Bundle. initView wires the buttons, scrolling and search, then starts
 * the first load. Each onMemberLoadSuccess call caches the list, rebuilds the indexed adapter and
 * may prepend an entry with ALL_MEMBER_ID. For type 9, typing filters that cache locally instead
 * of reloading. Confirm hands the adapter's selection to the listener from setResultListener and
 * dismisses.
 */
package com.sysator.cicada.cooperate.activity.projecttab

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Space
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.activity.selectmember.SelectMemberContract
import com.sysator.cicada.cooperate.activity.selectmember.SelectMemberModule
import com.sysator.cicada.cooperate.activity.selectmember.SelectMemberPresenter
import com.sysator.cicada.member.Params
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.NewSideBar
import com.sysator.cicada.view.iconfont.IconFontTextView

import kotlinx.android.synthetic.main.coop_activity_select_member.*

class ProjectMemberDialog : PresenterDialogFragment(), SelectMemberContract.View {

  internal val presenter: SelectMemberPresenter by lazy {
    SelectMemberPresenter(this, SelectMemberModule())
  }

  // Built lazily from params, so the arguments must already be set when it is first touched.
  internal val memberAdapter: ProjectMemberAdapter by lazy { ProjectMemberAdapter(params) }

  // Stays null until setResultListener is called; confirm then only dismisses. The second argument
  // passed from confirm is always 0.
  private var block: ((ArrayList<MemberBean>, Int) -> Unit)? = null

  // Lets the recycler show either the member items or a single status view. It is first touched in
  // initView, after rvMember exists, because the status holders are built against rvMember.
  private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
    StatusWrapper<CacheViewHolder>().apply {
      setClient(memberAdapter)
      addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(rvMember).apply {
        with(containerView) {
          findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_search_result)
          findViewById<TextView>(R.id.txtEmptyMessage).text = "无搜索结果"
        }
      })
      // The retry button switches to -3 and reloads with the current search text. It does nothing
      // when params is null.
      addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(rvMember).apply {
        with(containerView) {
          findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
          findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
          findViewById<Button>(R.id.txtAction).text = getString(R.string.retry_loading)
          findViewById<Button>(R.id.txtAction).singleClick {
            showStatus(-3)
            params?.run {
              presenter.loadMember(this, this@ProjectMemberDialog.etSearch.text?.toString() ?: "")
            }
          }
        }
      })
      // -3 is an empty Space, and the wrapper starts in that state, so nothing is shown until the
      // first load answers.
      addStatusView(-3, CacheViewHolder(Space(activityOrThrowable)))
      //初始化为loading
      setCurrentStatus(-3)
    }
  }

  // Starts at 2 and is replaced by params.type in initView when that type is nonzero.
  private var memberType: Int = 2 // 请求的类型


  // With should = true the adapter is cleared first, so the emptiness check passes and the status
  // view replaces the list. Otherwise existing items stay on screen.
  private fun showStatus(status: Int, should: Boolean = false) {
    if (should) {
      memberAdapter.clear()
    }
    statusWrapper.setCurrentStatusIf(status) {
      memberAdapter.isEmpty()
    }
  }

  override fun getLayoutId() = R.layout.coop_activity_select_member

  override fun getWindowToken(): EditText {
    return etSearch;
  }


  companion object {

    private const val SEARCH_HINT = "search_hint"

    private const val CUSTOM_SEARCH_HINT = "custom_hint"

    const val ALL_MEMBER_ID = "0"

    const val ALL_MEMBER_ID_LONG = 0L

    const val ALL_MEMBER_NAME = "全部成员"

    // 指定结果id
    const val RESULT_MEMBER = "result_member"

    // 接收的请求码
    const val REQUEST_CODE = "result_code"

    const val PARAMS = "params"


    /**
     * fragment 实例化时候的传参方式
     *
     * @param requestCode 请求码
     * @param params 请求参数
     *
     * @see Params
     * @return [ProjectMemberDialog]
     */
    fun newInstance(
      requestCode: Int,
      params: Params,
      customSearchHint: Boolean = false,
      searchHint: String? = null
    ): ProjectMemberDialog {
      // A type of 0 is rewritten to 2 on the caller's own Params object before it is stored.
      if (params.type == 0) {
        params.type = 2
      }
      return ProjectMemberDialog().apply {
        arguments = Bundle().apply {
          putInt(REQUEST_CODE, requestCode)
          putParcelable(PARAMS, params)
          putBoolean(CUSTOM_SEARCH_HINT, customSearchHint)
          putString(SEARCH_HINT, searchHint)
        }
      }
    }
  }

  // Null when the dialog was created without arguments carrying PARAMS. Every use goes through a
  // null-safe call.
  internal val params by lazy { arguments?.getParcelable<Params?>(PARAMS) }

  override fun initView() {
    params?.run {
      if (type != 0) {
        memberType = type
      }
    }
    // 监听参数 自定义hint
    arguments?.run {
      // The custom hint applies only when the flag is true and the hint is non-null. The type 9
      // branch below overrides it.
      if (this.getBoolean(CUSTOM_SEARCH_HINT)) {
        this.getString(SEARCH_HINT)?.run {
          etSearch.hint = this
        }
      }
    }

    //标题
    tvTitle.text = params?.title
    //关闭
    iftClose.singleClick {
      dismissAllowingStateLoss()
    }
    //取消
    btnCancel.singleClick {
      dismissAllowingStateLoss()
    }
    //确定
    btnConfirm.singleClick {
      // With showItemAll, a selection that contains the ALL_MEMBER_ID entry collapses to a single
      // new entry. For example [A, all, B] becomes [all]. Otherwise, or when params is null, the
      // selection is passed through unchanged.
      val selectedMember = memberAdapter.selectedMember
      params?.run {
        if (showItemAll) {
          block?.invoke(selectedMember.run {
            if (selectedMember.any { it.id == ALL_MEMBER_ID }) {
              arrayListOf(MemberBean(ALL_MEMBER_ID, ALL_MEMBER_NAME))
            } else this
          }, 0)
        } else {
          block?.invoke(selectedMember, 0)
        }
      } ?: let {
        block?.invoke(selectedMember, 0)
      }
      dismissAllowingStateLoss()
    }

    rvMember.layoutManager = LinearLayoutManager(activityOrThrowable);
    rvMember.adapter = statusWrapper
    rvMember.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val firstVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager)
          .findFirstVisibleItemPosition();
        if (rvMember.adapter != null && rvMember.adapter!!.itemCount == 0) {
          return
        }
        val count = rvMember.adapter?.run { itemCount } ?: 0
        val max = if (count > 0) count else 0
        // Checks the range before mapping the position to a section, because
        // findFirstVisibleItemPosition can return a negative value.
        if (firstVisibleItemPosition in 0 until max) {
          sideBar.setSelectedIndex(indexer.getSectionForPosition(firstVisibleItemPosition))
        }
      }
    })
    sideBar.visibility = View.GONE
    sideBar.listener = object : NewSideBar.OnSelectIndexChangedListener {

      override fun onIndexHovered(index: String) {
        // Hovering a letter scrolls so that the first item of that section sits at the top.
        val positionForSection = indexer.getPositionForSection(index)
        (rvMember.layoutManager as LinearLayoutManager)
          .scrollToPositionWithOffset(positionForSection, 0)
      }

      override fun onIndexSelected(index: String) {
        val layoutManager = rvMember.layoutManager as LinearLayoutManager
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        val itemCount = rvMember.adapter?.run { itemCount } ?: 0
        // When the list is already at its end it cannot scroll to the chosen section. The
        // highlight is then reset to the section of the first visible item.
        if (lastVisibleItemPosition == itemCount - 1) {
          val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
          sideBar.setSelectedIndex(indexer.getSectionForPosition(firstVisibleItemPosition))
        }
      }
    }
    // 某些特殊请求类型
    params?.run {
      when (type) {
        9 -> {
          // Set after the custom hint, so for type 9 this hint wins.
          etSearch.hint = "输入姓名/手机号，搜索项目成员"
        }
      }
    }
    //监听文本变化
    etSearch.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(p0: Editable?) {
        params?.run {
          if (type == 9) {
            // Empty text keeps every cached entry. Non-empty text drops the ALL_MEMBER_ID entry
            // and keeps members whose username or phone contains the text. For example, "li" keeps
            // a username of "lily".
            val newList = ArrayList<MemberBean>()
                .apply {
                  cachedMemberBean.forEach {
                    if (p0.isNullOrEmpty() || it.id != ALL_MEMBER_ID) {
                      add(it)
                    }
                  }
                }
                .filter {
                  (it.username != null && (p0 == null || it.username!!.contains(p0.toString())))
                      || (it.phone != null && (p0 == null || it.phone!!.contains(p0.toString())))
                }
                .toList()
            // The ALL_MEMBER_ID entry is held back from indexing so the indexer does not sort it
            // under a letter. It is re-added at position 0 afterwards.
            val allMember = newList.firstOrNull { it.id == ALL_MEMBER_ID }
            memberAdapter.refresh(indexer.handleIndexableList(newList.filter { it.id != ALL_MEMBER_ID }, 0), null)
            sideBar.setSections(*indexer.sections)
            allMember?.let { memberAdapter.add(0, it) }
          } else {
            // Types other than 9 reload through the presenter on every text change.
            presenter.loadMember(this, p0?.run { toString() } ?: "")
          }
        }
      }

      override fun beforeTextChanged(st: CharSequence?, start: Int, before: Int, count: Int) {
      }

      override fun onTextChanged(st: CharSequence?, start: Int, before: Int, count: Int) {
      }
    })
    params?.apply {
      // First load, using whatever text the search box holds.
      presenter.loadMember(this, etSearch.text?.run { toString() } ?: "")
    }
  }

  // Makes sure the preselected members from params are applied only on the first successful load,
  // so later searches keep the user's own choices.
  private var initFlag = true

  internal val indexer: NewSideBar.PinyinSectionIndexer by lazy { NewSideBar.PinyinSectionIndexer() }

  private var cachedMemberBean: ArrayList<MemberBean> = ArrayList()

  override fun onMemberLoadSuccess(memberBeans: List<MemberBean>, keyword: String) {

    if (initFlag) {

      params?.selectedMember?.run {
        if (this.isNotEmpty()) {
          forEach {
            // The id is parsed with toLong, which throws for a non-numeric id.
            memberAdapter.selectedIds.add(it.id.toLong())
            memberAdapter.selectedMembers.add(it)
          }
        }
      }

      initFlag = false
    }

    // The cache is replaced on every load. It is what the local type 9 filter reads.
    cachedMemberBean.clear()
    cachedMemberBean.addAll(memberBeans)

    memberAdapter.run {
      setupKey(keyword)
      refresh(indexer.handleIndexableList(memberBeans, 0), null)
      // The -2 empty-result view is shown only when the adapter ends up empty.
      statusWrapper.setCurrentStatusIf(-2) {
        this@run.isEmpty()
      }
    }

    // 更新右侧索引栏
    sideBar.run {
      setSections(*indexer.sections)
      visibility = View.VISIBLE
    }

    // Added after indexing, to both the cache and the adapter, so the entry stays first and
    // outside every section.
    params?.apply {
      if (showItemAll) {
        val allMemberBean = MemberBean(ALL_MEMBER_ID, ALL_MEMBER_NAME)
        cachedMemberBean.add(0, allMemberBean)
        memberAdapter.add(0, allMemberBean)
      }
    }
  }

  // Replaces any listener set earlier. It must be set before confirm is pressed to receive the
  // result.
  fun setResultListener(block: (ArrayList<MemberBean>, Int) -> Unit) {
    this.block = block
  }

  // Lifecycle hooks from PresenterDialogFragment that forward subscription changes to the
  // presenter.
  override fun unsubscribePresenter() {
    presenter.unSubscribe()
  }

  override fun subscribePresenter() {
    presenter.subscribe()
  }

}
