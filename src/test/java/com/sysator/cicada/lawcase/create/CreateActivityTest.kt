/*
 * Drives the project-creation screens end to end under Robolectric. The first test walks
 * CreateActivity's wizard for category "2" through three pages. The input page refuses to advance
 * until a team is picked in TeamActivity, and that result is fed back by hand. Next comes the
 * conflict report page, then a final page whose submit writes a law_cases record and returns its
 * id. The second test opens the special and adviser create forms in turn and checks that a name
 * typed while the field still has focus survives the team-pick round trip. Both tests rely on
 * setUp having run StandIn.start and then signIn.
 */
package com.sysator.cicada.lawcase.create

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.lawcase.create.project.adviser.create.CreateAdviserProjectActivity
import com.sysator.cicada.lawcase.create.project.special.create.CreateSpecialProjectActivity
import com.sysator.cicada.lawcase.team.TeamActivity
import com.sysator.cicada.tools.finance.bindServices
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CreateActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    @Test
    fun wizardNeedsTeamThenChecksConflictAndCreatesTheProject() {
        // Built with category "2", and StandIn.idle is called before any view is read.
        val wizard = Robolectric.buildActivity(CreateActivity::class.java, CreateActivity.open(RuntimeEnvironment.getApplication(), "2")).setup().get()
        StandIn.idle(1)
        // next() taps the title's right action on the last fragment that has a view, so it keeps
        // following the wizard as later pages are shown, then idles.
        fun next() = wizard.supportFragmentManager.fragments.last { it.view != null }.requireView().findViewById<View>(R.id.iftActionRight).tap().also { StandIn.idle(1) }
        // The input page is the first fragment with a view; form keeps pointing at its list even
        // after later pages are shown.
        val input = wizard.supportFragmentManager.fragments.first { it.view != null }.requireView()
        assertEquals("新建专项项目", input.findViewById<TextView>(R.id.iftTitle).text.toString())
        val form = input.findViewById<RecyclerView>(R.id.recyclerView)
        // Category "2" opens with 并购重组 already filled in as the scope.
        assertEquals("并购重组", form.cells(R.id.txtProjectScopeValue)[0].findViewById<TextView>(R.id.txtProjectScopeValue).text.toString())
        // Advancing with no team picked is refused with a toast, and the wizard stays on the input
        // page.
        next()
        assertEquals("请完善项目信息", lastToast())

        form.cells(R.id.layoutTeam)[0].findViewById<View>(R.id.layoutTeam).tap()
        // Robolectric records the team screen's start but does not launch it, so the test builds
        // TeamActivity from the recorded intent.
        val pick = shadowOf(wizard).nextStartedActivityForResult
        val teams = Robolectric.buildActivity(TeamActivity::class.java, pick.intent).setup().get()
        StandIn.idle(1)
        val list = teams.findViewById<RecyclerView>(R.id.recyclerView)
        // Searching 诉讼 narrows the name rows to one.
        teams.findViewById<EditText>(R.id.editSearch).setText("诉讼")
        assertEquals(listOf("诉讼一部"), list.cells(R.id.txtName).map { it.text(R.id.txtName) })
        // The click goes to the first checkbox cell that is not itself a name row.
        list.cells(R.id.iftCheckBox).first { it.findViewById<View>(R.id.txtName) == null }.performClick()
        teams.findViewById<EditText>(R.id.editSearch).setText("")
        // Clearing the search brings both rows back, and only the first is activated, so the
        // choice made while filtered was kept.
        assertEquals(listOf(true, false), list.cells(R.id.txtName).map { it.findViewById<View>(R.id.iftCheckBox).isActivated })
        teams.findViewById<View>(R.id.iftActionRight).tap()
        // The team screen's result intent is handed back to the wizard as an OK result, since
        // nothing returns it on its own.
        shadowOf(wizard).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(teams).resultIntent)
        StandIn.idle(1)
        assertEquals("诉讼一部", form.cells(R.id.txtTeamValue)[0].findViewById<TextView>(R.id.txtTeamValue).text.toString())

        next()
        // With a team set, next() now reaches the 利冲报告 page instead of toasting.
        assertEquals("利冲报告", wizard.supportFragmentManager.fragments.last { it.view != null }.requireView().findViewById<TextView>(R.id.iftTitle).text.toString())
        // Advancing from the conflict report leads to the final page, whose list holds the name
        // field and the submit button.
        next()
        val perfect = wizard.supportFragmentManager.fragments.last { it.view != null }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Submitting with an empty project name is refused with a toast.
        perfect.cells(R.id.btnSubmit)[0].findViewById<View>(R.id.btnSubmit).tap()
        assertEquals("请填写项目名称", lastToast())
        perfect.cells(R.id.editName)[0].findViewById<EditText>(R.id.editName).setText("某公司并购项目")
        perfect.cells(R.id.btnSubmit)[0].findViewById<View>(R.id.btnSubmit).tap()
        StandIn.idle(1)
        assertEquals("项目申请成功", lastToast())
        // The new record is the last one in law_cases.
        val created = StandIn.server.collections["law_cases"]!!.last()
        // s1 and o1 are the category and org values the assertion expects for this scope and the
        // picked team.
        assertEquals(listOf("某公司并购项目", "s1", listOf("o1")), listOf(created["name"], created["project_category"], created["org_list"]))
        // The wizard returns the created record's id under the projectId extra.
        assertEquals(created["id"], shadowOf(wizard).resultIntent.getStringExtra("projectId"))
    }

    @Test
    fun specialAndAdviserFormsKeepATypedNameWhenATeamIsPicked() {
        bindServices()
        val app = RuntimeEnvironment.getApplication()
        // The same steps run against both create forms, and each controller is set up only in its
        // own pass of the loop.
        for (opening in listOf(Robolectric.buildActivity(CreateSpecialProjectActivity::class.java, CreateSpecialProjectActivity.newInstance(app)),
                Robolectric.buildActivity(CreateAdviserProjectActivity::class.java, CreateAdviserProjectActivity.newInstance(app)))) {
            val form = opening.setup().get()
            StandIn.idle(1)
            val list = form.findViewById<RecyclerView>(R.id.recyclerView)
            val name = list.cells(R.id.editProjectNameValue)[0].findViewById<EditText>(R.id.editProjectNameValue)
            // requestFocus has to succeed, or the name would not hold focus when the team is
            // picked and the case under test would not arise.
            assertTrue(name.requestFocus())
            name.setText("某公司并购项目")
            // The team is picked while the name field still has focus.
            list.cells(R.id.layoutTeamAffiliate)[0].findViewById<View>(R.id.layoutTeamAffiliate).tap()
            val pick = shadowOf(form).nextStartedActivityForResult
            val teams = Robolectric.buildActivity(TeamActivity::class.java, pick.intent).setup().get()
            StandIn.idle(1)
            // No search this time; the first name row is clicked to pick a team.
            teams.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtName)[0].performClick()
            teams.findViewById<View>(R.id.iftActionRight).tap()
            shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(teams).resultIntent)
            StandIn.idle(1)
            // The form's class name labels the assertion, so a failure shows which of the two
            // forms lost the typed name.
            assertEquals(form.javaClass.simpleName, "某公司并购项目", list.cells(R.id.editProjectNameValue)[0].text(R.id.editProjectNameValue))
        }
    }
}
