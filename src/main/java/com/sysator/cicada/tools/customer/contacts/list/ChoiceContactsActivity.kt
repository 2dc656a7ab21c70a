/*
 * Shows the contact list passed in the launching intent and lets the user pick one, returning the
 * picked row's list position to the caller. open builds that intent with the list and the id of
 * the currently chosen contact, and the lazy properties read them back on first use. initView sets
 * up the close button, title and RecyclerView, then gives the list to the adapter. The adapter
 * marks the row whose contactId equals selectId with a check icon and darker text. Tapping a row
 * sets RESULT_OK with KEY_SELECT_POSITION and leaves the screen, so callers get an index into the
 * list they passed, not the bean.
 */
package com.sysator.cicada.tools.customer.contacts.list

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.ContactsInfoBean
import com.sysator.cicada.view.iconfont.IconFontTextView
import java.io.Serializable

class ChoiceContactsActivity : PresenterActivity<ChoiceContactsContract.Presenter>()
        , ChoiceContactsContract.View {
    companion object {
        const val KEY_SELECT_POSITION = "select_position"
        private const val KEY_CONTACT_INFO = "contactInfos"
        private const val KEY_SELECT_ID = "selectId"

        /**
         * Returns the intent instead of starting it, so the caller decides how to launch the
         * screen and where to read the result.
         */
        fun open(context: Context, contactInfos: ArrayList<ContactsInfoBean>, selectId: String): Intent {
            return Intent(context, ChoiceContactsActivity::class.java)
                    .putExtra(KEY_CONTACT_INFO, contactInfos as Serializable)
                    .putExtra(KEY_SELECT_ID, selectId)
        }
    }

//==================================================================================================
// LAZY
//==================================================================================================
    private val contactInfos by lazy {
        // Read lazily, so the intent is only accessed when initView first hands the list to the
        // adapter.
        intent.getParcelableArrayListExtra<ContactsInfoBean>(KEY_CONTACT_INFO)
    }

    /**
     * Compared with each bean's contactId when binding; if no contact matches, no row is shown as
     * selected.
     */
    private val selectId by lazy {
        intent.getStringExtra(KEY_SELECT_ID)
    }

    /**
     * Created once on first access in initView, then reused for attaching to the RecyclerView and
     * for refresh.
     */
    private val adapter by lazy {
        object : AutoRefreshAdapter<CacheViewHolder, ContactsInfoBean>() {
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                val bean = get(position)
                holder.containerView.findViewById<TextView>(R.id.txtNameAndPhone)
                        .text = "${bean.contactName} (${bean.contactPhone})"

                // Both branches set the icon and text colour because holders are recycled. Without
                // the else branch, a reused row would keep the selected look.
                if (bean.contactId == selectId) {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftSelected)
                            .visibility = View.VISIBLE

                    holder.containerView.findViewById<TextView>(R.id.txtNameAndPhone)
                            .setTextColor(ContextCompat.getColor(this@ChoiceContactsActivity, R.color.color07142e))
                } else {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftSelected)
                            .visibility = View.GONE

                    holder.containerView.findViewById<TextView>(R.id.txtNameAndPhone)
                            .setTextColor(ContextCompat.getColor(this@ChoiceContactsActivity, R.color.color4b5467))
                }

                // Hides the divider only on the last row. With 3 items, position 2 gives 2 + 1 ==
                // 3, so viewBottom is GONE, while positions 0 and 1 show it.
                holder.containerView.findViewById<View>(R.id.viewBottom)
                        .visibility = if (position + 1 == itemCount) View.GONE else View.VISIBLE

                // The listener captures the position at bind time and is set again on every bind,
                // so it returns the index of the row the holder currently shows.
                holder.itemView.singleClick {
                    setResult(Activity.RESULT_OK, Intent().putExtra(KEY_SELECT_POSITION, position))
                    // setResult must come before leaving the screen so that the caller receives
                    // the position.
                    onBackPressed()
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                val holder = CacheViewHolder(
                        layoutInflater.inflate(R.layout.item_choice_contacts, parent, false)
                )

                // Clears the text, then sets the check icon once per holder, since the icon is the
                // same for every row and only its visibility changes on bind.
                holder.containerView.findViewById<IconFontTextView>(R.id.iftSelected).text = ""

                holder.containerView.findViewById<IconFontTextView>(R.id.iftSelected)
                        .setIcon(0, 14, R.string.icon_ensure)
                return holder
            }
        }
    }

//==================================================================================================
// Implementations
//==================================================================================================
    override fun getContentViewLayoutId() = R.layout.activity_choice_contact

    /**
     * The presenter and module add no behaviour here; all data comes from the intent.
     */
    override fun createPresenter(): ChoiceContactsContract.Presenter {
        return ChoiceContactsPresenter(this, ChoiceContactsModule())
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, getString(R.string.icon_close))
            // Closing this way sets no result, so the caller gets Android's default
            // RESULT_CANCELED.
            setOnClickListener { onBackPressed() }
        }

        findViewById<IconFontTextView>(R.id.iftTitle).text = "选择联系人"

        with(findViewById<RecyclerView>(R.id.recyclerView)) {
            layoutManager = LinearLayoutManager(this@ChoiceContactsActivity)
            adapter = this@ChoiceContactsActivity.adapter
        }

        // Loads the list from the intent into the adapter; the second argument is passed as null.
        adapter.refresh(contactInfos, null)
    }

}
