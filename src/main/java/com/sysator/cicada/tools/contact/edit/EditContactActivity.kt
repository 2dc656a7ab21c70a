/*
 * Lets the user create a new contact or edit an existing one taken from the launching intent, and
 * passes the result to a presenter. initView fills the form from the contact and wires up
 * validation, phone formatting, the birthday picker, the group choice and the tag and avatar
 * pickers. The picked birthday, group and tags are written straight onto the contact. Name,
 * phones, address and avatar are read only at save time and merged in with copy. Avatar and tag
 * pickers report back through onActivityResult, and showAddState or showEditState close the screen
 * with RESULT_OK on success.
 */
package com.sysator.cicada.tools.contact.edit

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.Html
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.ContactBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.tools.contact.label.LabelActivity
import com.sysator.cicada.tools.contact.upload.UploadActivity
import com.sysator.cicada.utils.StringUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.TagLayout.TagAdapter
import com.sysator.cicada.view.TagLayout.TagLayout
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.theme.ListDialog
import com.sysator.cicada.openInputMethod

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class EditContactActivity : PresenterActivity<ContactEditContract.Presenter>(), ContactEditContract.View {

    companion object {
        private const val EXTRA_CONTACT = "contact"
        /**
         * Builds the launch intent but does not start it; passing no contact leaves the extra
         * null, so the screen opens in create mode through the default contact below.
         */
        fun open(context: Context, contactBean: ContactBean? = null): Intent {
            val intent = Intent(context, EditContactActivity::class.java)
            intent.putExtra(EXTRA_CONTACT, contactBean)
            return intent
        }

        /**
         * Request codes that let onActivityResult tell the avatar result apart from the tag
         * result.
         */
        private const val IMG_REQUEST = 0x33
        private const val TAG_REQUEST = 0x22
    }

    /**
     * Set at the start of initView from whether the contact id is empty; it chooses between
     * addContact and editContact on save and decides how the avatar placeholder name is picked.
     */
    private var isCreate = false
    /**
     * Path of a newly picked avatar; while non-null it takes precedence over contact.avatar in
     * both the preview and the saved copy.
     */
    private var avatarUrl: String? = null
    /**
     * Read once from the intent; without an extra, a fresh contact with group 1, source 6 and the
     * group row shown is used. Dialog and picker handlers change this object directly, so their
     * choices carry into the copy made at save time.
     */
    internal val contact: ContactBean by lazy {
        intent.getParcelableExtra<ContactBean?>(EXTRA_CONTACT)
                ?: ContactBean(group = 1, source = 6, showGroup = true)
    }

    /**
     * The presenter gets this view and a new model; saving goes through its addContact or
     * editContact.
     */
    override fun createPresenter(): ContactEditContract.Presenter = ContactEditPresenter(this, ContactEditModule())

    override fun initView() {
        // Must run first, because the title, the save action and the avatar name below all read
        // isCreate.
        isCreate = contact.id.isEmpty()
        val iftActionLeft = findViewById<IconFontTextView>(R.id.iftActionLeft)
        iftActionLeft.setIcon(0, 14, R.string.icon_close)
        iftActionLeft.setOnClickListener {
            onBackPressed()
        }
        val iftTitle = findViewById<IconFontTextView>(R.id.iftTitle)
        iftTitle.text = if (isCreate) "新建联系人" else "编辑联系人"

        val iftActionRight = findViewById<IconFontTextView>(R.id.iftActionRight)
        iftActionRight.setIcon(0, 18, R.string.icon_ensure)
        iftActionRight.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        iftActionRight.setOnClickListener {
            // Fields are checked in the order name, main phone, optional spare phone. The first
            // failure activates its row, swaps in the red label for the first two, and stops the
            // save, so later fields are not checked.
            val newName = findViewById<EditText>(R.id.editUsernameValue).text.toString().trim()
            if (newName.isEmpty()) {
                // 保存失败提示
                findViewById<LinearLayout>(R.id.layoutUsername).isActivated = true
                findViewById<TextView>(R.id.txtUserNameKey).text = Html.fromHtml(getString(R.string.edit_contact_activity_name_red))
                return@setOnClickListener
            }
            // Dashes added by the formatting watchers are stripped before checking and saving, so
            // 0101-2345-6789 is checked and stored as 010123456789.
            val newPhone = findViewById<EditText>(R.id.editPhoneValue).text.toString().replace("-", "")
            if (!StringUtils.checkAllPhone(newPhone)) {
                // 保存失败提示
                findViewById<TextView>(R.id.txtPhoneKey).text = Html.fromHtml(getString(R.string.edit_contact_activity_phone_number_red))
                findViewById<LinearLayout>(R.id.layoutPhone).isActivated = true
                return@setOnClickListener
            }
            val newSparePhone = findViewById<EditText>(R.id.editSecondPhoneValue).text.toString().replace("-", "")
            // An empty spare phone is accepted; only a non-empty one must pass the same check as
            // the main phone.
            if (newSparePhone.isNotEmpty() && !StringUtils.checkAllPhone(newSparePhone)) {
                // 保存失败提示
                findViewById<LinearLayout>(R.id.layoutSecondPhone).isActivated = true
                return@setOnClickListener
            }
            // Birthday, group and tags are not read here because the pickers already stored them
            // on contact, so copy carries them over.
            val newBean = contact.copy(
                    name = newName,
                    avatar = avatarUrl,
                    phone = newPhone,
                    sparePhone = newSparePhone,
                    address = findViewById<EditText>(R.id.editAddressValue).text.toString().trim()
            )
            if (isCreate) {
                presenter.addContact(newBean)
            } else {
                // Edit also passes avatarUrl on its own, which is null when no new avatar was
                // picked on this screen.
                presenter.editContact(newBean, avatarUrl)
            }
        }
        // Contacts with source 1 or 2 lock name, phone and group, while the avatar is locked only
        // for source 1. The matching label views are activated to give them their locked look.
        val readOnly = contact.source == 1 || contact.source == 2
        val layoutAvatar = findViewById<LinearLayout>(R.id.layoutAvatar)
        layoutAvatar.isEnabled = contact.source != 1
        if (layoutAvatar.isEnabled) {
            layoutAvatar.setOnClickListener {
                // The picker opens with the newest avatar known, falling back to the stored one
                // and then to an empty string.
                startActivityWithTransition(UploadActivity.open(this, avatarUrl ?: contact.avatar
                ?: "", contact.name, contact.colorFlag, true), IMG_REQUEST)
            }
        }
        findViewById<TextView>(R.id.txtAvatarKey).isActivated = !layoutAvatar.isEnabled
        val iftAvatar = findViewById<IconFontTextView>(R.id.iftAvatar)
        val id = contact.id
        // In create mode, or when the contact has no name, the placeholder text "头像" is used as
        // the name for the avatar.
        val name = (if (isCreate) null else contact.name) ?: "头像"
        val avatar = avatarUrl ?: contact.avatar
        val colorFlag = contact.colorFlag
        iftAvatar.loadAvatar(MemberBean(id, name, avatar, colorFlag = colorFlag))
        val txtUserNameKey = findViewById<TextView>(R.id.txtUserNameKey)
        txtUserNameKey.text = Html.fromHtml(getString(R.string.edit_contact_activity_name))
        txtUserNameKey.isActivated = readOnly
        val editUsernameValue = findViewById<EditText>(R.id.editUsernameValue)
        editUsernameValue.isEnabled = !readOnly
        editUsernameValue.setText(contact.name)
        if (editUsernameValue.isEnabled) {
            editUsernameValue.setOnClickListener {
                it.openInputMethod()
            }
        }
        editUsernameValue.addTextChangedListener(object : TextWatcherAdapter() {
            // Only does work while the row is flagged as failed: the first edit after a failed
            // save clears the flag and restores the normal label, and later edits return at once.
            override fun afterTextChanged(s: Editable) {
                if (!findViewById<LinearLayout>(R.id.layoutUsername).isActivated) {
                    return
                }
                findViewById<LinearLayout>(R.id.layoutUsername).isActivated = false
                findViewById<TextView>(R.id.txtUserNameKey).text = Html.fromHtml(getString(R.string.edit_contact_activity_name))
            }
        })
        val txtPhoneKey = findViewById<TextView>(R.id.txtPhoneKey)
        txtPhoneKey.text = Html.fromHtml(getString(R.string.edit_contact_activity_phone_number))
        txtPhoneKey.isActivated = readOnly
        val editPhoneValue = findViewById<EditText>(R.id.editPhoneValue)
        editPhoneValue.isEnabled = !readOnly
        if (editPhoneValue.isEnabled) {
            editPhoneValue.setOnClickListener {
                it.openInputMethod()
            }
        }
        editPhoneValue.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                if (!findViewById<LinearLayout>(R.id.layoutPhone).isActivated) {
                    return
                }
                findViewById<LinearLayout>(R.id.layoutPhone).isActivated = false
                findViewById<TextView>(R.id.txtPhoneKey).text = Html.fromHtml(getString(R.string.edit_contact_activity_phone_number))
            }
        })
        // Runs after the platform formatter. For example, typing the 12 characters 010123456789
        // with no dash meets the first rule and gives 01012345-6789. That edit fires this watcher
        // again, where the digits-only length is still 12 and the dash sits at index 8, so a dash
        // is added at 4, giving 0101-2345-6789. On the next pass the first dash is at index 4, so
        // neither rule matches. Otherwise the first space, if any, becomes a dash, and each such
        // replacement fires the watcher again until no space is left.
        editPhoneValue.addTextChangedListener(object : PhoneNumberFormattingTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                if (s.length == 12 && !s.contains("-") && !s.contains("-")) {
                    if (s.startsWith('0')) {
                        s.insert(8, "-")
                        return
                    }
                }
                val str = s.replace("[ -]".toRegex(), "")
                if (str.length == 12 && s.startsWith('0') && s.indexOf("-") == 8) {
                    s.insert(4, "-")
                    return
                }
                s.indexOf(' ').takeIf { position -> position >= 0 }
                        ?.apply {
                            s.replace(this, this + 1, "-")
                        }
            }
        })
        // The text is set after the watchers are attached, so the stored number goes through the
        // same formatting as typed input.
        editPhoneValue.setText(contact.phone)
        val editSecondPhoneValue = findViewById<EditText>(R.id.editSecondPhoneValue)
        editSecondPhoneValue.setOnClickListener {
            it.openInputMethod()
        }
        editSecondPhoneValue.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                if (!findViewById<LinearLayout>(R.id.layoutSecondPhone).isActivated) {
                    return
                }
                findViewById<LinearLayout>(R.id.layoutSecondPhone).isActivated = false
            }
        })
        // Applies the same dash rules as the main phone field, so both numbers are shown and
        // stripped alike.
        editSecondPhoneValue.addTextChangedListener(object : PhoneNumberFormattingTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                if (s.length == 12 && !s.contains("-") && !s.contains("-")) {
                    if (s.startsWith('0')) {
                        s.insert(8, "-")
                        return
                    }
                }
                val str = s.replace("[ -]".toRegex(), "")
                if (str.length == 12 && s.startsWith('0') && s.indexOf("-") == 8) {
                    s.insert(4, "-")
                    return
                }
                s.indexOf(' ').takeIf { position -> position >= 0 }
                        ?.apply {
                            s.replace(this, this + 1, "-")
                        }
            }
        })
        editSecondPhoneValue.setText(contact.sparePhone)
        val editAddressValue = findViewById<EditText>(R.id.editAddressValue)
        editAddressValue.setText(contact.address)
        editAddressValue.setOnClickListener {
            it.openInputMethod()
        }
        val txtBirthdayValue = findViewById<TextView>(R.id.txtBirthdayValue)
        txtBirthdayValue.setOnClickListener {
            onExpirationTimeClicked()
        }
        // Stored as yyyy-MM-dd and shown with dots; a null birthday shows as empty.
        txtBirthdayValue.text = (contact.birthday ?: "").replace("-", ".")
        val layoutGroup = findViewById<LinearLayout>(R.id.layoutGroup)
        layoutGroup.visibility = if (contact.showGroup) View.VISIBLE else View.GONE
        layoutGroup.isEnabled = !readOnly
        if (layoutGroup.isEnabled) {
            layoutGroup.setOnClickListener {
                showChoiceGroupDialog()
            }
        }
        val txtGroupKey = findViewById<TextView>(R.id.txtGroupKey)
        txtGroupKey.isActivated = readOnly
        val txtGroupValue = findViewById<TextView>(R.id.txtGroupValue)
        txtGroupValue.isActivated = readOnly
        // Any group value other than 1 shows the team label.
        txtGroupValue.text = if (contact.group == 1) "私有联系人" else "团队联系人"

        findViewById<LinearLayout>(R.id.layoutTag).setOnClickListener {
            // The current tags are handed to the label screen; its reply arrives in
            // onActivityResult under TAG_REQUEST.
            startActivityWithTransition(LabelActivity.newIntent(contact.tags), TAG_REQUEST)
        }
        adapter.set(contact.tags)
        findViewById<TagLayout>(R.id.layoutTagValue).run {
            setAdapter(adapter)
            setOrientation(2)
        }
    }

    /**
     * Besides hiding or showing the row, this stores the flag on contact, so the value travels
     * with the saved copy.
     */
    override fun showGroup(isShow: Boolean) {
        contact.showGroup = isShow
        findViewById<LinearLayout>(R.id.layoutGroup).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * List index 0 stores group 1 and index 1 stores group 2, matching the text mapping in
     * initView; the dialog opens with the current group already checked.
     */
    private fun showChoiceGroupDialog() {
        ListDialog(this@EditContactActivity)
                .setTitle("选择分组")
                .setSingleChoiceItems(arrayOf("私有联系人", "团队联系人"),
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            when (which) {
                                0 -> {
                                    contact.group = 1
                                    findViewById<TextView>(R.id.txtGroupValue).text = "私有联系人"
                                }
                                1 -> {
                                    contact.group = 2
                                    findViewById<TextView>(R.id.txtGroupValue).text = "团队联系人"
                                }
                            }
                        }).show()
                .setItemChecked(if (contact.group == 1) 0 else 1)
    }

    /**
     * Runs on the UI thread so the callback can touch views whatever thread calls it. On success
     * the caller gets RESULT_OK before the screen closes; on failure the form stays open for
     * another try.
     */
    override fun showAddState(ok: Boolean) {
        runOnUiThread {
            if (ok) {
                ToastUtils.showToast("新增成功", true)
                setResult(Activity.RESULT_OK, Intent())
                onBackPressed()
            } else {
                ToastUtils.showToast("新增失败", false)
            }
        }

    }

    /**
     * Same flow as showAddState, for the edit path.
     */
    override fun showEditState(ok: Boolean) {
        runOnUiThread {
            if (ok) {
                ToastUtils.showToast("修改成功", true)
                setResult(Activity.RESULT_OK, Intent())
                onBackPressed()
            } else {
                ToastUtils.showToast("修改失败", false)
            }
        }
    }

    /**
     * Opens on the stored birthday, or on today when none is set. The dialog gets no date
     * listener; instead its three buttons are set so that remove clears the birthday to an empty
     * string, confirm stores the picked date, and cancel changes nothing.
     */
    private fun onExpirationTimeClicked() {
        var jodaTime = contact.birthday?.takeIf { it.isNotEmpty() }?.let {
            DateTime.parse(it, DateTimeFormat.forPattern("yyyy-MM-dd"))
        }
                ?: DateTime.now()
        // DatePicker months are zero-based, Joda months start at 1
        val datePickerDialog = android.app.DatePickerDialog(this, null, jodaTime.year, jodaTime.monthOfYear - 1, jodaTime.dayOfMonth)
        datePickerDialog.setMessage("请选择日期")
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "移除", { _, _ ->
            findViewById<TextView>(R.id.txtBirthdayValue).text = ""
            contact.birthday = ""
            datePickerDialog.dismiss()
        })
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", { i, _ ->
            val dialog = i as DatePickerDialog
            // Year, then month, then day are set, so a day that a month change clamped (the 31st
            // moved into a 30-day month) is overwritten by the picked day at the end. Picker
            // months are zero-based, hence the plus one.
            jodaTime = jodaTime
                    .withYear(dialog.datePicker.year)
                    .withMonthOfYear(dialog.datePicker.month + 1)
                    .withDayOfMonth(dialog.datePicker.dayOfMonth)
            // Saved in the same pattern the parser above reads back; only the display uses dots.
            contact.birthday = jodaTime.toString("yyyy-MM-dd")
            findViewById<TextView>(R.id.txtBirthdayValue).text = jodaTime.toString("yyyy.MM.dd")
            i.dismiss()
        })
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", { i, _ -> i.dismiss() })
        datePickerDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            IMG_REQUEST -> {
                // Only the path of the returned URI is kept; it then serves as the avatar for both
                // the preview and the save.
                avatarUrl = data.data?.path
                findViewById<IconFontTextView>(R.id.iftAvatar).let {
                    val name = (if (isCreate) null else contact.name) ?: "头像"
                    val avatar = avatarUrl ?: contact.avatar
                    val colorFlag = contact.colorFlag
                    it.loadAvatar(MemberBean(username = name, avatar = avatar, colorFlag = colorFlag))
                }
            }
            TAG_REQUEST -> {
                // Replaces the tag list with the labels returned by the label screen and attaches
                // the adapter again, so the tag layout rebuilds its views.
                contact.tags = data.getStringArrayListExtra("labels")
                adapter.set(contact.tags)
                findViewById<TagLayout>(R.id.layoutTagValue).run {
                    setAdapter(adapter)
                }
            }
        }
    }

    /**
     * Lazy, so it is created on first use in initView, once the activity exists.
     */
    private val adapter: MyTagAdapter by lazy { MyTagAdapter(this@EditContactActivity) }

    /**
     * Feeds tag strings to TagLayout and builds a new styled TextView for a position on every
     * getView call.
     */
    class MyTagAdapter(val context: Context) : TagAdapter() {
        val data: ArrayList<String> = ArrayList()

        /**
         * Replaces the whole list, so repeated calls never pile up entries from earlier calls.
         */
        fun set(tags: List<String>) {
            data.clear()
            data.addAll(tags)
        }

        override fun getView(position: Int, parent: ViewGroup): View {
            val tv = TextView(context)
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // 8 dp on the right separates tags in a row; the bottom margin comes from a shared
            // dimension resource.
            layoutParams.setMargins(0, 0, WindowUtils.dip2Px(8f), context.resources.getDimensionPixelOffset(R.dimen.contact_details_title_content_pad))
            tv.gravity = Gravity.CENTER
            tv.setPadding(WindowUtils.dip2Px(10f), WindowUtils.dip2Px(5f),
                    WindowUtils.dip2Px(10f), WindowUtils.dip2Px(5f))
            tv.layoutParams = layoutParams
            tv.textSize = 12f
            tv.setTextColor(ContextCompat.getColor(context, R.color.colorDarkGray))
            tv.setBackgroundResource(R.drawable.shape_tag_bg)
            tv.text = data[position]
            return tv
        }

        override fun getCount(): Int {
            return data.size
        }

    }

    private val gestureDetectorHolder: GestureDetectorHolder by lazy { GestureDetectorHolder(this) }
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        gestureDetectorHolder.run {
            // The exclusion set is rebuilt on every touch event from the four text fields.
            excludeViews = hashSetOf<View?>(
                    findViewById<EditText>(R.id.editUsernameValue),
                    findViewById<EditText>(R.id.editPhoneValue),
                    findViewById<EditText>(R.id.editSecondPhoneValue),
                    findViewById<EditText>(R.id.editAddressValue)
            )
            // If the holder returns false, the && stops there and super is never called, so the
            // event does not reach the activity's views.
            return dispatchMotionEvent(ev, findViewById<IconFontTextView>(R.id.iftActionLeft), findViewById<IconFontTextView>(R.id.iftActionRight)) && super.dispatchTouchEvent(ev)
        }
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_edit_contact
    }
}
