/*
 * Defines the MVP contract for the follow-up record list screen, split into a Presenter that takes
 * user actions, a Module that runs the network requests and a View that receives the results.
 * Module methods return nothing. Each one hands its result to the DisposableSubscriber the caller
 * passes in, so the presenter decides what happens on success and error and owns cancelling the
 * subscription. The View's callbacks are the only way results reach the screen.
 */
package com.sysator.cicada.tools.customer.lists.followrecord

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.tools.customer.RecordInfo
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseRecordInfo

import io.reactivex.subscribers.DisposableSubscriber

/**
 * The nested interfaces stay inside one outer type so that presenter, module and view always refer
 * to the same set of signatures for this screen.
 */
interface FollowUpRecordContract {
    
    /**
    *   视图Presenter接口
    * */
    interface Presenter : BasePresenter {
    
        /**
         * 点击筛选
        * */
        fun onGetFilters()
        
        /**
        *   筛选弹出框关闭时取消筛选数据请求
        * */
        fun onFilterWindowDismiss()
        
        /**
        *   点击筛选项目
        * */
        fun onClickFilter(filter:Array<NormalFilter>)
    
    
        /**
         * 选择搜索由谁跟进
         * */
        fun addUserIds(searchUserIds:ArrayList<String>)
    
        /**
         * 刷新客户列表
         * */
        fun onRefreshCustomerList()

        /**
         * 加载更多客户列表
         * */
        fun loadMoreCustomerList()
    
        /**
         * 点击评论删除
         * */
        fun onDeleteComment(positionComment: Int, id: String)
    }
    
    /**
    *   视图View接口
    * */
    interface View :BaseView {
    
        /**
        *   显示筛选弹出框
        * */
        fun showFilter(data: List<List<NormalFilter>>,selector:Array<NormalFilter>, headers: Array<String>)

        /**
         * 返回客户列表
         * */
        fun responseCustomerList(commentBeanList: ResponseRecordInfo)

        /**
         * 返回加载更多客户列表
         * */
        fun responseMoreCustomerList(commentBeanList: ResponseRecordInfo)
        
        /**
        * 返回删除评论
        * */
        fun responseDeleteComment(positionComment: Int, recordInfo: RecordInfo)
    }
    
    /**
    *   仓库层
    * */
    interface Module :BaseModule {
    
        /**
        *   筛选数据
        * */
        fun getFilter(subscriber:DisposableSubscriber<ArrayList<NormalFilter>>)
        
        /**
        *   获取客户列表数据
        * */
        fun requestGetCustomerList(requestCustomerBean: RequestCustomerBean, subscriber: DisposableSubscriber<ResponseRecordInfo>)
    
        /**
         * 删除评论
         * */
        fun requestDeleteComment(id: String, subscriber: DisposableSubscriber<RecordInfo>)
    }
}
