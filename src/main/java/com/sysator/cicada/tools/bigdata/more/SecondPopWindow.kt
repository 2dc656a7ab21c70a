/*
 * A right-side popup shows the child conditions of one top-level condition as an expandable tree
 * with a single selection, and hands the chosen one back through the callback. Construction sets
 * up the list and the buttons, then calls presenter.subscribe(); the presenter is given this
 * window as its view, and showConditions and showChildConditions are the view methods that fill
 * the list. Tapping a row opens or closes it through ConditionHelper, asking the presenter for
 * children that are not loaded yet. The confirm button reports the key, name and id of the checked
 * row, and dismissing the popup unsubscribes the presenter.
 */
package com.sysator.cicada.tools.bigdata.more

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.MultipleChoiceWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.exception.ExceptionHandler
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.bigdata.ChildCondition
import com.sysator.cicada.tools.bigdata.TopLevelCondition
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.RightPopWindow

class SecondPopWindow(
    val parent: ViewGroup,
    topLevelCondition: TopLevelCondition,
    private val selectId: String = "",
    conditions: ArrayList<Triple<String, String, String>>,
    type: Int = 0,
    callback: (Triple<String, String, String>) -> Unit
) : RightPopWindow(parent, R.layout.layout_second_pop_legal_search), SecondPopContract.View {

    /**
     * Property initializers run before the init block, so the presenter already exists when init
     * calls subscribe().
     */
    private val presenter: SecondPopContract.Presenter =
        SecondPopPresenter(this, SecondPopModule(), type, topLevelCondition, conditions)

    private val adapter by lazy { ConditionsAdapter() }

    /**
     * The wrapper owns the checked state and wraps the adapter given to setClient, so the
     * RecyclerView sees the wrapper's positions, not the adapter's own indexes.
     */
    private val multipleChoiceWrapper by lazy {
        object : MultipleChoiceWrapper<CacheViewHolder>() {
            /**
             * Both bind overloads redraw the checkbox icon and its activated state, so
             * payload-only refreshes also show the current checked state.
             */
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                val isChecked = isItemChecked(position)
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox)
                    .replaceIcon(0, parent.context.getString(if (isChecked) R.string.icon_checked_round else R.string.icon_unchecked_round))
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).isActivated = isChecked
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int, payloads: MutableList<Any>) {
                super.onBindViewHolder(holder, position, payloads)
                val isChecked = isItemChecked(position)
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox)
                    .replaceIcon(0, parent.context.getString(if (isChecked) R.string.icon_checked_round else R.string.icon_unchecked_round))
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).isActivated = isChecked
            }
        }.apply {
            // Stable ids let checkedItemIds return the ids from ConditionsAdapter.getItemId, which
            // the confirm button matches back to conditions.
            setHasStableIds(true)
            setClient(adapter)
        }
    }

    init {
        popupWindow.setOnDismissListener {
            presenter.unSubscribe()
        }
        containerView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(parent.context)
        containerView.findViewById<RecyclerView>(R.id.recyclerView).adapter = multipleChoiceWrapper
        containerView.findViewById<IconFontTextView>(R.id.iftActionLeft).text = "  ${topLevelCondition.name}"
        containerView.findViewById<IconFontTextView>(R.id.iftActionLeft).setIcon(0, 14, R.string.icon_left_allow)
        containerView.findViewById<IconFontTextView>(R.id.iftActionLeft).singleClick {
            dismiss()
        }
        // The button stays disabled until a row is checked, either by a matching selectId in
        // showConditions or by a checkbox tap.
        containerView.findViewById<IconFontTextView>(R.id.iftActionRight).isEnabled = false
        containerView.findViewById<IconFontTextView>(R.id.iftActionRight).singleClick {
            // A row whose getItemId fell back to its position will not match any condition id, so
            // sc is null.
            val checkedId = multipleChoiceWrapper.checkedItemIds.first().toString()
            val sc = adapter.firstOrNull { it.id == checkedId }
            // A null addId throws inside the try, and sc.id keeps its old value.
            try {
                // For judgement_timestamp the selected condition's addId is used as its id
                if (topLevelCondition.key == "judgement_timestamp" && sc != null) {
                    sc.id = sc.addId!!
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // With no matched condition, the callback still runs with empty name and id.
            val name = sc?.name ?: ""
            val id = sc?.id ?: ""
            callback(Triple(topLevelCondition.key, name, id))
            dismiss()
        }
        presenter.subscribe()
    }

    override fun showError(t: Throwable) {
        ExceptionHandler.handle(parent.context as Activity, t)
    }

    override fun showLoadingView(show: Boolean) {
        (parent.context as? BaseActivity?)?.showLoadingView(show)
    }

    override fun showConditions(condition: TopLevelCondition) {
        adapter.apply {
            // An arrow-less layout is used when the top-level condition reports no children.
            singleLevel = !condition.hasChild
            clear()
            ConditionHelper.refresh(this, condition.child, selectId)
            // For example, with the default empty selectId and no row whose id is empty, index is
            // -1 and the confirm button stays disabled.
            val index = indexOfFirst { it.id == selectId }
            containerView.findViewById<IconFontTextView>(R.id.iftActionRight).isEnabled = index >= 0
            multipleChoiceWrapper.setItemChecked(index, true)
        }
    }

    /**
     * Loaded children go in directly beneath their parent row.
     */
    override fun showChildConditions(parent: ChildCondition, children: ArrayList<ChildCondition>) {
        ConditionHelper.insert(adapter, parent, children)
    }

    private inner class ConditionsAdapter : AutoRefreshAdapter<CacheViewHolder, ChildCondition>() {
        var singleLevel = true

        /**
         * Numeric condition ids become item ids; any id that does not parse falls back to the
         * row's position.
         */
        override fun getItemId(position: Int) = try {
            get(position).id.toLong()
        } catch (e: Exception) {
            position.toLong()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            val holder =
                CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.header_legal_search_more, parent, false))
            holder.itemView.setOnClickListener {
                // holder.adapterPosition is in the wrapper's position space, so it is mapped back
                // to this adapter's index; a null or out-of-range result ignores the click.
                val position = (parent as RecyclerView).adapter?.getWrappedPosition(this, holder.adapterPosition)
                if (position !in 0 until itemCount) return@setOnClickListener
                val condition = this[position!!]
                if (condition.isOpen) {
                    condition.isOpen = false
                    ConditionHelper.remove(this, condition)
                } else {
                    condition.isOpen = true
                    // Children are fetched only when the row has children but none are cached yet;
                    // cached children are inserted again without a request.
                    if (condition.hasChild && condition.child.isNullOrEmpty()) {
                        presenter.onGetChildConditions(condition)
                    } else if (condition.hasChild) {
                        ConditionHelper.insert(this, condition, condition.child ?: ArrayList())
                    }
                }
            }
            holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).setOnClickListener {
                // Clearing first keeps the selection to a single row.
                multipleChoiceWrapper.clearChoices()
                // The wrapper's own position space is used here, matching the holder's
                // adapterPosition.
                multipleChoiceWrapper.setItemChecked(holder.adapterPosition, true)
                this@SecondPopWindow.containerView.findViewById<IconFontTextView>(R.id.iftActionRight).isEnabled = true
            }
            return holder
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val condition = get(position)
            val padding = WindowUtils.dip2Px(14f)
            // Indentation grows by 14dp per level, so a row at level 2 is padded 28dp on the left.
            holder.itemView.setPadding(padding * condition.level, 0, 0, 0)
            holder.containerView.findViewById<TextView>(R.id.txtName).text = condition.name
            // In a single-level list the arrow is removed so names sit flush; otherwise it is kept
            // invisible so leaf rows line up with expandable ones.
            holder.containerView.findViewById<IconFontTextView>(R.id.iftRightAllow).visibility =
                if (condition.hasChild) View.VISIBLE else if (singleLevel) View.GONE else View.INVISIBLE
            // Open rows show the dropdown icon and closed rows show the right arrow.
            holder.containerView.findViewById<IconFontTextView>(R.id.iftRightAllow).replaceIcon(
                0,
                holder.itemView.context.getString(if (condition.isOpen) R.string.icon_title_dropdown else R.string.icon_right_allow)
            )
        }
    }
}
