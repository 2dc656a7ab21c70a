/*
 * Shows a full-width dialog pinned to the top of the screen that slides down a panel of group tabs
 * in a grid. The panel highlights the tab at the selected index and reports a tapped tab's index
 * through block. Callers create it with newInstance, so the selected index and tab texts arrive as
 * fragment arguments and are read lazily. onViewCreated sizes the toolbar below the status bar,
 * wires the avatar, search, filter and close actions to the agent, and fills the grid; onStart
 * places the window and plays the entry slide once. Each tap handler closes the dialog through
 * dismissWithAnimation, which slides the panel up before dismissing.
 */
package com.sysator.cicada.cooperate.activity.projecttab

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.lawcase.create.GroupGridItemDecoration
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * 分组展开 Dialog
 */
class ExpandGroupDialog : DialogFragment() {

    companion object {
        const val SELECTED_INDEX = "selected_index"
        const val TABS_TEXT = "tabs"
        /**
         * Keeps the index and tabs in the arguments Bundle so they are restored when the framework
         * re-creates the fragment.
         */
        fun newInstance(selectedIndex: Int, tabs: ArrayList<String>): ExpandGroupDialog {
            val bundle = Bundle().apply {
                putInt(SELECTED_INDEX, selectedIndex)
                putStringArrayList(TABS_TEXT, tabs)
            }
            return ExpandGroupDialog().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Stays null until setExpandGroupClickAgent is called, and the safe calls skip it while null.
     * Taps on the avatar, search or filter actions still dismiss the dialog without a callback.
     */
    private var agent: ExpandGroupClickAgent? = null
    /**
     * Falls back to 0, the first tab, when there are no arguments; getInt also returns 0 for a
     * missing key.
     */
    private val selectedIndex by lazy { arguments?.getInt(SELECTED_INDEX) ?: 0 }
    /**
     * With no arguments the list is empty and the grid shows nothing.
     */
    private val tabs by lazy { arguments?.getStringArrayList(TABS_TEXT) ?: arrayListOf() }
    interface ExpandGroupClickAgent {

        fun onAvatarClick()

        fun onSearchClick()

        fun onFilterClick()

    }

    fun setExpandGroupClickAgent(agent: ExpandGroupClickAgent) {
        this.agent = agent
    }

    /**
     * Receives the zero-based adapter position of the tapped tab. It is invoked before the dismiss
     * animation starts.
     */
    var block: ((which: Int) -> Unit)? = null
    /**
     * Keeps the entry slide to the first onStart, so it does not replay when the host returns to
     * the foreground.
     */
    private var init = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_dialog_coop_expand_group, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Looks up the platform's status bar height dimension by name; an id of 0 means it was not
        // found.
        val resourceId: Int = requireContext().resources.getIdentifier("status_bar_height","dimen","android")
        val statusBarHeight: Int = if (resourceId > 0) {
            requireContext().resources.getDimensionPixelSize(resourceId)
        } else 0
        // Both branches hold pixels. The 24dp fallback is converted to pixels so it can be used as
        // padding.
        val statusBarHeightDp = if (statusBarHeight == 0) WindowUtils.dip2Px(24F) else statusBarHeight

        requireView().findViewById<Toolbar>(R.id.toolbar).setPadding(0,statusBarHeightDp,0,0)
        requireView().findViewById<Toolbar>(R.id.toolbar).layoutParams =
            requireView().findViewById<Toolbar>(R.id.toolbar).layoutParams.apply {
                // Toolbar height is 48dp of content plus the status bar padding. For example, at
                // density 3 with a 72px status bar, the height is 144 + 72 = 216px.
                height = WindowUtils.dip2Px(48f) + statusBarHeightDp
            }

        requireView().findViewById<IconFontTextView>(R.id.iftActionFirst).setIcon(0, 16, resources.getString(R.string.icon_home_filter))

        val profile = SessionProvider.get()
        requireView().findViewById<IconFontTextView>(R.id.iftAvatar).loadAvatar(MemberBean(
            profile.getUserId(), profile.getUserName(), profile.getAvatar(), colorFlag = profile.getColorFlag()
        ))

        // The panel starts sliding away and the agent is notified at once; the dialog itself is
        // only dismissed when the 300 ms animation ends.
        requireView().findViewById<FrameLayout>(R.id.btnSettings).singleClick {
            dismissWithAnimation()
            agent?.onAvatarClick()
        }

        requireView().findViewById<IconFontTextView>(R.id.iftSearch).singleClick {
            dismissWithAnimation()
            agent?.onSearchClick()
        }

        requireView().findViewById<IconFontTextView>(R.id.iftActionFirst).singleClick {
            dismissWithAnimation()
            agent?.onFilterClick()
        }

        requireView().findViewById<IconFontTextView>(R.id.iftClose).singleClick {
            dismissWithAnimation()
        }

        // A tap on the root view itself dismisses the dialog. Child views that handle their own
        // clicks do not reach this handler.
        requireView().singleClick {
            dismissWithAnimation()
        }

        val adapter = object : AutoRefreshAdapter<CacheViewHolder, String>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                return CacheViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_coop_project_group, parent, false)
                )
            }

            override fun onBindViewHolder(holder: CacheViewHolder, index: Int) {
                // The selected state and the check mark are both derived from comparing the
                // position with selectedIndex, so the highlight stays the same while the dialog is
                // open.
                holder.itemView.isSelected = index == selectedIndex
                holder.containerView.findViewById<TextView>(R.id.tvName).text = get(index)
                holder.containerView.findViewById<ImageView>(R.id.selectedFlag).visibility =
                    if (index == selectedIndex) View.VISIBLE else View.GONE
                // The listener is set again on every bind, so the captured index always matches
                // the position that holder currently shows.
                holder.itemView.singleClick {
                    block?.invoke(index)
                    dismissWithAnimation()
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rvGroup).apply {
            layoutManager = GridLayoutManager(this.context, 4).apply {
                // The first four items take one span each, the rest take two
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // With 7 tabs, tabs 0–3 fill the first row of 4 spans, tabs 4 and 5 share
                        // the second row, and tab 6 sits alone on the third.
                        return if (position >= 4) 2 else 1
                    }
                }
            }
            val itemDecoration = GroupGridItemDecoration().apply {
                setHorizontalMiddleDecoration(WindowUtils.dip2Px(13F))

                setVerticalMiddleDecoration(WindowUtils.dip2Px(12F))
            }
            addItemDecoration(itemDecoration)
        }

        requireView().findViewById<RecyclerView>(R.id.rvGroup).adapter = adapter
        // The adapter is attached before the data is loaded into it.
        adapter.refresh(tabs, null)
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.let {
            val lp = it.attributes
            // Top gravity, screen width and full height let the panel hang from the top edge while
            // the rest of the window stays tappable for dismissal.
            lp?.gravity = Gravity.TOP
            lp?.width = WindowUtils.getScreenWidth(context)
            lp?.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = lp
        }

        if (init) {
            val view = requireView().findViewById<ConstraintLayout>(R.id.expandViewRoot)
            // Slides the panel from 120dp above its resting place down to rest over 300 ms.
            val animation = TranslateAnimation(
                0f,
                0f,
                -WindowUtils.dip2Px(120F).toFloat(),
                0f
            )
            animation.duration = 300
            view.startAnimation(animation)
            init = false
        }
    }

    fun dismissWithAnimation() {
        val view = requireView().findViewById<ConstraintLayout>(R.id.expandViewRoot)
        val animation = TranslateAnimation(
            0f,
            0f,
            0f,
            -(this.view?.measuredHeight?.toFloat() ?: 0f)
        )
        animation.duration = 300
        animation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                // Dismissing while allowing state loss avoids a failure if the animation ends
                // after the host has saved its state.
                dismissAllowingStateLoss()
            }
        })
        view.startAnimation(animation)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The DialogExpandGroup style supplies the window theme for this dialog.
        return Dialog(requireContext(), R.style.DialogExpandGroup)
    }
}
