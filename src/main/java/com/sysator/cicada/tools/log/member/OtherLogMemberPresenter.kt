/*
 * On `subscribe`, requests the member list through the module. Each member is tagged with an
 * uppercase initial taken from the pinyin of the first character of its name, or "#" when there is
 * none. The tagged list is then passed to the view. The subscriber is registered for disposal
 * before the request starts.
 */
package com.sysator.cicada.tools.log.member

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.login.CharacterParser

class OtherLogMemberPresenter(view: OtherLogMemberContract.View, module: OtherLogMemberContract.Module)
    : BasePresenterImpl<OtherLogMemberContract.View, OtherLogMemberContract.Module>(view, module)
        , OtherLogMemberContract.Presenter{

    override fun subscribe() {
        onGetMemberList()
    }

    override fun onGetMemberList() {
        val subscriber = object : DisposableSubscriberAdapter<MutableList<LogMemberBean>>(view) {
            override fun onNext(t: MutableList<LogMemberBean>) {
                for (item in t) {
                    // Exceptions from `getIndex` are swallowed, so that member keeps its existing
                    // `index`, which is empty by default.
                    try {
                        item.index = getIndex(item.name)
                    } catch (e: Exception) {
                    }
                }

                view.showList(t)
            }
        }

        // Registered before the request begins, so it can be disposed even if the request has not
        // finished yet.
        addDisposable(subscriber)

        module.getMemberList(subscriber)
    }

    /**
     * 获取当前对象索引值
     */
    private fun getIndex(source: String): String {
        val characterParser = CharacterParser.getInstance()
        var index = "#"
        // An empty name gives "#". Otherwise, for example, if `convert` returns "zhang", the index
        // is "Z".
        if (source.isNotEmpty()) {
            val str = source.substring(0, 1)
            val pinYin = characterParser.convert(str)
            // An empty conversion result makes `substring` throw, and `onNext` catches it.
            val firstChar = pinYin.substring(0, 1).toUpperCase()
            when {
                // Only a single letter from A to Z is used as the index; digits and other symbols
                // leave "#".
                firstChar.compareTo("A") >= 0 &&
                        firstChar.compareTo("Z") <= 0 -> index = firstChar
            }
        }

        return index
    }
}
