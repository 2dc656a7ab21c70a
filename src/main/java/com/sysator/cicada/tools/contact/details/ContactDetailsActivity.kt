/*
 * Displays one contact's details and lets the user call its numbers, edit it or delete it. A
 * caller starts it with the Intent from open(), whose ContactBean goes to the presenter; the
 * presenter hands data back through showContactDetails, and setContact fills every view and stores
 * the bean in contact. Click handlers read contact when they fire, so they always act on the last
 * bean shown. After a delete the screen returns RESULT_OK and closes; after an edit or a project
 * visit that returns RESULT_OK, it asks the presenter to reload the contact by id.
 */
package com.sysator.cicada.tools.contact.details

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.telephony.PhoneNumberFormattingTextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.ContactBean
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.lawcase.ProjectDetailActivity
import com.sysator.cicada.tools.contact.edit.EditContactActivity
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.TagLayout.TagLayout
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

class ContactDetailsActivity : PresenterActivity<ContactDetailsContract.Presenter>(), ContactDetailsContract.View {

    companion object {
        /**
         * The same key carries the incoming contact and the deleted contact in the result Intent.
         */
        private const val EXTRA_CONTACT = "contact"
        private const val REQUEST_EDIT = 1
        private const val REQUEST_REFRESH = 2

        /**
         * Only builds the Intent; the caller must start it, e.g. for a result so it can see the
         * delete result.
         */
        fun open(context: Context, contactBean: ContactBean): Intent {
            val intent = Intent(context, ContactDetailsActivity::class.java)
            intent.putExtra(EXTRA_CONTACT, contactBean)
            return intent
        }
    }

    /**
     * Starts as an empty bean and is replaced on each setContact; the menu, dial and reload
     * handlers all read it.
     */
    var contact: ContactBean = ContactBean()
    private val tagAdapter by lazy { EditContactActivity.MyTagAdapter(this) }
    private val projectAdapter by lazy { object : AutoRefreshAdapter<CacheViewHolder, ProjectBean>() {
        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            (holder.itemView as TextView).text = get(position).takeIf { !it.name.isNullOrEmpty() } ?.name ?: get(position).number
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            val holder = CacheViewHolder(layoutInflater.inflate(R.layout.item_contact_project_list, parent, false))
            (holder.itemView as TextView).paint?.apply { isFakeBoldText = true }
            holder.itemView.setOnClickListener {
                // The position is read at click time, so it stays right after the list is
                // refreshed.
                val bean = get(holder.adapterPosition)
                startActivityWithTransition(ProjectDetailActivity.open(this@ContactDetailsActivity, bean.id, bean.name), REQUEST_REFRESH)
            }
            return holder
        }
    } }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_left_allow)
            setOnClickListener { onBackPressed() }
        }
        findViewById<IconFontTextView>(R.id.iftTitle).apply { visibility = View.GONE }
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            setIcon(0, 14, R.string.icon_more)
            setOnClickListener {
                BottomActionPopupWindow(this@ContactDetailsActivity).apply {
                    setItems(ArrayList<String>().apply {
                        // Items are "edit" then "delete", each only when the contact allows it, so
                        // the list has zero to two entries.
                        if (contact.canEdit) { add("编辑") }
                        if (contact.canDelete) { add("删除") }
                    })
                    setColorStateList(R.color.common_error_darkgray_textcolor)
                    setCheckedPosition(1)
                    setItemCheckedListener {
                        // With canEdit false and canDelete true the list is just the delete label,
                        // so a tap at 0 becomes 1.
                        when (if (contact.canEdit) it else it + 1) {
                            0 -> startActivityWithTransition(EditContactActivity.open(this@ContactDetailsActivity, contact), REQUEST_EDIT)
                            // Positions are shifted when the edit label is absent, so 0 opens the
                            // editor and 1 deletes.
                            1 -> presenter.onDeleteContact(contact.id)
                        }
                    }
                    show(this@ContactDetailsActivity.findViewById<Toolbar>(R.id.titleBar))
                }
            }
        }

        // Reformats 12-character numbers starting with '0' into dash-separated groups
        findViewById<TextView>(R.id.txtPhoneValue).addTextChangedListener(object : PhoneNumberFormattingTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                // Example: "012345678901" has length 12, no dash and a leading '0', so it becomes
                // "01234567-8901".
                if (s.length == 12 && !s.contains("-") && !s.contains("-") && s.startsWith('0')) {
                    s.insert(8, "-")
                } else if (s.replace("[ -]".toRegex(), "").length == 12 && s.startsWith('0') && s.indexOf("-") == 8) {
                    s.insert(4, "-")
                } else {
                    // Only the first space is replaced per call; each replacement re-enters the
                    // watcher, so later spaces are turned into dashes one call at a time.
                    val index = s.indexOf(' ')
                    if (index >= 0) {
                        s.replace(index, index + 1, "-")
                    }
                }
            }
        })
        findViewById<IconFontTextView>(R.id.iftPhoneValue).apply {
            setIcon(0, 14, R.string.icon_phone)
            // The number is read when the icon is tapped, not when the view is set up.
            setOnClickListener {
                TitleAndMessageDialog.newInstance("呼叫电话", "电话：${contact.phone}", "取消", "呼叫")
                        .setOnClickListener(DialogInterface.OnClickListener { _, which ->
                            if (which == -2) {
                                val intent = Intent()
                                // ACTION_DIAL opens the dialer with the number filled in without
                                // placing the call, so no call permission is needed.
                                intent.action = Intent.ACTION_DIAL
                                intent.data = Uri.parse("tel:${contact.phone}")
                                startActivity(intent)
                            }
                        })
                        .show(supportFragmentManager, null)
            }
        }

        findViewById<TextView>(R.id.txtSecondPhoneValue).addTextChangedListener(object : PhoneNumberFormattingTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                if (s.length == 12 && !s.contains("-") && !s.contains("-") && s.startsWith('0')) {
                    s.insert(8, "-")
                } else if (s.replace("[ -]".toRegex(), "").length == 12 && s.startsWith('0') && s.indexOf("-") == 8) {
                    s.insert(4, "-")
                } else {
                    val index = s.indexOf(' ')
                    if (index >= 0) {
                        s.replace(index, index + 1, "-")
                    }
                }
            }
        })
        // This icon is hidden by setContact whenever the spare phone is null or empty.
        findViewById<IconFontTextView>(R.id.iftSecondPhoneValue).apply {
            setIcon(0, 14, R.string.icon_phone)
            setOnClickListener {
                TitleAndMessageDialog.newInstance("呼叫电话", "电话：${contact.sparePhone}", "取消", "呼叫")
                        .setOnClickListener(DialogInterface.OnClickListener { _, which ->
                            if (which == -2) {
                                val intent = Intent()
                                intent.action = Intent.ACTION_DIAL
                                intent.data = Uri.parse("tel:${contact.sparePhone}")
                                startActivity(intent)
                            }
                        })
                        .show(supportFragmentManager, null)
            }
        }

        // Bold is set once here; setContact only changes the text of these views.
        findViewById<TextView>(R.id.txtAddressValue).apply { paint.apply { isFakeBoldText = true } }
        findViewById<TextView>(R.id.txtBirthdayValue).apply { paint.apply { isFakeBoldText = true } }
        findViewById<TextView>(R.id.txtGroupValue).apply { paint.apply { isFakeBoldText = true } }
        findViewById<TextView>(R.id.txtSourceValue).apply { paint.apply { isFakeBoldText = true } }

        findViewById<RecyclerView>(R.id.recyclerViewProject).apply {
            layoutManager = LinearLayoutManager(this@ContactDetailsActivity)
            adapter = projectAdapter
        }
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_contact_details
    }

    override fun createPresenter(): ContactDetailsContract.Presenter {
        // A missing extra falls back to an empty ContactBean instead of failing.
        return ContactDetailsPresenter(this, ContactDetailsModule(), intent.getParcelableExtra<ContactBean>(EXTRA_CONTACT) ?: ContactBean())
    }

    override fun showContactDetails(data: ContactBean) {
        setContact(data)
    }

    /**
     * A false result leaves the screen open and unchanged.
     */
    override fun showContactDelete(delete: Boolean) {
        if (delete) {
            // The result must be set before leaving so the caller receives it; its action is
            // "DELETE" and it carries the contact as last shown.
            setResult(Activity.RESULT_OK, Intent("DELETE").putExtra(EXTRA_CONTACT, contact))
            onBackPressed()
        }
    }

    /**
     * The public var contact already makes a JVM setter setContact(ContactBean), so this method
     * needs another JVM name to avoid a signature clash.
     */
    @JvmName("applyContact")
    private fun setContact(value: ContactBean) {
        contact = value

        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            // Hiding the menu icon when neither action is allowed keeps the popup from opening
            // with no items.
            visibility = if (value.canDelete || value.canEdit) View.VISIBLE else View.GONE
        }

        findViewById<IconFontTextView>(R.id.iftAvatar).apply {
            loadAvatar(this, value.toMember())
        }
        findViewById<TextView>(R.id.txtName).text = value.name

        findViewById<TextView>(R.id.txtPhoneValue).text = value.phone

        findViewById<TextView>(R.id.txtSecondPhoneValue).apply {
            // The spare number text and its dial icon are hidden together when the number is null
            // or empty.
            visibility = if (value.sparePhone.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            text = value.sparePhone
        }
        findViewById<IconFontTextView>(R.id.iftSecondPhoneValue).apply {
            visibility = if (value.sparePhone.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        findViewById<TextView>(R.id.txtAddressValue).text = value.address

        // Dashes become dots, so yyyy-MM-dd shows as yyyy.MM.dd; a null birthday shows as empty
        // text.
        findViewById<TextView>(R.id.txtBirthdayValue).text = value.birthday?.replace("-", ".") ?: ""

        findViewById<ConstraintLayout>(R.id.layoutGroup).apply {
            visibility = if (value.showGroup) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        // 1 means private contact, 2 team contact; any other value, including 0, shows as project
        // contact.
        findViewById<TextView>(R.id.txtGroupValue).text = when (value.group) {
            1 -> "私有联系人"
            2 -> "团队联系人"
            else -> "项目联系人"
        }

        tagAdapter.set(value.tags)
        // The adapter is set again after each update so the tag layout redraws the new tags.
        findViewById<TagLayout>(R.id.layoutTagValue).setAdapter(tagAdapter)

        findViewById<ConstraintLayout>(R.id.layoutSource).apply {
            // Source 0 hides the section; 1 shows "team colleague" and any other nonzero value
            // shows "project".
            visibility = if (value.source == 0) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.txtSourceValue).text = if (value.source == 1) "团队同事" else "项目"

        findViewById<ConstraintLayout>(R.id.layoutProject).apply {
            // The project section is hidden for colleague contacts or an empty list, but the
            // adapter is refreshed either way.
            visibility = if (value.source == 1 || value.projects.isEmpty()) View.GONE else View.VISIBLE
        }
        projectAdapter.refresh(value.projects, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, or from other requests, are ignored; the reload uses the
        // id of the contact shown now.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_EDIT || requestCode == REQUEST_REFRESH)) {
            presenter.onGetContactDetails(contact.id)
        }
    }
}
