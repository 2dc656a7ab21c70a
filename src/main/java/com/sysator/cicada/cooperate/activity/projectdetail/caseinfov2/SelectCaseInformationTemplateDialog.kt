/*
 * Shows a dialog for picking a case-information template from either the official list or the team
 * list, and passes the chosen bean to resultListener. Switching tabs or finishing a search sets
 * pageIndex back to 1 and calls loadTemplate. loadTemplate fetches the list through ProjectService
 * and refreshes templateAdapter inside statusWrapper. The selection is stored as
 * selectedTemplateId and as selectedIndex, and the index is worked out again from the id after
 * each reload. Every request and the search subscription go into disposable, which is cleared in
 * onDestroyView.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.caseinfov2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.jakewharton.rxbinding2.widget.RxTextView
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.bean.ProjectTemplateBean
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.DisposableSubscriber
import kotlinx.android.synthetic.main.fragment_coop_select_case_information_template.*
import kotlinx.android.synthetic.main.item_coop_case_information_template.view.*
import java.util.concurrent.TimeUnit

class SelectCaseInformationTemplateDialog : PresenterDialogFragment() {

  companion object {
    fun newInstance() =
        SelectCaseInformationTemplateDialog().apply {
          arguments = Bundle()
        }
  }

  override fun getLayoutId() = R.layout.fragment_coop_select_case_information_template

  override fun getWindowToken(): EditText? = etSearch

  override fun initView() {
    tvTitle.text = "选择案情模板"
    iftClose.singleClick {
      dismissAllowingStateLoss()
    }

    tabOffical.singleClick {
      selectTab(TemplateType.OFFICAL)
    }

    tabTeam.singleClick {
      selectTab(TemplateType.TEAM)
    }

    // The dialog closes first, and the listener runs only when a row is selected. With
    // selectedIndex at -1 this button just closes the dialog.
    btnImport.singleClick {
      dismissAllowingStateLoss()
      if (selectedIndex != -1) {
        resultListener?.invoke(templateAdapter[selectedIndex])
      }
    }

    btnCancel.singleClick {
      dismissAllowingStateLoss()
    }
    rvTemplate.apply {
      layoutManager = LinearLayoutManager(requireContext())
      adapter = statusWrapper
    }

    refreshLayout.setOnLoadingListener(object : OnPullListener {
      override fun onRefresh(listLoader: AbsRefreshLayout?) {
      }

      // This runs only while pull loading is enabled, and selectTab turns pull loading off on
      // every tab change.
      override fun onLoading(listLoader: AbsRefreshLayout?) {
        pageIndex++
        loadTemplate(if (isOffical) 1 else 0, etSearch.text.toString())
      }
    })

    disposable.add(RxTextView.afterTextChangeEvents(etSearch)
        .filter {
          // RxBinding emits the current text as soon as it subscribes, so the first event is
          // skipped before the debounce; selectTab at the end of initView already does the first load.
          if (initFlag) {
            initFlag = false
            false
          } else {
            true
          }
        }
        .debounce(1000, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          // The one-second debounce means quickly typing "ab" sends a single request for "ab",
          // starting from page 1.
          pageIndex = 1
          loadTemplate(if (isOffical) 1 else 0, it.editable().toString())
        }, { e ->
          e.printStackTrace()
        }))

    // Import stays disabled until a row is tapped, and updateButtonEnable is the only place that
    // enables it again.
    btnImport.isEnabled = false

    // The dialog opens on the team tab, so the initial true value of isOffical is replaced before
    // any row is bound.
    selectTab(TemplateType.TEAM)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    disposable.clear()
  }

  /**
   * The id is the selection that survives a reload, and selectedIndex is derived from it.
   */
  private var selectedTemplateId: String? = null

  private var isOffical = true
  enum class TemplateType {
    OFFICAL, TEAM
  }

  /**
   * Sets the tab highlight, isOffical and the empty-view message, then reloads page 1 using the
   * current search text.
   */
  private fun selectTab(type: TemplateType) {
    when (type) {
      TemplateType.OFFICAL -> {
        tabOffical.isSelected = true
        tabTeam.isSelected = false
        isOffical = true
        emptyHolder.containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "没有官方模板，去看看团队模板吧"
      }
      TemplateType.TEAM -> {
        tabOffical.isSelected = false
        tabTeam.isSelected = true
        isOffical = false
        emptyHolder.containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "没有团队模板，去看看官方模板吧"
      }
    }

    refreshLayout.setPullRefreshEnable(false)
    refreshLayout.setPullLoadEnable(false)

    pageIndex = 1
    loadTemplate(if (isOffical) 1 else 0, etSearch.text.toString())
  }

  /**
   * This parameter shadows the field: 1 requests official templates and 0 requests team templates.
   * A null keyword is sent as an empty string.
   */
  private fun loadTemplate(isOffical: Int, keyword: String?) {
    disposable.add(ServiceFactory.create(ProjectService::class.java)
        .searchRegistrationList(hashMapOf(
            "is_official" to isOffical,
            "keyword" to (keyword ?: "")
        ))
        .retryWhen(RetryFilterFun())
        .map(HttpBodyFun())
        .map(ApiRequestWrapFun())
        .compose(SchedulersTransformer())
        .subscribeWith(object :DisposableSubscriber<List<ProjectTemplateBean>>() {
          override fun onNext(t: List<ProjectTemplateBean>?) {
            if (t != null) {
              templateAdapter.refresh(t.toMutableList())
              // If the chosen id appears in the new list, for example at position 2, selectedIndex
              // becomes 2. If the id is absent, it becomes -1, so Import only closes the dialog.
              selectedIndex = (0 until templateAdapter.size).firstOrNull {
                selectedTemplateId != null && templateAdapter[it].id == selectedTemplateId
              } ?: -1
            }
            // -2 is the status key that statusWrapper registered for emptyHolder, so an empty
            // result shows the empty view.
            statusWrapper.setCurrentStatusIf(-2){
              templateAdapter.size == 0
            }
          }

          override fun onComplete() {
          }

          override fun onError(t: Throwable?) {
            showError(t)
          }
        }))
  }

  var selectedIndex = -1

  internal fun updateButtonEnable() {
    btnImport.isEnabled = true
  }

  inner class TaskTemplateAdapter : AutoRefreshAdapter<CacheViewHolder, ProjectTemplateBean>() {
    /**
     * The icon depends on the current tab. The check mark and the activated state are shown only
     * for the row whose id matches selectedTemplateId.
     */
    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
      if (isOffical) {
        holder.containerView.ivTemplateType.setImageResource(R.mipmap.ic_file_word_small)
      } else {
        holder.containerView.ivTemplateType.setImageResource(R.mipmap.img_template_offical)
      }

      val item = get(position)
      holder.containerView.tvTemplateName.text = item.name
      holder.containerView.tvTemplateTime.text = item.updateDate
      if (item.id == selectedTemplateId) {
        holder.containerView.iftCheck.visibility = View.VISIBLE
        holder.itemView.isActivated = true
      } else {
        holder.containerView.iftCheck.visibility = View.GONE
        holder.itemView.isActivated = false
      }
      // The previously selected row is redrawn to clear its check mark, then the tapped row is
      // redrawn. The handler reads adapterPosition at click time rather than the bound position,
      // so it picks the correct item even after rows have shifted.
      holder.itemView.singleClick {
        selectedTemplateId = get(holder.adapterPosition).id
        if (selectedIndex != -1) {
          notifyItemChanged(selectedIndex)
        }
        selectedIndex = holder.adapterPosition
        notifyItemChanged(holder.adapterPosition)
        updateButtonEnable()
      }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
      return CacheViewHolder(LayoutInflater.from(parent.context)
          .inflate(R.layout.item_coop_case_information_template, parent, false))
    }
  }

  private var initFlag = true
  private var pageIndex = 1

  private val disposable = CompositeDisposable()

  /**
   * Created on first access, when rvTemplate's adapter is set and statusWrapper is built. Its
   * default message matches the team tab, which is the tab the dialog opens on.
   */
  private val emptyHolder: CacheViewHolder by lazy {
    GlobeStatusViewHolder.globalEmptyHolder(rvTemplate)
        .apply {
          containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 72, R.string.icon_no_data)
          containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "没有团队模板，去看看官方模板吧"
        }
  }

  /**
   * Starts in the empty status, so the empty view shows until the first load returns items.
   */
  private val statusWrapper by lazy {
    StatusWrapper<CacheViewHolder>().apply {
      addStatusView(-2, emptyHolder)
      setClient(templateAdapter)
      setCurrentStatus(-2)
    }
  }

  private val templateAdapter by lazy {
    TaskTemplateAdapter()
  }

  /**
   * Set by the caller, and called with the selected bean when Import is pressed while a row is
   * selected.
   */
  var resultListener : ((ProjectTemplateBean)->Unit)? = null
}
