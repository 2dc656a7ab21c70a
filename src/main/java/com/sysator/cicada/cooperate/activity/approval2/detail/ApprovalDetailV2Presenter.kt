/*
 * Turns approval and finance-operation responses into ordered label/value rows for the detail
 * screen, and forwards the screen's approval actions to the module. Every request goes through the
 * module with a DisposableSubscriberAdapter bound to the view, and addDisposable registers that
 * adapter with the base presenter. A row is a Pair whose second element is either a display string
 * or an inner Pair of an integer tag and an entity object, so the view must handle both shapes.
 * The row order built here is the order shown. Actions that change an approval's state post a
 * "refreshApprove" EventBus event and then ask the view to reload the detail.
 */
package com.sysator.cicada.cooperate.activity.approval2.detail

import com.google.gson.reflect.TypeToken
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.cooperate.entity.ApprovalDetailV2
import com.sysator.cicada.cooperate.entity.ApprovalRecord
import com.sysator.cicada.cooperate.entity.ContentProjectInfo
import com.sysator.cicada.cooperate.entity.CustomerDetail
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.ExecuteRecord
import com.sysator.cicada.cooperate.entity.ExpenditureDetail
import com.sysator.cicada.cooperate.entity.FinanceIncomeDetail
import com.sysator.cicada.cooperate.entity.FinanceInvoiceDetail
import com.sysator.cicada.cooperate.entity.OptionFile
import com.sysator.cicada.cooperate.entity.ProjectTrailLevelDetail
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.orPlaceHolder
import com.sysator.cicada.orPlaceHolderWUString
import com.sysator.cicada.tools.approval.finance.FinanceContentBean
import com.sysator.cicada.utils.GsonUtils
import java.text.SimpleDateFormat
import java.util.Locale
import org.joda.time.DateTime
import org.simple.eventbus.EventBus

/**
 * Holds no screen data of its own. Each load method builds fresh local lists and hands them to the
 * view in a single callback.
 */
class ApprovalDetailV2Presenter(view: ApprovalDetailV2Contract.View, module: ApprovalDetailV2Contract.Module)
    : BasePresenterImpl<ApprovalDetailV2Contract.View, ApprovalDetailV2Contract.Module>(view, module), ApprovalDetailV2Contract.Presenter {

    private val TAG by lazy { javaClass.simpleName }

    /**
     * Nothing starts on subscribe. Every load runs only when the view calls one of the methods
     * below.
     */
    override fun subscribe() {
    }

    /**
     * Builds the approval detail rows in a fixed order. Finance header rows come first, then one
     * or more rows for each recognised baseInfo entry in server order, then the attachment rows.
     * The trial-level list travels to the view separately from the rows.
     */
    override fun loadApprovalDetail(id: String) {
        module.loadApprovalDetail(id, object : DisposableSubscriberAdapter<ApprovalDetailV2>(view) {
            override fun onNext(t: ApprovalDetailV2?) {
                // A null response returns without calling the view, so the screen receives no
                // update for that load.
                t?.also {
                    val showContent = arrayListOf<Pair<String, Any?>>()

                    //  财务审批的特殊条目，第一个是项目名称，第二个是项目编号
                    if (it.isFinanceApproval) {
                        // content or projectInfo may be null, so the project name row can carry a
                        // null entity under tag 5.
                        val projectInfo = it.content?.projectInfo
                        showContent.add("项目名称" to (5 to projectInfo))
                        // 项目编号
                        val projectNum = orPlaceHolderWUString(projectInfo?.projectSn)
                        showContent.add("项目编号" to projectNum)

                    }

                    // 审批表单具体项目内容
                    var trails: ArrayList<ProjectTrailLevelDetail> = arrayListOf()
                    // One try covers the whole baseInfo walk. If any entry fails, for example
                    // asString on a non-primitive value or asJsonArray on an object, the stack
                    // trace is printed and the rest of the walk stops. Rows added before the
                    // failure stay, trails keeps whatever was assigned, and the attachment rows
                    // are still appended.
                    try {
                        // Each baseInfo element is read as a JSON object and skipped unless it has
                        // a "type" field. An element needs both "prop" and "value" to produce any
                        // row.
                        it.content?.baseInfo?.apply {
                            // 内容非常骚，有可能有 “通用文本” （普通的表格内容）
                            // 也可能有特殊的，类型各不相同  用 prop 区分
                            // sealUser 用章人
                            forEach { result ->
                                result.takeIf { it.has("type") }?.apply {

                                    get("type")?.asString?.also { type ->

                                        if (type == "string" &&
                                                result.has("prop") && result.has("value")) {
                                            // Plain "string" entries become label/value rows with
                                            // the prop as the label. The one exception is the
                                            // project-name prop of a project-operate approval,
                                            // which becomes a project entity instead.
                                            result.get("prop")?.also { prop ->
                                                result.get("value")?.also { value ->
                                                    if (it.isProjectOperateApproval
                                                            && prop.asString == "项目名称") {
                                                        // 为了适配项目操作审批，单独处理特殊逻辑
                                                        val projectInfo = ContentProjectInfo()
                                                        // 项目名称
                                                        projectInfo.projectName = value.asString
                                                        // 项目 id 为了实现跳转
                                                        val callback = it.callback
                                                        // The project id is the text after the last slash of
                                                        // callback. For example, "x/detail/42" gives index 8
                                                        // and id "42". With no slash, the index is -1 and
                                                        // the id is the whole callback. With a null
                                                        // callback, projectId stays unset.
                                                        val lastFlag = callback?.lastIndexOf("/")
                                                        lastFlag?.also { index ->
                                                            projectInfo.projectId = callback!!.substring(index + 1)
                                                        }

                                                        // Reuses tag 5, the same wrapper as the finance
                                                        // approval's project name row, so the view handles
                                                        // both kinds of approval the same way.
                                                        showContent.add("项目名称" to (5 to projectInfo))
                                                    } else {
                                                        // The generic case, where any other string prop is
                                                        // shown as its own label with a placeholder for
                                                        // empty values.
                                                        showContent.add(prop.asString to orPlaceHolderWUString(value.asString))
                                                    }
                                                }
                                            }
                                        }

                                        // 特殊内容
                                        if (type == "custom" && result.has("prop") && result.has("value")) {
                                            // sealUser 用章人 用于用章申请
                                            // primaryLawyers lesserLawyers pioneers 有可能有多条数据
                                            result.get("prop")?.also { prop ->

                                                val propStr =
                                                    prop.asString
                                                //  用章申请的用章人
                                                if (propStr == "sealUser") {
                                                    // The seal user value is an object. It is serialised
                                                    // back to JSON and parsed as a MemberBean, and only
                                                    // its username is shown, with no placeholder
                                                    // applied.
                                                    result.get("value")?.also { value ->

                                                        val user: MemberBean =
                                                            GsonUtils.fromJson(value.asJsonObject.toString(), MemberBean::class.java)
                                                        showContent.add("用章人" to user.username)

                                                    }
                                                }
                                                // 项目审批的人员信息
                                                if (propStr == "primaryLawyers" ||
                                                        propStr == "lesserLawyers" ||
                                                        propStr == "pioneers") {
                                                    // These three props each hold an array of members.
                                                    // The array is joined into one text row, and its
                                                    // label is chosen from the prop below.
                                                    result.get("value")?.also { value ->

                                                        val userList: ArrayList<MemberBean> =
                                                            GsonUtils.fromJson(value.asJsonArray.toString(),
                                                                    object: TypeToken<ArrayList<MemberBean>>() {}.type)
                                                        // Each name is followed by "、", and the trailing
                                                        // separator is then removed. For example, ["A","B"]
                                                        // builds "A、B、", which becomes "A、B". An empty array
                                                        // leaves an empty string, which the placeholder
                                                        // helper replaces.
                                                        val realShowString = buildString {
                                                            userList.forEach {
                                                                append(it.username)
                                                                append("、")
                                                            }
                                                            if (this.isNotEmpty()) {
                                                                this.delete(this.length - 1, this.length)
                                                            }

                                                        }

                                                        // Maps the prop back to its display label. The
                                                        // fallback branch is never reached, because only the
                                                        // three props checked above enter this block.
                                                        showContent.add(when (propStr) {
                                                            "primaryLawyers" -> "项目主办"
                                                            "lesserLawyers" -> "项目成员"
                                                            "pioneers" -> "案源律师"
                                                            else -> ""
                                                        } to orPlaceHolderWUString(realShowString))

                                                    }
                                                }

                                                // 客户列表
                                                if (propStr == "customer") {
                                                    // The customer array yields one row per customer,
                                                    // each wrapped with tag 2 under the same repeated
                                                    // label.
                                                    result.get("value")?.also { value ->

                                                        val userList: ArrayList<CustomerDetail> =
                                                            GsonUtils.fromJson(value.asJsonArray.toString(),
                                                                    object: TypeToken<ArrayList<CustomerDetail>>() {}.type)
                                                        userList.forEach {
                                                            // An empty customer array adds no row at all, unlike
                                                            // invoices and incomes, which fall back to a single
                                                            // "无" row.
                                                            showContent.add("客户名称" to (2 to it))
                                                        }

                                                    }
                                                }

                                                // The trials array replaces trails wholesale. If
                                                // several "trials" entries appear, the last one
                                                // parsed wins.
                                                if (propStr == "trials") {
                                                    // 审级明细
                                                    result.get("value")?.also { value ->

                                                        trails =
                                                                GsonUtils.fromJson(value.asJsonArray.toString(),
                                                                        object: TypeToken<ArrayList<ProjectTrailLevelDetail>>() {}.type)

                                                    }
                                                }

                                                // Every expenditure detail becomes its own tag-3
                                                // row, and only the first row asks for the table
                                                // header.
                                                if (propStr == "detail") {
                                                    // 支出明细  需要 添加到详情 表头 + 内容
                                                    result.get("value")?.also { value ->

                                                        val details: ArrayList<ExpenditureDetail> = GsonUtils.fromJson(value.asJsonArray.toString(),
                                                                object: TypeToken<ArrayList<ExpenditureDetail>>() {}.type)
                                                        // isFirst flips after the first item, so three
                                                        // details get showTitle values of true, false and
                                                        // false. The flag is written onto the parsed objects
                                                        // themselves.
                                                        var isFirst = true
                                                        details.forEach {
                                                            it.showTitle = isFirst

                                                            showContent.add("支出明细" to (3 to it))

                                                            isFirst = false
                                                        }
                                                    }
                                                }

                                                // 关联发票
                                                if (propStr == "invoice") {
                                                    result.get("value")?.also { value ->

                                                        val invoices: ArrayList<FinanceInvoiceDetail> = GsonUtils.fromJson(value.asJsonArray.toString(),
                                                                object: TypeToken<ArrayList<FinanceInvoiceDetail>>() {}.type)
                                                        // An empty invoice array still yields one row, so
                                                        // the label always appears.
                                                        if (invoices.isEmpty()) {
                                                            // 为空 直接一行
                                                            showContent.add("关联发票" to "无")
                                                        } else {
                                                            // Only the first invoice carries the label, and the
                                                            // rest use an empty label so they read as
                                                            // continuation lines. For example, two invoices give
                                                            // ("关联发票", "A-100元") and ("", "B-50元").
                                                            invoices.forEachIndexed { index, financeInvoiceDetail ->
                                                                if (index == 0) {
                                                                    showContent.add("关联发票" to "${financeInvoiceDetail.invoiceTypeName}-${financeInvoiceDetail.amount}元")
                                                                } else {
                                                                    showContent.add("" to "${financeInvoiceDetail.invoiceTypeName}-${financeInvoiceDetail.amount}元")
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // 关联收款
                                                if (propStr == "income") {
                                                    result.get("value")?.also { value ->

                                                        val incomes: ArrayList<FinanceIncomeDetail> = GsonUtils.fromJson(value.asJsonArray.toString(),
                                                                object: TypeToken<ArrayList<FinanceIncomeDetail>>() {}.type)

                                                        // Same pattern as invoices. An empty income array
                                                        // shows a single "无" row.
                                                        if (incomes.isEmpty()) {
                                                            showContent.add("关联收款" to "无")
                                                        } else {
                                                            // The first income carries the label and later ones
                                                            // have an empty label. Each value is the payer name
                                                            // and amount in yuan.
                                                            incomes.forEachIndexed { index, incomeDetail ->
                                                                if (index == 0) {
                                                                    showContent.add("关联收款" to "付款方：${incomeDetail.incomeName}-${incomeDetail.amount}元")
                                                                } else {
                                                                    showContent.add("" to "付款方：${incomeDetail.incomeName}-${incomeDetail.amount}元")
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } catch (ex: Exception) {
                        // The error is only printed. The view is still called below with whatever
                        // rows were built before the failure.
                        ex.printStackTrace()
                    }

                    // 附件展示
                    val fileList = it.fileDetailList

                    // A null or empty attachment list yields a single "无" row, so the attachment
                    // label always appears.
                    if (fileList.isNullOrEmpty()) {
                        showContent.add("附件" to "无")
                    } else {
                        // 这里也需要加标题 判断是否添加
                        var isFirst = true
                        // Each attachment is shown under tag 4. showTitle is set on the response's
                        // own FileBean objects, and only the first one is true.
                        fileList.forEach {
                            it.showTitle = isFirst

                            showContent.add("附件" to (4 to it))

                            isFirst = false
                        }
                    }

                    // 准备数据完成 通知界面显示
                    view.onApprovalDetailLoaded(it, showContent, trails)

                } ?: return
            }
        }.also { addDisposable(it) })
    }

    /**
     * Sends the given state and remark for the approval. On success, other screens are told to
     * reload through the "refreshApprove" event, and this screen refreshes its detail.
     */
    override fun passApproval(approvalId: String, state: Int, remark: String) {
        module.changeApprovalState(approvalId, state, remark, object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                // Posts the string "1" under the "refreshApprove" tag before refreshing, so
                // listeners on that tag reload alongside this view.
                EventBus.getDefault().post("1","refreshApprove")
                view.refreshDetail()
            }
        }.also { addDisposable(it) })
    }

    /**
     * Uses the same module call and success path as passApproval. Only the state the caller passes
     * decides whether the approval is passed or rejected.
     */
    override fun rejectApproval(approvalId: String, state: Int, remark: String) {
        module.changeApprovalState(approvalId, state, remark, object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                EventBus.getDefault().post("1","refreshApprove")
                view.refreshDetail()
            }
        }.also { addDisposable(it) })
    }

    /**
     * Reports the conflict check to the view on both success and failure, with null on failure, so
     * the view always gets exactly one callback per check.
     */
    override fun checkProjectConflict(projectId: String?) {
        module.checkConflictByProjectId(projectId, object : DisposableSubscriberAdapter<ConflictBean>(view) {
            override fun onNext(t: ConflictBean?) {
                view.onSimpleConflictChecked(t)
            }

            override fun onError(t: Throwable?) {
                // The base adapter's error handling runs first, and then the view is told that no
                // conflict result is available.
                super.onError(t)
                view.onSimpleConflictChecked(null)
            }
        }.also { addDisposable(it) })
    }

    /**
     * Missing id or approval type skips the request entirely, and the view is not called back in
     * that case.
     */
    override fun loadFinanceExecuteRecord(id: String?, approvalType: Int?) {
        if (id == null || approvalType == null) {
            return
        }
        module.loadFinanceExecuteRecord(id, approvalType, object : DisposableSubscriberAdapter<ArrayList<ExecuteRecord>>(view) {
            override fun onNext(t: ArrayList<ExecuteRecord>?) {
                view.onExecuteRecordLoaded(t)
            }
        }.also { addDisposable(it) })
    }

    /**
     * Asks the module to urge the approval. Only a successful response notifies the view.
     */
    override fun urgeApproval(approvalId: String) {
        module.urgeApproval(approvalId, object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                view.onUrgeSuccess()
            }
        }.also { addDisposable(it) })
    }

    /**
     * Recalls the approval. The view hears only about success, and failures are left to the base
     * adapter.
     */
    override fun recallApproval(approvalId: String) {
        module.recallApproval(approvalId, object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                view.onRecallSuccess()
            }
        }.also { addDisposable(it) })
    }

    /**
     * Builds three results in one pass: the finance content rows, the approval process records and
     * the execution records. All three reach the view together with the raw bean.
     */
    override fun loadFinanceManageDetail(financeId: String?, financeManageId: String?, financeType: ProjectFinanceFragment.FinanceType?) {
        module.loadFinanceManageDetail(financeId, financeManageId, financeType, object : DisposableSubscriberAdapter<FinanceContentBean>(view) {
            override fun onNext(t: FinanceContentBean?) {

                // A null bean produces nothing, and the view is not called.
                t?.run {
                    val contents = arrayListOf<Pair<String, Any?>>()

                    // 项目基本信息内容塞入
                    contents.add(("项目名称") to (5 to ContentProjectInfo().also {
                        // The project entity is rebuilt from the bean's project fields so the
                        // tag-5 row matches the approval-detail shape.
                        it.projectName = projectName
                        it.projectId = projectId
                        it.projectSn= projectNumber
                    }))
                    // This path uses orPlaceHolder, a different helper from the
                    // orPlaceHolderWUString used in loadApprovalDetail.
                    contents.add(("项目编号") to orPlaceHolder(projectNumber))

                    // A null financeType adds no type-specific rows. Because null is not PAY, the
                    // remark row below is still added.
                    financeType?.apply {
                        when (this) {

                            ProjectFinanceFragment.FinanceType.PAY -> {
                                contents.add("支出名称" to orPlaceHolder(expendName))
                                contents.add("支出总金额" to orPlaceHolder(expendMoney))
                                contents.add("支出日期" to orPlaceHolder(expenditureDate))
                                // Each expenditure detail is copied into a new object with
                                // showTitle set only for index 0, so the bean's own list is left
                                // unchanged. An empty list adds no rows.
                                expendDetailList.takeIf { it.isNotEmpty() }?.apply {
                                    forEachIndexed { index, expenditureDetail ->
                                        val item = ExpenditureDetail(expenditureDetail.amount, expenditureDetail.expendTypeName, expenditureDetail.expendType,
                                                expenditureDetail.remark, index == 0)
                                        contents.add("支出明细" to (3 to item))
                                    }
                                }
                            }

                            // 用章
                            ProjectFinanceFragment.FinanceType.STAMP -> {
                                contents.add("用章编号" to orPlaceHolder(stampNumber))
                                contents.add("用章类型" to orPlaceHolder(stampName))
                                // A null stamp count stays null through the safe call and becomes
                                // the placeholder.
                                contents.add("用章份数" to orPlaceHolder(stampCount?.toString()))
                                contents.add("用章时间" to orPlaceHolder(stampTime))
                                contents.add("用章人" to orPlaceHolder(stampUser))
                            }

                            // 收款
                            ProjectFinanceFragment.FinanceType.INCOME -> {
                                contents.add("收款类型" to orPlaceHolder(useName))
                                contents.add("收款金额" to orPlaceHolder(incomeMoney))
                                contents.add("支付方式" to orPlaceHolder(payTypeName))
                                contents.add("付款方" to orPlaceHolder(payName))
                                contents.add("收款日期" to orPlaceHolder(incomeTime))
                                // The bank, account and serial rows appear only when incomeType is
                                // exactly "1".
                                if (incomeType == "1") { // 银行信息
                                    contents.add("开户行" to orPlaceHolder(bank))
                                    contents.add("银行账号" to orPlaceHolder(bankAccount))
                                    contents.add("流水号" to orPlaceHolder(bankNumber))
                                }
                                // apply returns the non-null list, so the "-" fallback runs only
                                // when invoiceRecord is null or empty. Otherwise the first invoice
                                // carries the label and the others have a blank label.
                                invoiceRecord.takeIf { !it.isNullOrEmpty() }?.apply {
                                    forEachIndexed { index, financeInvoiceRecord ->
                                        contents.add(if (index == 0) "关联发票" to "${financeInvoiceRecord.invoiceTypeName} - ${financeInvoiceRecord.invoiceMoney}元"
                                        else "" to "${financeInvoiceRecord.invoiceTypeName} - ${financeInvoiceRecord.invoiceMoney}元")
                                    }
                                } ?: kotlin.run {
                                    contents.add("关联发票" to "-")
                                }
                            }

                            // 发票
                            ProjectFinanceFragment.FinanceType.INVOICE -> {

                                // A head type of 1 picks the personal label, and any other value,
                                // including null, picks the unit label. The tax and bank rows
                                // below need exactly 2, so a type of 3 shows the unit label
                                // without them.
                                val billTitleType = if (invoiceHeadType == 1) "个人" else "单位"
                                contents.add(("抬头类型") to billTitleType)
                                contents.add(("发票类型") to invoiceTypeName)
                                contents.add(("发票金额") to orPlaceHolder(invoiceMoney))
                                contents.add(("发票号码") to orPlaceHolder(invoiceNumber))
                                contents.add(("发票抬头") to orPlaceHolder(invoiceTitle))
                                if (invoiceHeadType == 2) {
                                    contents.add(("纳税人识别号") to orPlaceHolder(taxNumber))
                                    contents.add(("开户银行") to orPlaceHolder(bank))
                                    contents.add(("开户账号") to orPlaceHolder(bankAccount))
                                    contents.add(("单位地址") to orPlaceHolder(address))
                                }
                                contents.add(("联系电话") to orPlaceHolder(contactPhone))
                                // The same fallback pattern as invoiceRecord. Each income row
                                // reads as payer and amount, and only index 0 carries the label.
                                incomeRecord.takeIf { !it.isNullOrEmpty() }?.apply {
                                    forEachIndexed { index, financeIncomeRecord ->
                                        contents.add(("${if (index == 0) "关联收款" else ""}") to "付款方:${financeIncomeRecord.payName} - ${financeIncomeRecord.incomeMoney}元")
                                    }
                                } ?: kotlin.run {
                                    contents.add("关联收款" to "-")
                                }
                            }

                            // Contract rows are mostly placeholder-wrapped, but the client name is
                            // added as is and may be null.
                            ProjectFinanceFragment.FinanceType.CONTRACT -> {
                                // 合同内容添加
                                contents.add(("合同名称") to orPlaceHolder(contractName))
                                contents.add(("合同类型") to orPlaceHolder(contractTypeName))
                                contents.add(("委托方") to customerName)
                                contents.add(("合同编号") to orPlaceHolder(contractNumber))
                                contents.add(("合同金额") to orPlaceHolder(contractMoney))
                                contents.add(("收费方式") to orPlaceHolder(payOutName))

                                // The payment-method, ratio and amount rows apply only when
                                // payType is "3".
                                if (payType == "3") {
                                    contents.add(("付款方式") to orPlaceHolder(delegateTypeName))

                                    // The ratio is shown with a percent sign, so "30" becomes
                                    // "30%". A null or empty value shows "无".
                                    contents.add(("比例") to if (payPercent.isNullOrEmpty()) "无" else "${payPercent}%")
                                    // 全风险律师费不用填金额
                                    if (!t.isRiskModeAll) {
                                        contents.add(("金额") to orPlaceHolder(fixedMoney))
                                    }
                                }

                                contents.add(("起始日期") to orPlaceHolder(beginDate))
                                contents.add(("终止日期") to orPlaceHolder(endDate))
                            }

                            else -> {
                            }
                        }
                    }

                    // Every type except PAY gets a remark row, including a null financeType.
                    if (financeType != ProjectFinanceFragment.FinanceType.PAY) {
                        contents.add(("备注") to orPlaceHolder(remark))
                    }

                    // 文件列表塞入
                    fileList.takeIf { it.isNotEmpty() }?.apply {
                        // Each file is copied into a new FileBean with showTitle only on index 0.
                        // An empty list falls through to the single "-" row below.
                        forEachIndexed { index, fileBean ->
                            contents.add(("附件") to (4 to FileBean(
                                    showTitle = index == 0,
                                    id = fileBean.id,
                                    path = fileBean.path,
                                    thumbnail = fileBean.thumbnail,
                                    name = fileBean.name,
                                    suffix = fileBean.suffix)))
                        }
                    } ?: kotlin.run {
                        contents.add(("附件") to "-")
                    }

                    // One ApprovalRecord is built per process step, and stage is the step's
                    // position, starting at 0.
                    val approvalRecord = arrayListOf<ApprovalRecord>()
                    // 审批进度
                    approvalInfo?.approvalProcessBeen?.forEachIndexed { index, approvalProcessBeen ->
                        val record = ApprovalRecord()
                        // 第几级流程
                        record.stage = index

                        // 审批状态
                        record.result =
                                when (approvalProcessBeen.type) {
                                    // A step's result comes from handle only when its type is 1,
                                    // with a null handle read as 0. Every other type gives 0.
                                    1 -> approvalProcessBeen.handle ?: 0
                                    else -> 0
                                }

                        // 第一级只显示一个人，其他级显示列表
                        if (record.stage == 0) {
                            // Stage 0 lists the single approver from approveUsers, using an empty
                            // id if it is missing. Later stages list all of the step's users.
                            record.userList = arrayListOf<MemberBean>().apply {
                                add(MemberBean(approvalProcessBeen.approveUsers?.userId
                                        ?: "", approvalProcessBeen.approveUsers?.username, approvalProcessBeen.approveUsers?.avatar))
                            }
                        } else {
                            // Later stages copy users into a new list, or use an empty one when
                            // users is null.
                            record.userList = ArrayList(approvalProcessBeen.users ?: arrayListOf())
                        }
                        // 审批人 只用一个
                        record.approvalUsers = MemberBean(approvalProcessBeen.approveUsers?.userId
                                ?: "", approvalProcessBeen.approveUsers?.username, approvalProcessBeen.approveUsers?.avatar)

                        // The remark and update date are filled only when approveUsers exists, and
                        // otherwise keep their defaults.
                        approvalProcessBeen.approveUsers?.apply {
                            record.remark = description
                            record.updateDate = time
                        }

                        approvalRecord.add(record)
                    }

                    // 执行记录
                    val execute = arrayListOf<ExecuteRecord>()
                    // A null handleRecords leaves the execution list empty. It is still passed to
                    // the view.
                    t.handleRecords?.forEach {
                        val itemRecord = ExecuteRecord()
                        // Each record file becomes an OptionFile. showDelete is 1 when
                        // deleteStatus is 0 and 0 for any other value.
                        itemRecord.executeFile = it.fileList.map { fromItem ->
                            OptionFile(
                                    showDelete = if (fromItem.deleteStatus == 0) 1 else 0,
                                    fileSize = fromItem.size,
                                    fileType = fromItem.suffix,
                                    id = fromItem.id,
                                    thumbnail = fromItem.thumbnail,
                                    filePath = fromItem.path,
                                    fileName = fromItem.name)
                        }.toCollection(arrayListOf())
                        itemRecord.executeRemark = it.remark
                        // Statuses 2, 3 and 5 pass through unchanged, status 6 becomes 4, and
                        // every other value becomes 1. For example, 6 gives 4 and 4 gives 1.
                        itemRecord.executeStatus = when (it.status) {
                            2 -> 2
                            3 -> 3
                            6 -> 4
                            5 -> 5
                            else -> 1
                        }

                        // The code passed to getFinanceState depends on the finance type: STAMP 4,
                        // INCOME 7, INVOICE 6 and PAY 8. CONTRACT, null and any other type use 5.
                        itemRecord.executeStatusName = it.getFinanceState(when(financeType) {
                            ProjectFinanceFragment.FinanceType.STAMP -> 4
                            ProjectFinanceFragment.FinanceType.INCOME -> 7
                            ProjectFinanceFragment.FinanceType.INVOICE -> 6
                            ProjectFinanceFragment.FinanceType.PAY -> 8
                            else -> 5
                        })

                        // A non-blank handle time is parsed by Joda's DateTime.parse and formatted
                        // with the default locale and time zone. A string Joda cannot parse throws
                        // out of onNext, since nothing here catches it. A null or blank time
                        // leaves executeTime unset.
                        it.handleTime?.takeIf { it.isNotBlank() }?.also {
                            itemRecord.executeTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(DateTime.parse(it).toDate())
                        }
                        itemRecord.userId = it.user_id
                        itemRecord.headImage = it.user_head_image
                        itemRecord.name = it.user_name

                        execute.add(itemRecord)
                    }

                    // 展示内容到界面
                    view.showFinanceContentInfo(contents, this, approvalRecord, execute)

                }
            }
        }.also { addDisposable(it) })
    }

    /**
     * Rejects the finance operation with the remark. The view is notified on any successful
     * emission, whatever Boolean value arrives.
     */
    override fun rejectFinanceOperate(remark: String, financeContent: FinanceContentBean?, financeType: ProjectFinanceFragment.FinanceType?) {
        module.rejectFinanceOperate(remark, financeContent, financeType, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean?) {
                view.onRejectFinanceSuccess()
            }


        }.also { addDisposable(it) })
    }

    /**
     * Passes the finance operation with its number, remark and file ids. Any emitted value, true,
     * false or null, is reported to the view as success.
     */
    override fun passFinanceOperate(number: String?, numberId: String?, remark: String?, files: ArrayList<String>?, financeContentBean: FinanceContentBean, financeType: ProjectFinanceFragment.FinanceType?) {
        module.passFinanceOperate(number, numberId, remark, files, financeContentBean, financeType, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean?) {
                view.onPassFinanceSuccess()
            }
        }.also { addDisposable(it) })
    }

    /**
     * A null Triple is ignored, so the view is notified only when project type info arrives.
     */
    override fun loadProjectTypeInfo(projectId: String?) {
        module.loadProjectTypeInfo(projectId, object : DisposableSubscriberAdapter<Triple<String, String, Boolean>>(view) {
            override fun onNext(t: Triple<String, String, Boolean>?) {
                t?.also {
                    view.onPassProjectInfoLoaded(it)
                }
            }
        }.also { addDisposable(it) })
    }

    /**
     * Combines the number update and the approval pass in one module call. On success it follows
     * the same event-then-refresh path as passApproval.
     */
    override fun updateProjectSnAndPassApproval(number: String?, numberId: String?, remark: String?, projectId: String?, approvalId: String) {
        module.updateProjectSnAndPassApproval(number, numberId, remark, projectId, approvalId, object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                EventBus.getDefault().post("1","refreshApprove")
                view.refreshDetail()
            }
        }.also { addDisposable(it) })
    }

    /**
     * Only categoryId goes to the module. The bean and finance type are handed back with the
     * result, so the view can carry on from this check, and the result itself may be null.
     */
    override fun checkShouldShowNumberRule(financeContentBean: FinanceContentBean, financeType: ProjectFinanceFragment.FinanceType, categoryId: String?) {
        module.checkShouldShowNumberRule(categoryId, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean?) {
                view.onShouldShowNumberRuleChecked(t, financeContentBean, financeType)
            }
        }.also { addDisposable(it) })
    }
}
