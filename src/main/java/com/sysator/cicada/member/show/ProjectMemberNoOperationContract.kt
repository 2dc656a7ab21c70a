/*
 * Declares an empty view, module and presenter contract for the read-only member list screen.
 */
package com.sysator.cicada.member.show

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

/**
 * 项目成员组，无操作
 */
interface ProjectMemberNoOperationContract {

    interface View : BaseView {

    }

    interface Module: BaseModule {

    }

    interface Presenter: BasePresenter {

    }

}
