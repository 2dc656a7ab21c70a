/*
 * Shows local documents grouped by file type, wrapped in a status adapter that can also show an
 * empty view. A header layered over the list acts as a sticky group header. On each scroll event
 * the fragment finds which group owns the top visible row, writes a short type label for that
 * group's MIME type, and rotates an arrow to show whether the group is expanded. Tapping the
 * header toggles that group through the adapter. The choice interface must be set before initView
 * runs, because the adapter is built with it.
 */
package com.sysator.cicada.lawcase.file.upload.local.document

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseFragment
import com.sysator.cicada.lawcase.file.upload.local.ChoiceInterface
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * setChoiceInterface must be called before initView, or reading the lateinit choiceInterface
 * throws.
 */
class DocumentFragment : BaseFragment(), ChoiceInterface.ChoiceInterfaceHolder<String> {
    override fun getLayoutId() = R.layout.fragment_case_file_document
    /**
     * Group index now shown in the sticky header, and the group toggled when the header is tapped.
     * The start value of -1 matches no real group, so the first valid group seen on scroll always
     * updates the label.
     */
    var currentFirstGroup = -1
    private lateinit var choiceInterface: ChoiceInterface<String>

    override fun initView() {
        // Hidden at start, since the real first row is already at the top.
        requireView().findViewById<ConstraintLayout>(R.id.layoutHeader).visibility = View.GONE
        val context = activity!!
        val documentAdapter = DocumentAdapter(context, choiceInterface)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DocumentDecoration())
        // The wrapper, not documentAdapter, becomes the RecyclerView's adapter; it forwards to
        // documentAdapter and holds the empty-state view registered under status -2.
        val wrapper: StatusWrapper<CacheViewHolder> = StatusWrapper()
        wrapper.client = documentAdapter
        GlobeStatusViewHolder.globalEmptyHolder(requireView().findViewById(R.id.recyclerView)).run {
            containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
                .setIcon(0, 70, getString(R.string.icon_no_file))
            containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无文件"
            wrapper.addStatusView(-2, this)
        }
        recyclerView.adapter = wrapper
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val childAt = recyclerView.getChildAt(0)
                val childAdapterPosition = recyclerView.getChildAdapterPosition(childAt)
                // At adapter position 0 the header shows only once that row's top has scrolled
                // above the list edge (top < 0); at any later position it always shows.
                requireView().findViewById<ConstraintLayout>(R.id.layoutHeader).visibility =
                    if (childAdapterPosition == 0)
                        if (childAt.top < 0) View.VISIBLE else View.GONE
                    else View.VISIBLE
                val groupForPosition: Int = documentAdapter.getGroupPositionForPosition(childAdapterPosition)
                // Label and arrow are rewritten only when the top group changes and its index lies
                // in 0 until size; an out-of-range index leaves currentFirstGroup unchanged, so a
                // later valid group still triggers an update.
                if (groupForPosition != currentFirstGroup) {
                    val size = documentAdapter.documentSets.size
                    if (groupForPosition in 0 until size) {
                        documentAdapter.documentSets[groupForPosition].run {
                            // Maps the group's MIME type to a short label, with legacy and OOXML
                            // variants of the same kind sharing a label. A type not listed here
                            // leaves the previous label text in place.
                            when (mimeType) {
                                "application/pdf" -> {
                                    requireView().findViewById<TextView>(R.id.txtDocumentName).text = "PDF"
                                }
                                "application/vnd.openxmlformats-officedocument.presentationml.presentation" -> {
                                    requireView().findViewById<TextView>(
                                        R.id.txtDocumentName
                                    ).text = "PPT"
                                }
                                "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> {
                                    requireView().findViewById<TextView>(
                                        R.id.txtDocumentName
                                    ).text =
                                        "WORD"
                                }
                                "application/vnd.ms-excel" -> {
                                    requireView().findViewById<TextView>(
                                        R.id.txtDocumentName
                                    ).text =
                                        "EXCEL"
                                }
                                "application/msword" -> {
                                    requireView().findViewById<TextView>(
                                        R.id.txtDocumentName
                                    ).text =
                                        "WORD"
                                }
                                "application/mspowerpoint" -> {
                                    requireView().findViewById<TextView>(
                                        R.id.txtDocumentName
                                    ).text = "PPT"
                                }
                                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> {
                                    requireView().findViewById<TextView>(R.id.txtDocumentName).text = "EXCEL"
                                }
                            }
                        }
                        requireView().findViewById<IconFontTextView>(R.id.imgRight).apply {
                            // 90 degrees when the group is expanded, 0 when it is collapsed.
                            rotation = if (documentAdapter.isGroupVisible(groupForPosition)) 90F else 0F
                        }
                        currentFirstGroup = groupForPosition
                    }
                }
                // Second step: shifts the header so the next row appears to push it up and out of
                // view.
                val findFirstCompletelyVisibleItemPosition: Int =
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                // Push the sticky header up as the next item reaches it
                if (recyclerView.adapter?.getItemViewType(findFirstCompletelyVisibleItemPosition) == R.layout.abc_cascading_menu_item_layout) {
                    // When the first fully visible row has this view type, the header returns to
                    // its normal offset.
                    requireView().findViewById<ConstraintLayout>(R.id.layoutHeader).translationY = 0F
                } else {
                    recyclerView.findViewHolderForAdapterPosition(findFirstCompletelyVisibleItemPosition)?.run {
                        // Overlap between this row and the header. For example, a row top of 30 px
                        // with a 48 px header gives -18, so the header moves up 18 px. A zero or
                        // positive value leaves translationY as it was.
                        val fl = itemView.top.toFloat() - requireView().findViewById<ConstraintLayout>(
                            R.id.layoutHeader
                        ).height
                        if (fl < 0) {
                            requireView().findViewById<ConstraintLayout>(R.id.layoutHeader).translationY = fl
                        }
                    }
                }
            }
        })

        // Toggles whichever group the header shows; before any scroll updates it,
        // currentFirstGroup is still -1.
        requireView().findViewById<ConstraintLayout>(R.id.layoutHeader).singleClick {
            documentAdapter.setGroupVisible(activity!!, currentFirstGroup)
        }
    }

    /**
     * Stores the interface that initView passes into DocumentAdapter.
     */
    override fun setChoiceInterface(choiceInterface: ChoiceInterface<String>) {
        this.choiceInterface = choiceInterface
    }
}
