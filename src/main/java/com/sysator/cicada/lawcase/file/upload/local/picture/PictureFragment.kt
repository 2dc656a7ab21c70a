/*
 * Shows a four-column grid of pictures grouped into albums, with a header bar that follows the
 * scroll and names the album at the top of the list. The PictureAdapter is wrapped in a
 * StatusWrapper, so the list's own adapter is the wrapper, and lookups unwrap it to reach the
 * grouped adapter. A scroll listener keeps the header's album name, arrow rotation and vertical
 * offset in step with the first visible group. The header's click toggles that group, and the
 * adapter calls back into dataIsNull to switch to the empty view.
 */
package com.sysator.cicada.lawcase.file.upload.local.picture

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.media_store_helper.utils.WindowUtils
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseFragment
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.lawcase.file.upload.local.ChoiceInterface
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlin.reflect.KClass

class PictureFragment : BaseFragment(), ChoiceInterface.ChoiceInterfaceHolder<String>, PictureAdapter.DataNullLisenter {
    override fun getLayoutId() = R.layout.fragment_case_file_picture

    /**
     * Starts at -1 so the first scroll event always differs from any non-negative group index and
     * fills the header.
     */
    private var currentFirstGroup = -1

    override fun initView() {
        val context = activity!!
        val pictureAdapter = PictureAdapter(context, this)

        // The lateinit field may not be set yet; checking isInitialized avoids an
        // UninitializedPropertyAccessException, and the adapter then simply runs without a choice
        // interface.
        if (this::choiceInterface.isInitialized) {
            pictureAdapter.choiceInterface = choiceInterface
        }

        requireView().findViewById<ConstraintLayout>(R.id.layoutHeader).visibility = View.GONE

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(context, 4)
            // A 6dp gap is converted to pixels and used for all four sides of every cell.
            val gap = WindowUtils.dip2Px(context, 6f)
            addItemDecoration(PictureItemDecoration(gap, gap, gap, gap))

            // The wrapper becomes the RecyclerView's adapter, so later code must unwrap the chain
            // to reach PictureAdapter or the grouped adapter.
            val statusWrapper = StatusWrapper<CacheViewHolder>().apply { client = pictureAdapter }
            val emptyHolder = GlobeStatusViewHolder.globalEmptyHolder(this).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(
                    0,
                    70,
                    getString(R.string.icon_no_project)
                )
                containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无图片"
            }
            // Registered under the same status key -2 that dataIsNull later asks for.
            statusWrapper.addStatusView(-2, emptyHolder)

            adapter = statusWrapper

            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // The top child may be only partly on screen; view.top >= 0 below tells
                        // whether it sits fully at the top.
                        val view = recyclerView.getChildAt(0)
                        val currentFirstCompletelyPos = recyclerView.getChildAdapterPosition(view)

                        // The sticky header is hidden while the first item is fully at the top
                        requireView().findViewById<ConstraintLayout>(R.id.layoutHeader)
                            .apply {
                                visibility = if (currentFirstCompletelyPos == 0 && view.top >= 0) {
                                    View.GONE
                                } else {
                                    View.VISIBLE
                                }
                            }

                        // Maps the flat adapter position to its album group index.
                        val group = pictureAdapter.getGroupPositionForPosition(currentFirstCompletelyPos)

                        // Header text and arrow are only rewritten when the top group changes, not
                        // on every scroll pixel.
                        if (group != currentFirstGroup) {
                            val album = pictureAdapter.albums[group]
                            requireView().findViewById<TextView>(R.id.txtAblumName).text = album.name
                            requireView().findViewById<IconFontTextView>(R.id.imgRight).rotation =
                                if (pictureAdapter.isGroupVisible(group))
                                    90f
                                else
                                    0f

                            currentFirstGroup = group
                        }

                        val layoutManager = recyclerView.layoutManager as GridLayoutManager
                        val firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition()
                        val currentItemType = recyclerView.adapter!!.getItemViewType(firstVisibleItem)
                        // For other view types, the header is pushed up by how far it overlaps the
                        // first fully visible item; for example, with item top 80 and header
                        // height 120, translate is -40 and the header moves 40px up.
                        if (currentItemType != R.layout.abc_cascading_menu_item_layout) {
                            val holder = recyclerView.findViewHolderForAdapterPosition(firstVisibleItem)!!
                            val buttonViewTop = holder.itemView.top
                            val headerLayoutHeight =
                                requireView().findViewById<ConstraintLayout>(R.id.layoutHeader).height
                            val translate = (buttonViewTop - headerLayoutHeight).toFloat()
                            if (translate < 0) {
                                requireView().findViewById<ConstraintLayout>(R.id.layoutHeader).translationY =
                                    (translate)
                            }
                        } else {
                            requireView().findViewById<ConstraintLayout>(R.id.layoutHeader).translationY = 0f
                        }
                    }
                })
        }


        // Toggles the group currently named in the header, found by unwrapping to PictureAdapter.
        requireView().findViewById<ConstraintLayout>(R.id.layoutHeader).singleClick {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .getAdapterNotNullByClass(PictureAdapter::class)?.setGroupVisible(activity!!, currentFirstGroup)
        }
    }

    override fun dataIsNull() {
        // Not forced, so whether the empty view appears depends on the group-count check in
        // showStatus.
        showStatus(-2, false)
    }

    private fun showStatus(status:Int, force:Boolean){
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val statusWrapper = recyclerView
            .getAdapterNotNullByClass(StatusWrapper::class)

        // The predicate passes when force is set or when the grouped adapter's groupCount is not
        // 0; if the list has no adapter, the lookup returns null and nothing is changed.
        statusWrapper?.setCurrentStatusIf(status) {
            force
                    ||
                    (requireView().findViewById<RecyclerView>(R.id.recyclerView)
                        .getAdapterNotNullByClass(GroupedRecyclerViewAdapter::class)
                        ?.groupCount != 0)
        }
    }

    /**
     * Unwraps the adapter chain until an adapter of the given class is found.
     * Returns null when no adapter is set, throws when the chain holds none of that class.
     */
    @Suppress("UNUSED_PARAMETER")
    private inline fun <reified T : RecyclerView.Adapter<*>> RecyclerView.getAdapterNotNullByClass(clazz: KClass<T>): T? {
        // The clazz argument is not read; T is inferred from it and reified, so the is and as?
        // checks work at runtime.
        var current: RecyclerView.Adapter<*> = adapter ?: return null
        // Stops at the first adapter of type T or at the first one that is not a wrapper.
        while (current is AbsAdapterWrapper<*> && current !is T) {
            current = current.wrappedAdapter
        }
        return current as? T
            ?: throw IllegalStateException("there are less than 1 ${T::class} instance")
    }

    /**
     * Only copied into the adapter inside initView, so it must be set before initView runs to take
     * effect.
     */
    private lateinit var choiceInterface: ChoiceInterface<String>

    /**
     * A call after initView stores the value here but never reaches the already-built adapter.
     */
    override fun setChoiceInterface(choiceInterface: ChoiceInterface<String>) {
        this.choiceInterface = choiceInterface
    }
}
