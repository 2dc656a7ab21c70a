/*
 * Collects the agency-fee inputs (location, case type, whether property is involved, amount) and
 * passes each change to the presenter. The presenter sends the whole state back through
 * showAgencyFee, which redraws the panels and then re-checks whether the calculate button is
 * enabled. The location picker and the result screen both report back through onActivityResult to
 * presenter.onResult, told apart by CODE_LOCATION and CODE_RESET. requestLocation asks for
 * fine-location permission, then turns a position fix into an address string for
 * presenter.setCurrentLocation.
 */
package com.sysator.cicada.tools.calculator.agencyfee.input

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.SpannableStringBuilder
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.calculator.CaseType
import com.sysator.cicada.tools.calculator.agencyfee.AgencyFee
import com.sysator.cicada.tools.calculator.agencyfee.AgencyFeeResult
import com.sysator.cicada.tools.calculator.agencyfee.Location
import com.sysator.cicada.tools.calculator.agencyfee.location.LocationListActivity
import com.sysator.cicada.tools.calculator.agencyfee.output.AgencyFeeResultActivity
import com.sysator.cicada.utils.LocationHelper
import com.sysator.cicada.utils.PermissionHelper
import com.sysator.cicada.view.panels.NumberEditPanel
import kotlinx.android.synthetic.main.activity_agency_fee.*

class AgencyFeeActivity : PresenterActivity<IAgencyFeePresenter>(), IAgencyFeeView {

    companion object {

        /**
         * Request code for the location picker; onResult receives it along with the returned data.
         */
        const val CODE_LOCATION = 1

        /**
         * Request code for the result screen opened in openResultActivity.
         */
        const val CODE_RESET = 2

        fun open(context: Context) {
            context.startActivity(Intent(context, AgencyFeeActivity::class.java))
        }

    }

    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    override fun getContentViewLayoutId(): Int
        = R.layout.activity_agency_fee

    @SuppressLint("SetTextI18n")
    override fun initView() {
        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        iftActionLeft.singleClick { onBackPressed() }
        iftTitle.text = "律师代理费"
        panelLocation.setKey("所属省市")
        panelLocation.onClicked = { startActivityForResult(LocationListActivity.getIntent(this), CODE_LOCATION) }
        panelCaseType.setKey("案件类型")
        // showAgencyFee fills this panel with Pair(CaseType, name) titles, so every tab value is a
        // CaseType and the cast holds.
        panelCaseType.setOnTabSelected { presenter.onCaseTypeSelected(it as CaseType) }
        panelAsset.setKey("是否涉及财产")
        panelAsset.setOnTabSelected { presenter.onAssetSelected(it as Boolean) }
        editSubjectMatter.setPanelListener(object : NumberEditPanel.HintEmptyOnZeroListener() {
            // The button state is re-checked on every edit, so it updates while the user types.
            override fun afterValueChanged(value: EditText, s: Editable) = super.afterValueChanged(value, s).also { setBtnCalculateEnable() }

            override fun onFocusChange(root: NumberEditPanel, value: EditText, hasFocus: Boolean) = super.onFocusChange(root, value, hasFocus).also {
                // The amount reaches the presenter only when the field loses focus, not on each
                // keystroke.
                if (!hasFocus) presenter.onAmountSetting(value.text.toString())
            }
        })
        txtReset.singleClick { presenter.subscribe() }
        btnCalculate.singleClick { presenter.onCalculate() }
    }

    override fun createPresenter(): IAgencyFeePresenter = AgencyFeePresenter(this, AgencyFeeModule())

    override fun requestLocation() {
        PermissionHelper.request(this, object : PermissionHelper.PermissionCallback {
            @SuppressLint("MissingPermission")
            override fun onSuccess() {
                LocationHelper.requestLocation(this@AgencyFeeActivity, object : LocationHelper.Callback {
                    override fun success(helper: LocationHelper, location: android.location.Location) {
                        // If no address is found for the fix, an empty string is passed instead of
                        // null.
                        presenter.setCurrentLocation(helper.getAddressByLocation(location) ?: "")
                    }

                    // Failure is ignored, so the current location stays unchanged.
                    override fun failed(helper: LocationHelper) {
                    }
                }, timeout = 5000L)
            }
        }, android.Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @SuppressLint("SetTextI18n")
    override fun showAgencyFee(agencyFee: AgencyFee) {
        with(agencyFee.location.name) {
            // The value is written only when it differs from what the panel already shows, which
            // avoids a redundant update.
            if (this != panelLocation.getValue()) {
                panelLocation.setValue(this)
            }
        }

        with(agencyFee.getCaseTypes()) {
            panelCaseType.titles = map { Pair(it, it.name) }.toTypedArray()
            val caseType = agencyFee.caseType
            // Tabs are matched by id, so the presenter's CaseType selects its tab even when it is
            // a different object.
            panelCaseType.select { caseType?.id == (it as? CaseType)?.id }
        }
        val caseType = agencyFee.caseType
        panelAsset.titles = arrayOf(Pair(true, "是"), Pair(false, "否"))
        // The amount is shown when there is no case type or the case type's status is true. For
        // example, status false selects the false tab and hides the amount field.
        val needShowSubjectMatter = caseType == null || caseType.status
        panelAsset.select(needShowSubjectMatter)
        editSubjectMatter.visibility = if (needShowSubjectMatter) View.VISIBLE else View.GONE
        with(agencyFee.amount) {
            if (this != editSubjectMatter.getValue()) {
                editSubjectMatter.setValue(this)
            }
        }
        // No hint text is shown until a location is chosen.
        txtMessage.visibility = if (agencyFee.location == AgencyFee.NO_LOCATION) View.GONE else View.VISIBLE
        if (txtMessage.visibility == View.VISIBLE) {
            txtMessage.text = SpannableStringBuilder("《${agencyFee.location.name}律师收费标准》").apply {
                insert(0, "依据")
                append("计算，结果仅供参考")
                if (agencyFee.location == Location.BEIJING) {
                    append("\n自2018年4月1日起，北京市取消律师诉讼代理服务收费政府指导价，实行市场调节价。")
                }
            }
        }
        // This runs after the amount field's visibility may have changed, because the enable rule
        // depends on that visibility.
        setBtnCalculateEnable()
    }

    override fun openResultActivity(agencyFee: AgencyFee, agencyFeeResult: AgencyFeeResult) {
        startActivityForResult(AgencyFeeResultActivity.getIntent(this, agencyFee, agencyFeeResult), CODE_RESET)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onResult(requestCode, resultCode, data)
    }

    // super is called only when the gesture holder returns true. Otherwise dispatch stops here and
    // false is returned.
    override fun dispatchTouchEvent(ev: MotionEvent) =
            (gestureDetectorHolder.dispatchMotionEvent(ev) && super.dispatchTouchEvent(ev))

    // Enabled once a location is chosen and, if the amount field is shown, an amount is entered
    private fun setBtnCalculateEnable() {
        btnCalculate.isEnabled = if (presenter.getCurrentLocation() == AgencyFee.NO_LOCATION) {
            false
        } else if (editSubjectMatter.visibility == View.VISIBLE) {
            editSubjectMatter.getValue().isNotEmpty()
        } else {
            true
        }
    }
}
