package com.sysator.cicada.lawcase.file

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.lawcase.file.search.SearchActivity
import com.sysator.cicada.tools.finance.cells
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProjectFilesTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    @Test
    fun searchListsMatchingFilesElseNoResult() {
        val app = RuntimeEnvironment.getApplication()
        val search = Robolectric.buildActivity(SearchActivity::class.java, SearchActivity.open(app, "p1", "1", "", "")).setup().get()
        val box = search.findViewById<EditText>(R.id.editSearch)
        fun find(text: String): List<String> {
            box.setText(text)
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            StandIn.idle(2)
            return search.findViewById<RecyclerView>(R.id.recyclerView).cells()
                .flatMap { row -> listOf(R.id.txtName, R.id.txtEmptyMessage).mapNotNull { row.findViewById<TextView>(it)?.text?.toString() } }
        }
        assertEquals(listOf("证据一.png"), find("证据"))
        assertEquals(listOf("无搜索结果"), find("判决书"))

    }
}
