/*
 * Hosts the tools grid: the lazily built adapter shows the groups the presenter pushes through
 * getItems. The presenter and the adapter share one SharedPreferences instance, so the new-badge
 * flag seeded here is the one the presenter reads. Each time the fragment becomes visible it asks
 * the presenter to rebuild the groups. The adapter's click listener opens an action sheet that
 * leads to the camera or the upload history.
 */
package com.sysator.cicada.tools

import androidx.recyclerview.widget.GridLayoutManager
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.tools.ocr.camera.CameraActivity
import com.sysator.cicada.tools.ocr.upload.history.UploadListActivity
import com.sysator.cicada.utils.SharedPreferenceUtils
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import com.zentevex.camear1.CameraView
import kotlinx.android.synthetic.main.fragment_tools.view.*

class ToolsFragment : PresenterFragment<ToolsContract.Presenter>() , ToolsContract.View , ToolsAdapter.ClickLisenter{

    companion object {
        /**
         * Preference key for the new-badge flag on one list entry; the presenter reads this same
         * key.
         */
        const val NEW_OPERATION = "案源转介"

        fun newInstance() = ToolsFragment()
    }

    // On first access the flag is seeded to true if absent, so on a fresh install the entry shows
    // its badge until some code writes false.
    private val sharedPreferences by lazy {
        SharedPreferenceUtils.get(ToolsFragment::class.java.simpleName).apply {
            if (!contains(NEW_OPERATION)) edit().putBoolean(NEW_OPERATION, true).apply()
        }
    }

    private val adapter by lazy {
        // Needs an attached context because of context!!; it is first touched in initView.
        ToolsAdapter(context!!, this, sharedPreferences, presenter)
    }

    override fun getLayoutId() = R.layout.fragment_tools

    override fun initView() {
        val recyclerView = view!!.recyclerView
        recyclerView.adapter = adapter
        // Four columns. Rows whose view type is the header_tools layout span all 4 columns, and
        // every other row takes 1, so tool cells sit four to a row.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 4).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (recyclerView.adapter?.getItemViewType(position) == R.layout.header_tools) {
                        4
                    } else {
                        1
                    }
                }
            }
        }
    }

    override fun showActionSheet() {
        val popupMenuWindow = BottomActionPopupWindow(getActivityOrThrowable())
        popupMenuWindow.setItems(arrayListOf("文字识别", "历史记录"))
        popupMenuWindow.setItemCheckedListener {
            // Index 0 opens the camera, index 1 opens the upload history, and any other index is
            // ignored.
            when (it) {
                0 -> openCamera()
                1 -> startActivityWithTransition(UploadListActivity.open(getActivityOrThrowable()))
                else -> { }
            }
        }
        popupMenuWindow.show(view!!.cl_layout)
    }

    private fun openCamera() {
        // The static flash setting is reset to AUTO before every launch, which overrides any value
        // left in it earlier.
        CameraActivity.MFlashSettings = CameraView.FlashMode.AUTO
        startActivityWithTransition(CameraActivity.open(getActivityOrThrowable()))
    }

    override fun createPresenter(): ToolsContract.Presenter = ToolsPresenter(this, ToolsModule(), sharedPreferences)

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Rebuilds the groups whenever the fragment is shown again, so permission or session
        // changes show up without recreating it.
        if (!hidden) presenter.subscribe()
    }

    // Replaces the contents wholesale; the group sizes change with permissions, so a full refresh
    // is used instead of per-item notifications.
    override fun getItems(items: ArrayList<ArrayList<ToolItem>>) {
        adapter.items.clear()
        adapter.items.addAll(items)
        adapter.notifyDataSetChanged()
    }

}
