/*
 * Drives a screen for adding a contact to a customer or for editing or deleting an existing one,
 * configured only by the Intent extras that newInstance writes. initView fills each EditText from
 * one ContactsInfoBean, and that same bean is handed to the presenter. The confirm button checks
 * the name and then the phone before calling the presenter's add or edit method. Delete asks for
 * confirmation in a dialog first. The presenter calls back into the response methods, which set
 * RESULT_OK, add operation and position extras where relevant, and close the screen.
 */
package com.sysator.cicada.tools.customer.contacts.createoredit

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.InputFilter
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.getKeyString
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.ContactsInfoBean
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView

class CreateOrEditContactsActivity :
        PresenterActivity<CreateOrEditContactsContract.Presenter>(),
        CreateOrEditContactsContract.View {

    /**
     * The bean is updated when a field loses focus. Confirm clears the current focus first, so the
     * check reads the live text.
     */
    private val isCreate by lazy { intent.getBooleanExtra(KEY_IS_CREATE, false) }
    /**
     * On a create this value is copied into the new bean as customerId; on an edit it is read but
     * not used by the bean.
     */
    private val customerID by lazy { intent.getStringExtra(KEY_CONTRACT_ID) }
    /**
     * Lazy, so one instance is built per activity and every focus listener mutates that same
     * object. In create mode it is a fresh bean; otherwise it is the parcelable the caller put in
     * the Intent.
     */
    private val contractBean by lazy {
        if (isCreate) ContactsInfoBean().run {
            this@run.customerId = customerID
            this@run
        }
        else intent.getParcelableExtra<ContactsInfoBean>(KEY_CONTRACT_BEAN)
    }
    /**
     * Only written by newInstance when not creating, so in create mode it falls back to false.
     */
    private val canDelete by lazy { intent.getBooleanExtra(KEY_CAN_DELETE, false) }
    /**
     * Defaults to 0 when absent. It is sent back unchanged in the edit and delete results so the
     * caller can find the affected list entry.
     */
    private val position by lazy { intent.getIntExtra(KEY_POSITION_CONTACT, 0) }
    /**
     * Used only by dispatchTouchEvent, where it decides whether a touch reaches the views.
     */
    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }
    override fun getContentViewLayoutId(): Int = R.layout.activity_contacts_create_edit

    override fun createPresenter(): CreateOrEditContactsContract.Presenter =
            CreateOrEditContactsPresenter(this, CreateOrEditContactsModule())

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle).apply {
            text = "联系人详情"
        }

        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_close)
            singleClick {
                onBackPressed()
            }
        }

        findViewById<TextView>(R.id.txtContactsNameKey).apply {
            // The label uses getKeyString(false) in its normal state; confirm switches it to
            // getKeyString(true) when the field fails the check.
            text = "联系人*".getKeyString(false)
        }

        findViewById<TextView>(R.id.txtContactsPhoneKey).apply {
            text = "联系电话*".getKeyString(false)
        }

        findViewById<EditText>(R.id.editContactsNameValue).apply {
            setText(contractBean.contactName)
            singleClick {
                // Tapping the field puts the label back into its normal state after a failed
                // confirm flagged it.
                this@CreateOrEditContactsActivity.findViewById<TextView>(R.id.txtContactsNameKey).text = "联系人*".getKeyString(false)
                openInputMethod()
            }
            // Stores the trimmed text only when focus leaves, so text typed into a still-focused
            // field is not in the bean until focus moves or confirm clears it.
            setOnFocusChangeListener { view, hasFocus -> if (!hasFocus) contractBean.contactName = (view as EditText).editableText.toString().trim() }
        }

        findViewById<EditText>(R.id.editIdentificationValue).apply {
            // Caps input at 20 characters. Email, address and the express field get 100. Name,
            // phone, position and other info get no length filter here.
            filters = arrayOf(InputFilter.LengthFilter(20))
            setText(contractBean.identificationNumber)
            singleClick {
                openInputMethod()
            }
            setOnFocusChangeListener { view, hasFocus -> if (!hasFocus) contractBean.identificationNumber = (view as EditText).editableText.toString().trim() }
        }

        findViewById<EditText>(R.id.editEmailValue).apply {
            filters = arrayOf(InputFilter.LengthFilter(100))
            setText(contractBean.email)
            singleClick {
                openInputMethod()
            }
            setOnFocusChangeListener { view, hasFocus -> if (!hasFocus) contractBean.email = (view as EditText).editableText.toString().trim() }
        }

        findViewById<EditText>(R.id.editAddressValue).apply {
            filters = arrayOf(InputFilter.LengthFilter(100))
            setText(contractBean.address)
            singleClick {
                openInputMethod()
            }
            setOnFocusChangeListener { view, hasFocus -> if (!hasFocus) contractBean.address = (view as EditText).editableText.toString().trim() }
        }

        findViewById<EditText>(R.id.editExpressValue).apply {
            filters = arrayOf(InputFilter.LengthFilter(100))
            setText(contractBean.mailAddress)
            singleClick {
                openInputMethod()
            }
            setOnFocusChangeListener { view, hasFocus -> if (!hasFocus) contractBean.mailAddress = (view as EditText).editableText.toString().trim() }
        }

        findViewById<EditText>(R.id.editContactsPhoneValue).apply {
            setText(contractBean.contactPhone)
            singleClick {
                this@CreateOrEditContactsActivity.findViewById<TextView>(R.id.txtContactsPhoneKey).text = "联系电话*".getKeyString(false)
                openInputMethod()
            }
            setOnFocusChangeListener { view, hasFocus -> if (!hasFocus) contractBean.contactPhone = (view as EditText).editableText.toString().trim() }
        }

        findViewById<EditText>(R.id.editContactsPositionValue).apply {
            setText(contractBean.position)
            singleClick {
                openInputMethod()
            }
            setOnFocusChangeListener { view, hasFocus -> if (!hasFocus) contractBean.position = (view as EditText).editableText.toString().trim() }
        }

        findViewById<EditText>(R.id.editOtherInfoValue).apply {
            setText(contractBean.otherInfo)
            singleClick {
                openInputMethod()
            }
            setOnFocusChangeListener { view, hasFocus -> if (!hasFocus) contractBean.otherInfo = (view as EditText).editableText.toString().trim() }
        }

        findViewById<Button>(R.id.btnConfirm).apply {
            singleClick {
                // Clearing focus fires the focused field's listener, which writes its text into
                // the bean before the checks below.
                this@CreateOrEditContactsActivity.currentFocus?.clearFocus()
                // Values were trimmed on the way in, so a name of "  " is stored as "" and fails
                // here. The label is flagged and nothing is sent.
                if (contractBean.contactName.isNullOrEmpty()) {
                    this@CreateOrEditContactsActivity.findViewById<TextView>(R.id.txtContactsNameKey).text = "联系人*".getKeyString(true)
                    return@singleClick
                }
                // Checked only after the name passes, so a single tap flags at most one label.
                if (contractBean.contactPhone.isNullOrEmpty()) {
                    this@CreateOrEditContactsActivity.findViewById<TextView>(R.id.txtContactsPhoneKey).text = "联系电话*".getKeyString(true)
                    return@singleClick
                }
                if (isCreate) {
                    presenter.addContract(contractBean)
                } else {
                    presenter.editContract(contractBean)
                }
            }
        }

        findViewById<Button>(R.id.btnDelete).apply {
            visibility = when {
                // The button shows only when editing and the caller passed canDelete = true.
                isCreate || !canDelete -> View.GONE
                else -> View.VISIBLE
            }
            singleClick {
                TitleAndMessageDialog.newInstance("提示", "确认删除联系人？", "确定", "取消")
                        .setOnClickListener { _, which ->
                            when (which) {
                                // Only the positive button acts. A bean with no contactId sends an
                                // empty string to the presenter.
                                DialogInterface.BUTTON_POSITIVE -> presenter.deleteContract(contractBean.contactId ?: "")
                            }
                        }
                        .show(supportFragmentManager, null)
            }
        }
    }

    override fun responseAddContract() {
        // The add result carries no extras; the caller only learns that the operation succeeded.
        setResult(Activity.RESULT_OK, Intent())
        onBackPressed()
    }

    override fun responseEditContract() {
        // Tags the result with EDIT_CONTACT and the original list position.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(KEY_OPERATION, EDIT_CONTACT)
            putExtra(KEY_POSITION_CONTACT, position)
        })
        onBackPressed()
    }

    override fun responseDeleteContract() {
        // The toast is shown before the result is set and the screen closes.
        ToastUtils.showToast("删除联系人成功")
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(KEY_OPERATION, DELETE_CONTACT)
            putExtra(KEY_POSITION_CONTACT, position)
        })
        onBackPressed()
    }

    companion object {

        /**
         * These four keys are only read back by this class's lazy properties, so they stay
         * private.
         */
        private const val KEY_IS_CREATE = "isCreate"
        private const val KEY_CONTRACT_ID = "customerID"
        private const val KEY_CONTRACT_BEAN = "contractBean"
        private const val KEY_CAN_DELETE = "canDelete"
        /**
         * Public so the calling screen can read the operation and position from the result Intent.
         */
        const val KEY_OPERATION = "key_operation"
        const val KEY_POSITION_CONTACT = "contract_position"
        const val EDIT_CONTACT = "EDIT_CONTACT"
        const val DELETE_CONTACT = "DELETE_CONTACT"

        /**
         * Builds the launch Intent. When isCreate is true, the bean, position and canDelete are
         * not put, so the activity uses a new bean, position 0 and no delete button.
         */
        fun newInstance(
                context: Context,
                isCreate: Boolean,
                customerID: String = "",
                contractBean: ContactsInfoBean? = null,
                position: Int = 0,
                canDelete: Boolean = false): Intent = Intent(context, CreateOrEditContactsActivity::class.java).apply {
            putExtra(KEY_IS_CREATE, isCreate)
            putExtra(KEY_CONTRACT_ID, customerID)
            if (!isCreate) {
                putExtra(KEY_CONTRACT_BEAN, contractBean)
                putExtra(KEY_POSITION_CONTACT, position)
                putExtra(KEY_CAN_DELETE, canDelete)
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The close icon view is passed to the holder along with the event.
        val result = gestureDetectorHolder.dispatchMotionEvent(ev, findViewById<IconFontTextView>(R.id.iftActionLeft))
        // If the holder returns false, the event is reported as unhandled and never reaches the
        // views. Otherwise the normal dispatch runs and its result is returned.
        return if (result) super.dispatchTouchEvent(ev) else result
    }
}
