/*
 * Checks the customer-name rules on the form opened through newIntent with true, under the
 * natural-person wording of its messages. Confirm with an empty name toasts. Leaving the field
 * with a name that starts with a province-level place name, or ends in 集团, toasts the matching
 * rule. A plain name adds no toast.
 */
package com.sysator.cicada.lawcase.create.project.customer.create

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.tap
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreateOrEditCustomerActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    @Test
    fun personNameMayNotStartWithAProvinceNorEndLikeAnOrganization() {
        val activity = Robolectric.buildActivity(CreateOrEditCustomerActivity::class.java,
            CreateOrEditCustomerActivity.newIntent(RuntimeEnvironment.getApplication(), true)).setup().get()
        StandIn.idle(1)
        // Confirm with nothing entered is refused before any name rule runs.
        activity.findViewById<View>(R.id.btnConfirm).tap()
        assertEquals("客户名称不能为空", lastToast())

        val name = activity.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.editCustomerNameValue).first()
            .findViewById<EditText>(R.id.editCustomerNameValue)
        // leave() sets the text, then calls the field's focus listener with hasFocus false, as if
        // the user moved away, and returns the latest toast.
        fun leave(text: String): String? {
            name.setText(text)
            name.onFocusChangeListener.onFocusChange(name, false)
            return lastToast()
        }
        // 浙江 at the start triggers the region rule.
        assertEquals("*自然人客户名称不能以一级行政区划地域名称开头", leave("浙江张三"))
        // 集团 at the end triggers the organization-suffix rule.
        assertEquals("*自然人客户名称不能以【公司/机构/集团】结尾", leave("张三集团"))
        // lastToast would still return the previous message after a valid name, so the shown-toast
        // count is compared instead and must not grow.
        val shown = ShadowToast.shownToastCount()
        leave("张三")
        assertEquals(shown, ShadowToast.shownToastCount())
    }
}
