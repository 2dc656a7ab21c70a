/*
 * Declares Retrofit GET endpoints for looking up members by keyword, phone or project, and for
 * recording a user as added to a case. Each returns a Flowable of the raw Response. Only the
 * law-firm list is wrapped in ApiResponse; the others give the list directly or an empty-body
 * entity.
 */
package com.sysator.cicada.member;

import com.sysator.cicada.bean.MemberBean;
import com.sysator.cicada.http.ApiResponse;
import com.sysator.cicada.http.NobodyConverterFactory;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * findShareUserByPhoneNumber sends its phone argument under the keyword query key.
 * findTaskMembers's path has no leading slash, so Retrofit resolves it against the base URL's path
 * rather than the host root.
 */
public interface OrganizationMemberService {


    /**
     * 搜索律所所有成员
     *
     * @param keyword 可选
     *                成员名/手机号
     * @return 律所成员表
     */
    @GET("/user/law_firm_user_list")
    Flowable<Response<ApiResponse<List<MemberBean>>>> findLawFirmMembers(@Query("keyword") String keyword);


    /**
     * 根据手机号查询项目相关人员
     */
    @GET("/user/other_law_firm_user")
    Flowable<Response<List<MemberBean>>> findProjectMemberByPhoneNumber(@Query("phone") String phone);


    /**
     * 根据手机号获取用户信息，并且返回用户是否参加过指定用户的日历。
     */
    @GET("/apiweb/calendars/sharehistory")
    Flowable<Response<List<MemberBean>>> findShareUserByPhoneNumber(@Query("keyword") String phone);


    //实名化的用户  添加他到案件  加入历史
    @GET("/apiweb/case/addassistedhistory")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> addProjectMemberByUserId(@Query("user_id") String userId);


    /**
     * 获取分案时的成员
     */
    @GET("apiweb/case/taskmembers")
    Flowable<Response<List<MemberBean>>> findTaskMembers(@Query("project_id") String projectId);


    /**
     * 获取项目可见的成员列表
     */
    @GET("/apiweb/case/pro/memberstoshow")
    Flowable<Response<List<MemberBean>>> getProjectMembers(@Query("project_id") String projectId);

}
