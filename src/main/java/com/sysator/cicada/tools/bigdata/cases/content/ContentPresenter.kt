/*
 * On subscribe, loads the case with the given id and builds an ordered list of ContentResult
 * sections: title, basic information, cited laws and body segments. It passes that list to the
 * view. The same pass refills the laws list and the directory and sets the related-case flag,
 * which the getters return. Until a response arrives, those getters return empty lists and false.
 */
package com.sysator.cicada.tools.bigdata.cases.content

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class ContentPresenter(
    view: ContentContract.View,
    module: ContentContract.Module,
    val id: String,
    val uuid: String
) : BasePresenterImpl<ContentContract.View, ContentContract.Module>(view, module), ContentContract.Presenter {

    //引用法规
    private val laws = arrayListOf<Law>()

    //目录 key: 名称 value 索引
    private val directory = arrayListOf<Pair<String, Int>>()

    //是否存在相关案件
    private var hasRelatedCase = false

    override fun subscribe() {
        // The subscriber is registered through addDisposable so the presenter's base class can
        // track it.
        module.getContent(id, object : DisposableSubscriberAdapter<CaseContentResponse>(view) {
            override fun onNext(t: CaseContentResponse) {
                // Any exception while building sections is only printed, so the view then receives
                // neither content nor the notify call.
                try {
                    val contents = arrayListOf<ContentResult>()
                    //标题
                    ContentResult(t.attrs.title, arrayListOf()).let { contents.add(it) }
                    //基本信息
                    val infos = arrayListOf<Pair<String, String>>()
                    // A null or empty court is skipped; the same takeIf pattern filters each
                    // nullable field below.
                    t.attrs.court.takeIf { it?.isNotEmpty() ?: false }?.let { infos.add("审理法院" to it) }
                    //审判长
                    t.attrs.chiefJudge.takeIf { it?.isNotEmpty() ?: false }?.let { chief ->
                        //其他法官
                        val others = t.attrs.otherJudges?.takeIf { it.isNotEmpty() }
                        // With other judges present, the chief and their names form one entry,
                        // e.g. chief "A", others B and C give "A,B, C"; otherwise the chief is
                        // listed alone.
                        if (others != null) infos.add("合议庭" to "$chief,${others.joinToString { judge -> judge.name }}")
                        else infos.add("法官" to chief)
                    }
                    //案件字号
                    t.attrs.caseNumber.takeIf { it.isNotEmpty() }?.let { infos.add("案件字号" to it) }
                    //案件类型
                    if (t.attrs.caseType.isNotEmpty() || t.attrs.judgementType.isNotEmpty()) infos.add(
                        "案件类型" to t.attrs.caseType + t.attrs.judgementType
                    )
                    //审判日期
                    t.attrs.date.takeIf { it.isNullOrEmpty().not() }?.let {
                        // Every '-' in the date string is replaced with '.'.
                        infos.add("审判日期" to it.replace("-", "."))
                    }

                    //案由
                    t.attrs.reason.takeIf { it.isNotEmpty() }?.let { infos.add("案由" to it) }
                    //当事人
                    t.legalperson.takeIf { it?.isNotEmpty() ?: false }?.let {
                        infos.add("当事人" to it!!.joinToString { p -> p.name })
                    }
                    //律师
                    t.attrs.office?.let { 
                        // Keeps offices with a non-empty key and at least one non-empty value.
                        // Each becomes its non-null values space-joined plus the key, so ["x",
                        // null, "y"] under "K" gives "x y K". Offices are then joined by newlines.
                        it.filter { entry -> entry.key.isNotEmpty() && entry.value.any { value -> value?.isNotEmpty() ?: false } }.takeIf(Map<String, Array<String>>::isNotEmpty)?.let { map ->
                                infos.add(
                                   "律师" to map.entries.map { entry ->
                                        entry.value.filterNotNull()
                                            .joinToString(" ") + " " + entry.key
                                    }
                                        .joinToString(
                                            separator = "\n"
                                        )
                                )
                            }
                    }
                    //判决结果
                    t.attrs.judgeResult.takeIf { it?.isNotEmpty() ?: false }?.let { infos.add("诉讼结果" to it) }
                    // The basic-information section is added even when no field qualified, leaving
                    // it with no rows.
                    ContentResult("基本信息", infos).let { contents.add(it) }
                    //法律
                    t.laws.takeIf { it?.isNotEmpty() ?: false }?.apply {
                        // The stored laws are replaced only when the response has a non-empty
                        // list; otherwise the previous list stays.
                        laws.clear()
                        laws.addAll(this)
                    }?.map { "" to "${it.lawName}    ${it.lawClause}" }?.let {
                        ContentResult("引用法规", it).let { result -> contents.add(result) }
                    }
                    //正文
                    t.segments.forEach { s ->
                        ContentResult(s.label ?: "", s.txt.map { "" to it }).let { contents.add(it) }
                    }
                    // Directory indexes match positions in contents; removing the title entry
                    // leaves the directory starting at index 1.
                    directory.clear()
                    contents.forEachIndexed { index, content ->
                        directory.add(content.name to index)
                    }
                    //目录中移除标题项
                    directory.removeAt(0)
                    //相关案件
                    hasRelatedCase = t.attrs.relatedCase.takeIf { it?.isNotEmpty() ?: false } != null
                    // Directory, laws and the related-case flag are all updated before the view is
                    // shown.
                    view.showContent(contents)
                    // The notify call comes after the content is shown, and only when the flag is
                    // set.
                    if (t.isNotify) view.showNotify()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.also(::addDisposable))

    }

    /**
     * Returns the backing list itself, which the next response clears and refills.
     */
    override fun getDirectories(): List<Pair<String, Int>> = directory

    override fun getLaws(): List<Law> = laws

    override fun hasRelatedCase(): Boolean = hasRelatedCase

    override fun getUUID(): String = uuid

}
