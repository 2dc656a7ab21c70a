/*
 * Lets a lawyer fill in or correct a lawyer card and then apply for a case source whose id arrives
 * in the launching intent. initView labels the six required fields, wires their editors and clear
 * buttons, and then asks the presenter for the stored card, which returns through
 * setLawyerCardInfo. Submit checks the required fields and sends an EditLawyerCardVO. Only when
 * the presenter reports editSuccess is caseApply called with releaseId. applySuccess then notifies
 * other screens over EventBus and shows a dialog whose buttons set the activity result and close
 * it.
 */
package com.sysator.cicada.lawyer_card

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.EditLawyerCardVO
import com.sysator.cicada.bean.LawyerCardVO
import com.sysator.cicada.dialog.CommitSuccessDialog
import com.sysator.cicada.getKeyString
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView
import org.simple.eventbus.EventBus

/**
 * 添加名片
 */
class EditLawyerCardAct:PresenterActivity<LawyerCardContract.Presenter>(),LawyerCardContract.View {

    /**
     * Read from the intent on first use, which happens in editSuccess. It is null if the extra was
     * not supplied.
     */
    private val releaseId by lazy{intent.getStringExtra(RELEASE_ID)}

    companion object{
        const val RELEASE_ID = "releaseId"
        /**
         * The context is cast to Activity, so passing any other Context throws. The caller later
         * gets either RESULT_OK or 1331 for request code 1330, both set in applySuccess.
         */
        fun open(context:Context,id:String){
            val intent = Intent(context,EditLawyerCardAct::class.java)
            intent.putExtra(RELEASE_ID,id)
            (context as Activity).startActivityForResult(intent,1330)
        }
    }


    override fun getContentViewLayoutId() = R.layout.act_edit_lawyer_card

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle).text = getString(R.string.case_source_apply)
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0,18,getString(R.string.icon_left_allow))
            singleClick{
                onBackPressed()
            }
        }
        // Each label starts in its normal form (flag false). The submit handler rebuilds a label
        // with flag true when its field is empty.
        val tvJob = findViewById<TextView>(R.id.txtJobKey).apply {
            text = getKeyString("职位*", false)
        }
        val tvLawFirms = findViewById<TextView>(R.id.txtLawFirmsKey).apply {
            text = getKeyString("律所*",false)
        }
        val tvMobile = findViewById<TextView>(R.id.txtMobileKey).apply {
            text = getKeyString("手机*",false)
        }
        val tvAddress = findViewById<TextView>(R.id.txtAddressKey).apply {
            text = getKeyString("地址*",false)
        }
        val tvWorkAge = findViewById<TextView>(R.id.txtWorkAgeKey).apply {
            text = getKeyString("执业年限*",false)
        }
        val tvField = findViewById<TextView>(R.id.txtFieldKey).apply {
            text = getKeyString("擅长领域*",false)
        }
        // Each call connects one label, its editor and its clear button, so typing and focus
        // changes keep the clear button and label state in step.
        setClearBtn(tvJob,findViewById(R.id.editJobValue),findViewById(R.id.iftClearJob))
        setClearBtn(tvLawFirms,findViewById(R.id.editLawFirmsValue),findViewById(R.id.iftClearLawFirms))
        setClearBtn(tvMobile,findViewById(R.id.editMobileValue),findViewById(R.id.iftClearMobile))
        setClearBtn(tvAddress,findViewById(R.id.editAddressValue),findViewById(R.id.iftClearAddress))
        setClearBtn(tvWorkAge,findViewById(R.id.editWorkAgeValue),findViewById(R.id.iftClearWorkAge))
        setClearBtn(tvField,findViewById(R.id.editFieldValue),findViewById(R.id.iftClearField))

        // The fields are checked top to bottom and the handler stops at the first empty one, so
        // only one label is marked per tap. The intro field etStampDesc is not required and is
        // never checked.
        findViewById<TextView>(R.id.btnSubmit).singleClick {
            if (findViewById<EditText>(R.id.editJobValue).text.isNullOrEmpty()){
                findViewById<TextView>(R.id.txtJobKey).text = getKeyString(findViewById<TextView>(R.id.txtJobKey).text.toString(),true)
                return@singleClick
            }
            if (findViewById<EditText>(R.id.editLawFirmsValue).text.isNullOrEmpty()){
                findViewById<TextView>(R.id.txtLawFirmsKey).text = getKeyString(findViewById<TextView>(R.id.txtLawFirmsKey).text.toString(),true)
                return@singleClick
            }
            if (findViewById<EditText>(R.id.editMobileValue).text.isNullOrEmpty()){
                findViewById<TextView>(R.id.txtMobileKey).text = getKeyString(findViewById<TextView>(R.id.txtMobileKey).text.toString(),true)
                return@singleClick
            }
            if (findViewById<EditText>(R.id.editAddressValue).text.isNullOrEmpty()){
                findViewById<TextView>(R.id.txtAddressKey).text = getKeyString(findViewById<TextView>(R.id.txtAddressKey).text.toString(),true)
                return@singleClick
            }
            if (findViewById<EditText>(R.id.editWorkAgeValue).text.isNullOrEmpty()){
                findViewById<TextView>(R.id.txtWorkAgeKey).text = getKeyString(findViewById<TextView>(R.id.txtWorkAgeKey).text.toString(),true)
                return@singleClick
            }
            if (findViewById<EditText>(R.id.editFieldValue).text.isNullOrEmpty()){
                findViewById<TextView>(R.id.txtFieldKey).text = getKeyString(findViewById<TextView>(R.id.txtFieldKey).text.toString(),true)
                return@singleClick
            }
            // The arguments are passed in this order: job, law firm, mobile, address, work age,
            // field, intro. Work age is sent as the raw text the user typed.
            presenter.editLawyerCardInfo(EditLawyerCardVO(
                    findViewById<EditText>(R.id.editJobValue).text.toString(),
                    findViewById<EditText>(R.id.editLawFirmsValue).text.toString(),
                    findViewById<EditText>(R.id.editMobileValue).text.toString(),
                    findViewById<EditText>(R.id.editAddressValue).text.toString(),
                    findViewById<EditText>(R.id.editWorkAgeValue).text.toString(),
                    findViewById<EditText>(R.id.editFieldValue).text.toString(),
                    findViewById<EditText>(R.id.etStampDesc).text.toString()
            ))
        }
        // This runs after the watchers are attached, so setText in setLawyerCardInfo fires
        // afterTextChanged. Clear buttons stay hidden for unfocused fields because visibility also
        // requires focus.
        presenter.getLawyerCardInfo()
    }

    override fun createPresenter(): LawyerCardContract.Presenter {
        return LawyerCardPresenter(this,LawyerCardModule())
    }

    /**
     * A non-null card fills all seven editors, and workYear is converted to text. A null card
     * leaves the editors empty and hides every clear button.
     */
    override fun setLawyerCardInfo(vo: LawyerCardVO?) {
        if (vo != null) {
            findViewById<EditText>(R.id.editJobValue).setText(vo.position)
            findViewById<EditText>(R.id.editLawFirmsValue).setText(vo.lawFirm)
            findViewById<EditText>(R.id.editMobileValue).setText(vo.lawyerPhone)
            findViewById<EditText>(R.id.editAddressValue).setText(vo.address)
            findViewById<EditText>(R.id.editWorkAgeValue).setText(vo.workYear.toString())
            findViewById<EditText>(R.id.editFieldValue).setText(vo.domain)
            findViewById<EditText>(R.id.etStampDesc).setText(vo.intro)
        }else{
            findViewById<IconFontTextView>(R.id.iftClearJob).visibility = View.GONE
            findViewById<IconFontTextView>(R.id.iftClearLawFirms).visibility = View.GONE
            findViewById<IconFontTextView>(R.id.iftClearMobile).visibility = View.GONE
            findViewById<IconFontTextView>(R.id.iftClearAddress).visibility = View.GONE
            findViewById<IconFontTextView>(R.id.iftClearWorkAge).visibility = View.GONE
            findViewById<IconFontTextView>(R.id.iftClearField).visibility = View.GONE
        }
    }

    /**
     * Applying for the case is chained after a successful save, so an application is never sent
     * with an unsaved card.
     */
    override fun editSuccess() {
        presenter.caseApply(releaseId)
    }

    override fun applySuccess() {
        // Posts "1" under the tag "refreshCaseSource" so that any subscriber for that tag can
        // reload its list.
        EventBus.getDefault().post("1","refreshCaseSource")
        CommitSuccessDialog
                .newInstance("返回案源池","查看案件")
                .apply{
                    // The negative button returns RESULT_OK and the positive button returns 1331,
                    // which lets the caller tell the two choices apart. Any other button value
                    // leaves the activity open.
                    setOnClickListener(DialogInterface.OnClickListener { _, which ->
                        when(which){
                            DialogInterface.BUTTON_NEGATIVE -> {
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                            DialogInterface.BUTTON_POSITIVE -> {
                                setResult(1331)
                                finish()
                            }
                        }
                    })
                }
                .show(supportFragmentManager,"CommitSuccessDialog")
    }

    /**
     * 设置编辑文本
     */
    private fun setClearBtn(textView: TextView,editValue: EditText?,iftClear: IconFontTextView?){
        // When editValue is null, none of the editor wiring happens. Only the clear-button click
        // is still registered, and it then does nothing.
        editValue?.singleClick {
            editValue.openInputMethod()
        }
        editValue?.addTextChangedListener(object : TextWatcherAdapter() {

            override fun afterTextChanged(s: Editable) {

                if (iftClear != null) {
                    // The clear button shows only while this editor has focus and holds text. For
                    // example, typing one character into a focused field shows it, and deleting
                    // that character hides it again.
                    iftClear.visibility = if (editValue.isFocused && s.isNotEmpty()) View.VISIBLE else View.GONE
                }

                if (iftClear != null) {
                    // Once the user types into a field, its label goes back to the non-error form
                    // that was set by the submit check.
                    if (iftClear.visibility == View.VISIBLE){
                        textView.text = getKeyString(textView.text.toString(), false)
                    }
                }

                // isActivated acts here as an error flag. The first edit after it is set clears
                // the flag and hides the shared txtErrorInfo view.
                if (editValue.isActivated) {
                    editValue.isActivated = false
                    findViewById<TextView>(R.id.txtErrorInfo).visibility = View.GONE
                }
            }
        })
        // Visibility is recalculated on focus changes too. Leaving a filled field hides its clear
        // button, and returning to it shows the button again.
        editValue?.setOnFocusChangeListener { _, hasFocus -> iftClear?.visibility = if (hasFocus && editValue.text.toString().isNotEmpty()) View.VISIBLE else View.GONE }

        iftClear?.singleClick {
            // Setting the text to null empties the field. This fires afterTextChanged with empty
            // text, which hides the clear button again.
            editValue?.setText(null)
        }
    }
}
