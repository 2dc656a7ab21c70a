/*
 * Collects the basic details of a new project (category and role, contact fields, groups, teams,
 * search conditions and, for scope "3", service dates and contact data), then adds
 * ConflictFragment with the filled ProjectCreateTempBean. The scope string from the arguments
 * drives which header rows show, which labels are used and which list of categories applies. A
 * presenter supplies the category lists through showProjectScope, and until then the category
 * picker and updateScopeAndRole do nothing. The category, group and team pickers are separate
 * activities whose results come back through onActivityResult under request codes 1, 2 and 3.
 * setContextData must set projectScope before the RecyclerView adapter is assigned, because that
 * first access builds the lazy headers and adapter that read the scope.
 */
package com.sysator.cicada.lawcase.create.input

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.kennyc.view.MultiStateView
import com.sysator.cicada.R
import com.sysator.cicada.getKeyString
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.lawcase.MyGroupAdapter
import com.sysator.cicada.lawcase.create.ScopeAndRoleActivity
import com.sysator.cicada.lawcase.create.SearchConditionAdapter
import com.sysator.cicada.lawcase.create.conflict.ConflictFragment
import com.sysator.cicada.lawcase.group.select.GroupActivity
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.lawcase.team.TeamActivity
import com.sysator.cicada.lawcase.team.TeamBean
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import com.sysator.cicada.tools.approval.create.SearchCondition
import com.sysator.cicada.utils.ActivityUtils
import com.sysator.cicada.utils.StringUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

import kotlinx.android.synthetic.main.fragment_case_input.*
import kotlinx.android.synthetic.main.header_create_other_project.*
import kotlinx.android.synthetic.main.header_create_project_barrister.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * @des 创建项目  基本信息
 */
@Deprecated("unused")
class InputFragment :PresenterFragment<InputContract.Presenter>() ,InputContract.View{

    /**
     * Category lists from the presenter. The field is lateinit, so every reader checks
     * isInitialized first; reading it earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var  scopeList:ProjectCreateListBean
    /**
     * Single mutable model that the pickers and the Next button fill in, and that is later handed
     * on to ConflictFragment.
     */
    private val projectInfo=ProjectCreateTempBean()
    private var groupBean:GroupBean?=null
    /**
     * Selected groups and teams. Both lists are replaced, never appended to, when a picker
     * returns, and they are mapped to id lists on Next.
     */
    private val groups=ArrayList<GroupBean>()
    private val teams=ArrayList<TeamBean>()
    private val tagAdapter:MyGroupAdapter by lazy{ MyGroupAdapter(activityOrThrowable) }
    /**
     * Falls back to "1" only if projectScope is null; setContextData sets it to a non-null value
     * before the adapter is first touched.
     */
    private val adapter:SearchConditionAdapter by lazy { SearchConditionAdapter(projectInfo.projectScope?:"1") }
    private val headerHolderOne:CacheViewHolder by lazy{
        // Inflating against the RecyclerView with attachToRoot false gives the header the list's
        // layout params without adding it to the list; the wrapper adds it later.
        val root=layoutInflater.inflate(R.layout.header_create_other_project,requireView().findViewById<RecyclerView>(R.id.recyclerView),false)
        val holder=CacheViewHolder(root)
        holder.layoutMainType.apply {
            holder.txtMainTypeKey.text="主体性质*".getKeyString(false)
            // The main-type row and the opposite-party row appear only for scope "1".
            visibility=if(projectInfo.projectScope=="1") View.VISIBLE else View.GONE
        }
        holder.txtMainNameKey.apply {
            text="主体名称*".getKeyString(false)
        }
        // Tapping the field clears the activated error highlight that a failed check may have set,
        // restores the label, then opens the keyboard.
        holder.editContactValue.singleClick{
            if(holder.layoutContact.isActivated){
                holder.txtContactKey.text="客户名称*".getKeyString(false)
                holder.layoutContact.isActivated=false
            }
            openInputMethod(it)
        }
        holder.txtPhoneKey.apply {
            text="联系电话*".getKeyString(false)
        }
        holder.editPhoneValue.singleClick{
            if(holder.layoutPhone.isActivated){
                holder.txtPhoneKey.text="联系电话*".getKeyString(false)
                holder.layoutPhone.isActivated=false
            }
            openInputMethod(it)
        }

        holder.layoutOppositeParty.visibility=if(projectInfo.projectScope=="1") View.VISIBLE else View.GONE
        holder.editOppositePartyValue.singleClick{
            openInputMethod(it)
        }

        holder.layoutProjectScope.apply{
            // Scope "1" uses a type/role label, and every other scope uses a business-type label.
            // The same choice is repeated on tap and on validation failure.
            holder.txtProjectScopeKey.text=if(projectInfo.projectScope=="1") "类型/身份*".getKeyString(false) else "业务类型*".getKeyString(false)
            singleClick{
                // Ignores taps until showProjectScope has supplied the lists.
                if(!this@InputFragment::scopeList.isInitialized)  return@singleClick
                isActivated=false
                holder.txtProjectScopeKey.text=if(projectInfo.projectScope=="1") "类型/身份*".getKeyString(false) else "业务类型*".getKeyString(false)
                // Opens the picker with the list that matches the scope ("1" litigation, "2"
                // special, anything else counsel) and the current category and role, so the picker
                // can preselect them. The result returns under request code 1.
                startActivityWithTransition(ScopeAndRoleActivity.open(activityOrThrowable,
                        projectInfo.projectScope?:"",(
                            when(projectInfo.projectScope){
                                "1"->scopeList.litigation
                                "2"->scopeList.special
                                else->scopeList.counsel
                            }),projectInfo.projectCategory,projectInfo.roleId),
                        1)
            }
        }

        holder
    }
    private val headerHolderTwo:CacheViewHolder by lazy {
        val root=LayoutInflater.from(activity).inflate(R.layout.header_create_project_barrister,requireView().findViewById<RecyclerView>(R.id.recyclerView),false)
        val holder=CacheViewHolder(root)

        holder.editEmailValue.singleClick{
            holder.layoutEmail.isActivated=false
            openInputMethod(holder.editEmailValue)
        }

        holder.editAddressValue.setOnClickListener{ openInputMethod(it) }
        holder.layoutServiceStart.setOnClickListener{ setServiceTime (true) }
        holder.layoutServiceEnd.setOnClickListener { setServiceTime(false) }

        holder.layoutGroup.singleClick{
                // Passes the current groups so the picker starts from the existing selection. The
                // result returns under request code 2.
                startActivityWithTransition(
                        GroupActivity.newIntent(activityOrThrowable,groups),
                        2
                )
        }
        holder.layoutTagValue.apply{
            setAdapter(tagAdapter)
            // The argument 2 is passed as it stands to the tag layout's setOrientation.
            setOrientation(2)
        }

        // Service start and end, email, address and service range rows exist only for scope "3".
        // The Next button reads them only in that case.
        if(projectInfo.projectScope!="3"){
            holder.layoutServiceStart.visibility=View.GONE
            holder.layoutServiceEnd.visibility=View.GONE
            holder.layoutEmail.visibility=View.GONE
            holder.layoutAddress.visibility=View.GONE
            holder.layoutServiceRange.visibility=View.GONE
        }

        holder.layoutTeam.singleClick{
            // Clears the error highlight and label before opening the team picker. The result
            // returns under request code 3.
            it.isActivated=false
            holder.txtTeamKey.text="所属团队*".getKeyString(false)
            startActivityForResult(TeamActivity.newIntent(activityOrThrowable,"",teams),3)
        }
        holder.txtTeamKey.text="所属团队*".getKeyString(false)
        holder.editServiceRangeValue.setOnClickListener { openInputMethod(it) }
        holder
    }
    private val headerAndFooterWrapper:HeaderAndFooterWrapper<CacheViewHolder> by lazy {
        HeaderAndFooterWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            // Header keys 1 and 2 and footer key 3 place the two header holders above the
            // search-condition rows and the "add condition" button below them.
            addHeader(1,headerHolderOne)
            addHeader(2,headerHolderTwo)
            // The footer is built in code rather than inflated. It is a 48dp-high row with a 16dp
            // bottom margin whose tap appends a new condition.
            addFooter(3,CacheViewHolder(IconFontTextView(activityOrThrowable).apply {
                layoutParams=RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,WindowUtils.dip2Px(48f)).apply {
                    bottomMargin=WindowUtils.dip2Px(16f)
                }
                setGravity(Gravity.CENTER_VERTICAL)
                setPadding(WindowUtils.dip2Px(10f),0,0,0)
                text="  增加检索条件"
                textSize= 14f
                setIcon(0, 14, getString(R.string.icon_add),false,true)
                setTextColor(ContextCompat.getColor(activityOrThrowable, R.color.colorAccent))
                singleClick{
                    // A new condition's default party label depends on the scope, with one label
                    // for scope "1" and another for every other scope.
                    adapter.add(SearchCondition(if(projectInfo.projectScope=="1") "原告" else "对方"))
                }
            }))
        }
    }

    override fun getLayoutId(): Int=R.layout.fragment_case_input

    override fun initView() {
        // Starts in the content state. showError switches to the error state, and showProjectScope
        // switches back.
        msv_context.apply { viewState = MultiStateView.VIEW_STATE_CONTENT }
        showErrorMessage()
        setContextData()
        iftActionLeft.apply {
            setIcon(0, 14, getString(R.string.icon_close))
            singleClick{
                activity?.onBackPressed()
            }
        }
    }

    /**
     * A null scope is passed as "".
     */
    override fun createPresenter(): InputContract.Presenter  =InputPresenter(this,InputModule(),projectInfo.projectScope?:"")


    private fun setContextData() {
        //update Data
        projectInfo.apply {
            // A missing argument becomes "". The title then stays empty, the scope name takes the
            // else branch, and updateScopeAndRole does nothing.
            projectScope=arguments?.getString("projectScope")?:""
            groupBean = arguments?.getParcelable(GROUP_BEAN)
            // A group passed through newInstance is preselected, both in the groups list and in
            // the tag chips.
            groupBean?.let {
                groups.add(it)
                tagAdapter.set(ArrayList<GroupBean>().apply {
                    add(it)
                })
            }
            // The else branch covers "3" and any other value.
            projectScopeName=(when(projectScope) {
                "1"->"诉讼项目"
                "2"->"专项项目"
                else->"法律顾问项目"
            })
        }
        //update info view
        iftTitle.apply {
            text =if(projectInfo.projectScope=="1") "新建诉讼项目"
            else if(projectInfo.projectScope=="2") "新建专项项目"
            else if(projectInfo.projectScope=="3") "新建顾问项目"
            else ""
        }


        iftActionRight.apply {
            text="下一步"
            setTextColor(ContextCompat.getColor(activityOrThrowable, R.color.colorAccent))
            singleClick{
                // Scope "3" text fields are copied into the model before validation so the email
                // check below sees the latest input.
                if(projectInfo.projectScope=="3"){
                    projectInfo.apply {
                        email=headerHolderTwo.editEmailValue.text.toString().trim()
                        address=headerHolderTwo.editAddressValue.text.toString().trim()
                        startTime=headerHolderTwo.txtServiceStartValue.text.toString().trim()
                        endTime=headerHolderTwo.txtServiceEndValue.text.toString().trim()
                        serviceRange=headerHolderTwo.editServiceRangeValue.text.toString().trim()
                    }
                }
                // Checks run in order and stop at the first failure. A missing category, or a
                // missing role for scope "1", flags the category row. Only if that passes does an
                // empty team list flag the team row.
                if(projectInfo.projectCategory.isNullOrEmpty()
                        ||(projectInfo.projectScope=="1" && projectInfo.roleId.isNullOrEmpty())
                ){
                    headerHolderOne.layoutProjectScope.isActivated=true
                    headerHolderOne.txtProjectScopeKey.text =if(projectInfo.projectScope=="1") "类型/身份*".getKeyString(true) else "业务类型*".getKeyString(true)
                    ToastUtils.showToast("请完善项目信息")
                    return@singleClick
                }else if(teams.isEmpty()){
                    headerHolderTwo.layoutTeam.isActivated=true
                    headerHolderTwo.txtTeamKey.text ="所属团队*".getKeyString(true)
                    ToastUtils.showToast("请完善项目信息")
                    return@singleClick
                }
                if(projectInfo.projectScope=="3"){
                    val email=projectInfo.email
                    // An empty email is allowed. Only a non-empty email that fails
                    // StringUtils.checkEmail blocks the step, scrolls the list to position 2 and
                    // highlights the email row.
                    if(email!=null&&email.isNotEmpty()&&!StringUtils.checkEmail(email)){
                        ToastUtils.showToast("请完善项目信息", false)
                        recyclerView.scrollToPosition(2)
                        headerHolderTwo.layoutEmail.isActivated=true
                        return@singleClick
                    }
                }
                // Clearing before addAll means pressing Next repeatedly never duplicates entries.
                // Null group and team ids become "".
                projectInfo.searchConditions.clear()
                projectInfo.searchConditions.addAll(adapter)
                projectInfo.group.clear()
                projectInfo.group.addAll(groups.map{ it.id?:""})
                projectInfo.teams.clear()
                projectInfo.teams.addAll(teams.map{ it.id?:""})

                // Adds the conflict step into R.id.fragment_container under the tag "conflict",
                // passing the raw scope argument rather than the defaulted one.
                ActivityUtils.add(fragmentManager,R.id.fragment_container,ConflictFragment.newInstance(projectInfo,arguments?.getString("projectScope"
                )),"conflict")
            }
        }

        recyclerView.apply {
            layoutManager = LinearLayoutManager(activity)
            // Assigning the wrapper here is the first access to the lazy wrapper, adapter and
            // headers, so projectScope must already be set above.
            adapter=headerAndFooterWrapper
        }
    }

    override fun showProjectScope(t: ProjectCreateListBean) {
        msv_context.apply { viewState = MultiStateView.VIEW_STATE_CONTENT }
        iftActionRight.visibility=View.VISIBLE
        // Once the lists are stored, the first category (and for scope "1" its first role) is
        // selected by default through updateScopeAndRole(0,0).
        scopeList=t
        updateScopeAndRole(0,0)
    }

    override fun showError(t: Throwable?) {
        super.showError(t)
        msv_context.apply { viewState = MultiStateView.VIEW_STATE_ERROR }
        // Hiding Next prevents moving on while the category lists are unavailable.
        iftActionRight.visibility=View.GONE

    }

    private fun showErrorMessage(){
        iftNetworkError.setIcon(0,70,getString(R.string.icon_network_error))
        btn_retry.singleClick{
            // Retry asks the presenter to reload the category lists. Success comes back through
            // showProjectScope and failure through showError.
            presenter.onLoadCaseType()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers and results without an Intent leave the current state untouched.
        if (resultCode != Activity.RESULT_OK||data==null) {
            return
        }
        when (requestCode) {
            1->{
                // The picker returns indexes, not ids, and these are looked up again in scopeList.
                updateScopeAndRole(data.getIntExtra("scope",0),data.getIntExtra("role",0))
            }
            2->{
                val newList=data.getParcelableArrayListExtra<GroupBean>("selectedGroup")
                groups.clear()
                groups.addAll(newList)
                tagAdapter.set(newList)
                // Setting the adapter again makes the tag layout redraw with the new list.
                headerHolderTwo.layoutTagValue.setAdapter(tagAdapter)
            }
            3->{ //获取所属团队
                val newList=data.getParcelableArrayListExtra<TeamBean>("selectedTeam")
                teams.clear()
                teams.addAll(newList)
                // Shows at most three names. For example, four teams A, B, C and D display as "A B
                // C ..." because joinToString appends its default truncation marker.
                headerHolderTwo.txtTeamValue.text= teams.joinToString(separator = " ", limit = 3){
                    it.name?:""
                }
            }
            else->{}
        }
    }




    /**
     * Resolves the picked indexes against the list for the current scope and writes the category
     * id (and for "1" the role id) into the model. The display text is the category name, or
     * "category-role" for scope "1", with missing names shown as "". Indexes are used with get as
     * they are.
     */
    private fun updateScopeAndRole(position: Int, roleId: Int) {
        if(!this::scopeList.isInitialized) return
        projectInfo.projectScope?.apply {
            when(this){
                "1"->{
                    val one=scopeList.litigation?.get(position)
                    projectInfo.projectCategory=one?.id
                    val roleBean=one?.identificationBeen?.get(roleId)
                    projectInfo.roleId=roleBean?.id
                    headerHolderOne.txtProjectScopeValue.text="${one?.name ?: ""}-${roleBean?.name ?: ""}"
                }
                "2"->{
                    val one=scopeList.special?.get(position)
                    projectInfo.projectCategory=one?.id
                    headerHolderOne.txtProjectScopeValue.text=one?.name ?:""
                }
                "3"->{
                    val one=scopeList.counsel?.get(position)
                    projectInfo.projectCategory=one?.id
                    headerHolderOne.txtProjectScopeValue.text=one?.name ?:""
                }
                else ->{}
            }
        }
    }
    internal fun setServiceTime(fromStart:Boolean){
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // The dialog gets a null date listener because all three buttons are replaced below, and
        // the positive button reads the picker directly.
        val datePickerDialog = DatePickerDialog(activityOrThrowable, null, year, month, day)
        // The neutral button clears the chosen end of the range instead of picking a date.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "移除") { dialog, _ ->
            dialog.dismiss()
            if(fromStart){
                headerHolderTwo.txtServiceStartValue.text=null
            }else{
                headerHolderTwo.txtServiceEndValue.text=null
            }
        }
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定") { dialog, _ ->
            dialog.dismiss()
            val picker = (dialog as DatePickerDialog).datePicker
            val newYear = picker.year
            calendar.set(Calendar.YEAR, newYear)
            calendar.set(Calendar.MONTH, picker.month)
            calendar.set(Calendar.DAY_OF_MONTH, picker.dayOfMonth)
            // Dates are stored as fixed-width, zero-padded "yyyy.MM.dd", so string comparison
            // orders them like calendar dates (month "09" sorts before "10"). If the new start is
            // later than the end, the end is moved up to match it.
            if(fromStart){
                //开始
                headerHolderTwo.txtServiceStartValue.text=SimpleDateFormat(
                        "yyyy.MM.dd",
                        Locale.CHINA
                ).format(calendar.time)
                if(headerHolderTwo.txtServiceEndValue.text.isNotEmpty()
                        &&headerHolderTwo.txtServiceStartValue.text.toString().compareTo(headerHolderTwo.txtServiceEndValue.text.toString().trim())>0
                ){
                    headerHolderTwo.txtServiceEndValue.text=headerHolderTwo.txtServiceStartValue.text
                }
            }else{
                headerHolderTwo.txtServiceEndValue.text=SimpleDateFormat(
                        "yyyy.MM.dd",
                        Locale.CHINA
                ).format(calendar.time)
                // Mirror case: a new end earlier than the start pulls the start back to the same
                // day, so start never exceeds end.
                if(headerHolderTwo.txtServiceStartValue.text.isNotEmpty()
                        &&headerHolderTwo.txtServiceStartValue.text.toString().compareTo(headerHolderTwo.txtServiceEndValue.text.toString())>0
                ){
                    headerHolderTwo.txtServiceStartValue.text=headerHolderTwo.txtServiceEndValue.text
                }
            }
        }
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消") { p0, _ ->
            p0.dismiss()
        }
        datePickerDialog.setMessage("请选择日期")
        datePickerDialog.show()

    }


    companion object {
        private const val GROUP_BEAN = "GROUP_BEAN"

        /**
         * The scope is stored under "projectScope", which setContextData and the Next button both
         * read back.
         */
        fun newInstance(projectScope:String?):Fragment{
                return InputFragment().apply {
                    arguments=Bundle().apply {
                        putString("projectScope",projectScope)
                    }
                }
            }
        /**
         * Same as above, and also stores a GroupBean under GROUP_BEAN so that group starts
         * selected.
         */
        fun newInstance(projectScope:String?,groupBean:GroupBean):Fragment{
                return InputFragment().apply {
                    arguments=Bundle().apply {
                        putString("projectScope",projectScope)
                        putParcelable(GROUP_BEAN,groupBean)
                    }
                }
            }
        }

    }
