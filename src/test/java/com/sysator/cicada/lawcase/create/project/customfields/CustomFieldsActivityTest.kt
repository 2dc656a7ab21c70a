/*
 * Checks CustomFieldsActivity in edit mode. It prefills the name from the passed bean and
 * validates the name before the content. It returns a trimmed name, the content and the position
 * it was given, with RESULT_OK.
 */
package com.sysator.cicada.lawcase.create.project.customfields

import android.app.Activity
import android.widget.EditText
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.tools.finance.submit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CustomFieldsActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun editFieldNeedsNameAndContentAndReturnsIt() {
        // Opened for an existing field at list position 2, which has to come back unchanged with
        // the result.
        val intent = CustomFieldsActivity.newInstance(RuntimeEnvironment.getApplication(), true, CustomFieldBean("法院", ""), 2)
        val form = Robolectric.buildActivity(CustomFieldsActivity::class.java, intent).setup().get()
        assertEquals("法院", form.findViewById<EditText>(R.id.editFieldsNameValue).text.toString())
        // The name is filled but the content is empty, so the content message shows.
        assertEquals("请输入字段内容", form.submit())
        form.findViewById<EditText>(R.id.editFieldsNameValue).setText("")
        // Both fields are empty now, yet the name message shows, so the name is checked first.
        assertEquals("请输入字段名称", form.submit())
        // The spaces around this name are expected to be trimmed in the returned bean.
        form.findViewById<EditText>(R.id.editFieldsNameValue).setText(" 承办法官 ")
        form.findViewById<EditText>(R.id.editFieldsContentValue).setText("王五")
        form.submit()
        val result = shadowOf(form).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        val bean = result.getParcelableExtra<CustomFieldBean>(CustomFieldsActivity.KEY_BEAN)!!
        // The position is turned into text only so all three values fit one list comparison.
        assertEquals(listOf("承办法官", "王五", "2"), listOf(bean.name, bean.content, "${result.getIntExtra(CustomFieldsActivity.KEY_POSITION, -1)}"))
    }
}
