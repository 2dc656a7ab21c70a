/*
 * Tests the develop, signed and public-pool customer lists opened from 客户管理, mainly the develop
 * list's creation-date filter. The filter popup's preset, reset and custom start/end rows are
 * driven through one captured content view. Each result is checked by the count header and by the
 * names of the rows shown. A customer created today is added to the StandIn server first, so the
 * today preset and the custom March range pick out different customers.
 */
package com.sysator.cicada.tools.customer.lists

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.customer.clickText
import com.sysator.cicada.tools.customer.follow
import com.sysator.cicada.tools.customer.lastToast
import com.sysator.cicada.tools.customer.lists.contracted.ContractedCustomersActivity
import com.sysator.cicada.tools.customer.lists.develop.DevelopCustomersActivity
import com.sysator.cicada.tools.customer.lists.highseas.HighSeasCustomerActivity
import com.sysator.cicada.tools.customer.openCell
import com.sysator.cicada.tools.customer.openCustomerManage
import com.sysator.cicada.tools.customer.startWithSeededCustomers
import com.sysator.cicada.tools.finance.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class CustomerListsTest {

    @Before
    fun setUp() {
        // Resets the customer collection, so the counts below include only the seeded customers
        // and the one this test adds.
        startWithSeededCustomers()
    }

    /**
     * Keeps only row texts that are customer names. Company names end in 公司, and the one signed
     * customer is matched by its exact name.
     */
    private fun View.names() = findViewById<View>(R.id.recyclerView).texts().filter { it.endsWith("公司") || it == "赵某" }

    /**
     * Clicks the filter row, sets the date picker and confirms it.
     */
    private fun pickDate(filter: View, row: String, date: LocalDate) {
        filter.clickText(row)
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based, so March (monthValue 3) is passed as 2.
        dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idle(1)
    }

    @Test
    fun developSignedAndPoolListsWithDatePresetsAndCustomRange() {
        // Adds a develop customer created today, making two develop customers with the seeded one.
        StandIn.server.collections["crm_customers"]!! += mutableMapOf("id" to "7009", "name" to "今日新建有限公司", "type" to 2,
            "create_time" to "${LocalDate.now()}T08:00:00", "principal_infos" to listOf(mapOf("id" to "2001", "username" to "张律师")))
        val manage = openCustomerManage()
        manage.openCell("开发客户")
        val develop = manage.follow(DevelopCustomersActivity::class.java)
        val root = develop.window.decorView
        val count = develop.findViewById<TextView>(R.id.txtCustomerCount)
        assertEquals("共2个开发客户", count.text.toString())

        develop.findViewById<View>(R.id.iftActionFirst).performClick()
        StandIn.idle(1)
        val filter = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        filter.clickText("今天")
        // The preset applies only when the popup's confirm row is clicked.
        filter.clickText("确定")
        assertEquals("共1个开发客户", count.text.toString())
        assertEquals(listOf("今日新建有限公司"), root.names())

        // Waits so the second tap on the filter action is not dropped by the 500 ms single-click
        // guard.
        Thread.sleep(600) // singleClick drops a second tap within 500 ms of wall-clock time
        develop.findViewById<View>(R.id.iftActionFirst).performClick()
        // The filter view captured at the first opening is reused, so this relies on the popup
        // keeping the same content view between openings.
        StandIn.idle(1)
        // Reset clears the today preset, so only the custom dates set next apply.
        filter.clickText("重置")
        pickDate(filter, "开始时间：", LocalDate.of(2024, 3, 1))
        filter.clickText("确定")
        // A start date without an end date is refused with a toast, and so is the reverse after
        // another reset.
        assertEquals("请选择结束时间", lastToast())
        filter.clickText("重置")
        pickDate(filter, "结束时间：", LocalDate.of(2024, 3, 31))
        filter.clickText("确定")
        assertEquals("请选择开始时间", lastToast())
        // No reset here, so the end date already set is kept and this start completes the range.
        pickDate(filter, "开始时间：", LocalDate.of(2024, 3, 1))
        filter.clickText("确定")
        assertEquals("共1个开发客户", count.text.toString())
        // Only the seeded develop customer was created within 1 to 31 March 2024; the one created
        // today falls outside.
        assertEquals(listOf("示例贸易有限公司"), root.names())

        manage.openCell("签约客户")
        val signed = manage.follow(ContractedCustomersActivity::class.java)
        assertEquals("共1个签约客户", signed.findViewById<TextView>(R.id.txtCustomerCount).text.toString())
        assertEquals(listOf("赵某"), signed.window.decorView.names())

        manage.openCell("公海客户")
        val pool = manage.follow(HighSeasCustomerActivity::class.java)
        assertEquals("共1个公海客户", pool.findViewById<TextView>(R.id.txtCustomerCount).text.toString())
        // Pool rows show when each customer was dropped into the pool, formatted with dots and
        // minutes.
        assertTrue(pool.window.decorView.texts().containsAll(listOf("示例物流有限公司", "丢公海时间:", "2024.04.01 09:00")))
    }
}
