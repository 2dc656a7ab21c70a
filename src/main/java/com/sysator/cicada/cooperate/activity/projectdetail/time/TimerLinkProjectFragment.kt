/*
 * Shows a searchable list of the user's projects inside a parent dialog, where the user can pick
 * or link one. Each search, whether debounced typing or the IME search action, goes through
 * searchProject. It loads projects over the network, maps them to ProjectRecordBean, caches them
 * and refreshes LinkProjectAdapter. statusWrapper wraps that adapter and switches between the
 * list, an empty view (-2), a loading view (-3) and a blank placeholder (-6). Row actions go to
 * the parent fragment only when it is a ChooseProjectStageTaskLinkDialog. All subscriptions live
 * in compositeDisposable and are cleared in onDestroyView.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.jakewharton.rxbinding2.widget.RxTextView
import com.lihang.ShadowLayout
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.NoSpecificPresenterFragment
import com.sysator.cicada.closeInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.setClick
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.cooperate.net.ProjectRecordBean
import com.sysator.cicada.cooperate.net.ProjectTypeRepo
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.utils.ShapeUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.ExpandTextView
import com.sysator.cicada.view.SwipeLayout
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subscribers.DisposableSubscriber
import java.util.concurrent.TimeUnit

class TimerLinkProjectFragment : NoSpecificPresenterFragment() {

	companion object {

		// 从外部获取当前已选择项目数据
		private const val SELECTED_PROJECT_ID = "selected_project_id"

		/**
		 * A null projectId leaves the argument unset, so selectedProjectId reads back as null. A
		 * target of 2 hides the hint banner and turns off row swiping.
		 */
		fun newInstance(
			projectId: String?,
			target: Int
		) = TimerLinkProjectFragment().apply {
			val bundle = Bundle()
			bundle.putString(SELECTED_PROJECT_ID, projectId)
			bundle.putInt("target", target)
			arguments = bundle
		}
	}

	private val linkAdapter by lazy { LinkProjectAdapter() }

	private val groupLock by lazy { SwipeLayout.GroupLock() }

	private val searchFilter by lazy { ProjectFilter() }

	private val target by lazy {
		// Falls back to 3 when the fragment has no arguments or no "target" entry.
		arguments?.getInt("target", 3) ?: 3
	}

	// 已选择的项目id
	private val selectedProjectId by lazy {
		arguments?.getString(SELECTED_PROJECT_ID)
	}

	private val compositeDisposable = CompositeDisposable()

	/**
	 * Keeps only the latest search request, so the next search can take it out of
	 * compositeDisposable before starting a new one.
	 */
	private var searchDisposable: Disposable? = null

	/**
	 * Emptied and refilled on every successful search result, so it mirrors the last list that
	 * loaded.
	 */
	var cacheProjectBean: ArrayList<ProjectRecordBean> = arrayListOf()

	/**
	 * Returns the search EditText, not a window token; initView reads it for the text-change
	 * stream.
	 */
	fun getWindowToken(): EditText {
		return requireView().findViewById(R.id.etSearch)
	}

	override fun initView() {
		with(requireView().findViewById<RecyclerView>(R.id.rvLinkProject)) {
			layoutManager = LinearLayoutManager(requireContext())
			// This is the first access to statusWrapper. Its lazy block calls requireView, so it
			// must run here, after the view exists.
			adapter = statusWrapper
		}
		// debounce emits only after 1000 ms without changes. For example, typing "ab" quickly
		// sends one search for "ab". Clearing the box searches with "".
		compositeDisposable.add(
			RxTextView.afterTextChangeEvents(getWindowToken())
				.debounce(1000, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
					{
						val key = it.editable()?.toString() ?: ""
						handleSearchEvent(key)
					},
					{
						it.printStackTrace()
					}
				)
		)
		// The search key runs a search right away without waiting for the debounce. The debounced
		// stream may fire again for the same text, and the newer request then replaces this one.
		requireView().findViewById<EditText>(R.id.etSearch).setOnEditorActionListener { v, actionId, event ->
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				handleSearchEvent(v.text.toString())
				requireView().findViewById<EditText>(R.id.etSearch).closeInputMethod()
				true
			} else {
				false
			}
		}
		// Both pull gestures are off, so the list changes only through searches.
		with(requireView().findViewById<RefreshLayout>(R.id.refreshLayout)) {
			setPullRefreshEnable(false)
			setPullLoadEnable(false)
		}
		if (target == 2) {
			requireView().findViewById<ShadowLayout>(R.id.flHint).visibility = View.GONE
		}
	}

	private fun handleSearchEvent(key: String) {
		searchProject(key)
	}

	override fun subscribePresenter() {
	}

	override fun unsubscribePresenter() {
	}

	override fun getLayoutId(): Int {
		return R.layout.fragment_search_timer_link_project
	}

	override fun showLoadingView(show: Boolean) {
		// Only true changes the status. A false leaves it to onNext or showError to decide.
		if (show) {
			statusWrapper.setCurrentStatus_2(-3)
		}
	}

	override fun showError(t: Throwable?) {
		super.showError(t)
		// The empty view appears only when the adapter holds no rows, so a failed search keeps
		// results that are already shown.
		statusWrapper.setCurrentStatusIf(-2) { linkAdapter.isEmpty() }
	}

	override fun onDestroyView() {
		super.onDestroyView()
		compositeDisposable.clear()
	}

	private fun searchProject(key: String) {
		// CompositeDisposable.remove also disposes the old request. An earlier search still in
		// flight therefore cannot overwrite newer results.
		searchDisposable?.let { compositeDisposable.remove(it) }
		compositeDisposable.add(
			NetRequestFactory.createCooperateAdapterService()
				.loadUserProject(searchKey = key)
				.retryWhen(RetryFilterFun())
				.map(HttpBodyFun())
				.map { projectList ->
					projectList.map {
						// projectSn is always empty here, so the row's type line never gets a
						// "/sn" suffix.
						ProjectRecordBean(
							projectSn = "",
							projectId = it.id,
							projectName = it.name,
							projectType = it.projectScope,
							projectScopeName = it.projectScopeName.orEmpty(),
							projectScopeType = ProjectTypeRepo.mapScopeToInt(it.projectScope)
						)
					}.toCollection(arrayListOf())
				}
				.compose(SchedulersTransformer())
				.subscribeWith(
					object : DisposableSubscriber<ArrayList<ProjectRecordBean>>() {

						// onStart runs when the subscription is made, so the loading view shows
						// before the request goes out.
						override fun onStart() {
							super.onStart()
							showLoadingView(true)
						}

						override fun onNext(t: ArrayList<ProjectRecordBean>?) {
							cacheProjectBean.clear()
							t?.let {
								cacheProjectBean.addAll(it)
							}
							// A null result is treated as an empty list, and the adapter is still
							// refreshed.
							linkAdapter.refresh((t ?: arrayListOf()), null)
							// 设置页面状态
							statusWrapper.setCurrentStatusIf(-2) { linkAdapter.size == 0 }
						}

						override fun onError(t: Throwable) {
							showLoadingView(false)
							showError(t)
						}

						override fun onComplete() {
							showLoadingView(false)
						}
					}
				).also { searchDisposable = it }
		)
	}

	// 展示的adapter
	// view建造需要上下文，所以需要懒加载
	private val statusWrapper by lazy {
		// Starts on status -6, an empty Space, so nothing is shown until the first search sets a
		// status.
		StatusWrapper<CacheViewHolder>().apply {
			setClient(linkAdapter)
			addStatusView(
				-2,
				GlobeStatusViewHolder.globalEmptyHolder(requireView().findViewById<RecyclerView>(R.id.rvLinkProject))
					.apply {
						containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 72, R.string.icon_no_data)
						containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无可关联的项目哦"
					}
			)
			addStatusView(
				-3,
				GlobeStatusViewHolder.globalLoadingHolder(requireView().findViewById<RecyclerView>(R.id.rvLinkProject))
			)
			addStatusView(
				-6,
				CacheViewHolder(Space(requireContext()))
			)
			setCurrentStatus(-6)
		}
	}

	/**
	 * An inner class, so each bind can read target, groupLock, selectedProjectId and
	 * parentFragment from the fragment.
	 */
	inner class LinkProjectAdapter :
		AutoRefreshAdapter<CacheViewHolder, ProjectRecordBean>() {

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
			return CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_coop_link_project, parent, false))
		}

		override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
			val projectBean = this[position]
			with(holder.containerView) {
				// The icon background is built from the project's projectColor, with sizes
				// converted from dp to px.
				findViewById<ImageView>(R.id.icon).background =
					ShapeUtils.createShapeDrawable(
						WindowUtils.dip2Px(6.67f),
						projectBean.projectColor,
						WindowUtils.dip2Px(40f),
						WindowUtils.dip2Px(40f)
					)
				findViewById<ImageView>(R.id.icon).setImageResource(projectBean.projectIcon)
				findViewById<ExpandTextView>(R.id.tvName).setCurrentText(projectBean.projectName)
				findViewById<TextView>(R.id.tvType).text = "${projectBean.projectTypeName}${
				if (projectBean.projectSn.isNullOrEmpty()) "" else "/${projectBean.projectSn}"
				}"
			}
			// Every swipeable row gets the same groupLock instance. Row layouts are cast to
			// SwipeLayout, so item_coop_link_project must have one at its root.
			if (target != 2) {
				(holder.itemView as SwipeLayout).setGroupLock(groupLock)
				(holder.itemView as SwipeLayout).enableSwipe()
			} else {
				(holder.itemView as SwipeLayout).disableSwipe()
			}
			// Both branches set the checkbox and the activated state, because recycled holders
			// keep whatever the last bind left. onSelectedProjectFind runs every time the matching
			// row is bound, so the dialog can hear about it more than once while scrolling.
			if (projectBean.projectId == selectedProjectId) {
				with(holder.containerView) {
					findViewById<IconFontTextView>(R.id.iftCheckBox).visibility = View.VISIBLE
					findViewById<ConstraintLayout>(R.id.layoutContent).isActivated = true
				}
				(parentFragment as? ChooseProjectStageTaskLinkDialog)?.onSelectedProjectFind(projectBean)
			} else {
				with(holder.containerView) {
					findViewById<ConstraintLayout>(R.id.layoutContent).isActivated = false
					findViewById<IconFontTextView>(R.id.iftCheckBox).visibility = View.INVISIBLE
				}
			}
			// A tap on the content area or on the name both select the project; tvLink links it
			// instead. If the parent fragment is not the dialog, these taps do nothing.
			holder.containerView.findViewById<ConstraintLayout>(R.id.layoutContent).singleClick {
				(parentFragment as? ChooseProjectStageTaskLinkDialog)?.run {
					setupSelectedProject(projectBean)
				}
			}
			holder.containerView.findViewById<TextView>(R.id.tvLink).singleClick {
				(parentFragment as? ChooseProjectStageTaskLinkDialog)?.run {
					linkProject(projectBean)
				}
			}
			holder.containerView.findViewById<ExpandTextView>(R.id.tvName).setClick {
				(parentFragment as? ChooseProjectStageTaskLinkDialog)?.run {
					setupSelectedProject(projectBean)
				}
			}
		}
	}
}
