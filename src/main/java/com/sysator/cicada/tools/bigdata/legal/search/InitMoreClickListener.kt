/*
 * Builds and shows the "more" filter popup, anchored to the screen's recycler view, when the
 * anchor is clicked. Current choices come from the activity's condition adapter, where each
 * quadrant's first field is a key such as "unit" or "year", second is the label text and forth is
 * the id; option trees come from the presenter. Each row's value text is filled in, and the
 * window, options and current choice go to the authority, year and sort click handlers.
 * MoreDismissListener is given this listener, and the anchor's icon stays in the drag-up,
 * activated state while the popup is open.
 */
package com.sysator.cicada.tools.bigdata.legal.search

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.bigdata.Quadrant
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.RightPopWindow

class InitMoreClickListener(
    val activity: SearchActivity,
    val anchor: IconFontTextView
): (View) -> Unit {

    override fun invoke(v: View) {
        val window = RightPopWindow(activity.findViewById<RecyclerView>(R.id.recyclerView), R.layout.layout_pop_legal_search)
        window.setOnDismissListener(MoreDismissListener(this))
        // A null result means no unit condition is chosen yet, so the shown value and the id
        // passed to AuthorityClick are both empty.
        val quadrantUnit: Quadrant<String, String, String, String>? = activity.conditionAdapter.find { it?.first == "unit" }
        var unitId = quadrantUnit?.forth ?: ""
        val authority = activity.presenter.getReleaseAuthority()
        window.containerView.findViewById<Group>(R.id.layoutReleaseAuthority)
            .isVisible = authority?.let { it.hasChild && it.child?.isNotEmpty() ?: false } ?: false
        window.containerView.findViewById<TextView>(R.id.txtReleaseAuthorityValue)
            .text = quadrantUnit?.second?.replace("发布机关：", "") ?: ""
        window.containerView.findViewById<TextView>(R.id.txtReleaseAuthorityValue)
            .singleClick(AuthorityClick(window, authority, unitId, this))

        val issueYear = activity.presenter.getIssueYear()
        window.containerView.findViewById<Group>(R.id.layoutYear)
            .isVisible = issueYear?.let { it.child?.isNotEmpty() ?: false } ?: false
        val quadrantYear = activity.conditionAdapter.find { it?.first == "year" }

        window.containerView.findViewById<TextView>(R.id.txtYearValue)
            .text = quadrantYear?.second?.replace("颁布年限：", "") ?: ""
        window.containerView.findViewById<TextView>(R.id.txtYearValue)
            .singleClick(IssueYearClick(window, issueYear, quadrantYear, this))

        val sort = activity.presenter.getSortType()
        // Any sort type other than "publish_date_sort", including null, is shown as relevance.
        val sortDesc = when(sort) {
            "publish_date_sort" -> "发布日期"
            else -> "相关性"
        }
        window.containerView.findViewById<TextView>(R.id.txtOrderMethodValue)
            .text = sortDesc
        window.containerView.findViewById<TextView>(R.id.txtOrderMethodValue)
            .singleClick(SortTypeClick(window, this))

        window.show{

        }
        // Icon slot 4 is switched to drag-up here; the dismiss listener is expected to restore it.
        anchor.replaceIcon(4, activity.getString(R.string.icon_title_drag_up))
        anchor.isActivated = true
    }


}
