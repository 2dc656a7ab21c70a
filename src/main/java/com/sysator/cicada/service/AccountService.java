/*
 * Declares the account-side HTTP endpoints as a Retrofit interface: login and registration,
 * verification codes, password changes, profile and avatar updates, appointments, feedback, usage
 * statistics, and the yuandian case-count and token calls. Every method returns a Flowable of a
 * full Retrofit Response, so callers get the status code and headers along with the parsed body
 * and must check for success themselves. Most paths begin with a slash, so they resolve from the
 * host root of the base URL. login/pwdavailable has no slash, so it resolves relative to the base
 * URL's path.
 */
package com.sysator.cicada.service;

import com.sysator.cicada.bean.CurrentCaseNum;
import com.sysator.cicada.bean.LogOffResult;
import com.sysator.cicada.bean.NetResBean;
import com.sysator.cicada.bean.TokenBean;
import com.sysator.cicada.bean.UploadCallbackBean;
import com.sysator.cicada.bean.UserBean;
import com.sysator.cicada.bean.YuanDianToken;
import com.sysator.cicada.bean.YuandianBaseResponse;
import com.sysator.cicada.http.ApiResponse;
import com.sysator.cicada.http.NobodyConverterFactory;
import com.sysator.cicada.lawcase.team.TeamBean;
import com.sysator.cicada.login.visitor.Client;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface AccountService {
    //判断设备
    @GET("/user/appointment")
    Flowable<Response<Client>> checkUserClient(@Query("user_id") String userId);

    /**
     * 登录
     */
    @POST("/auth/token")
    Flowable<Response<TokenBean>> loginByPassword(@Body HashMap<String, Object> parameter);

    /**
     * 密码登录是否可用
     */
    @POST("login/pwdavailable")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> loginByPasswordAvailable(@Body HashMap<String, Object> parameter);


    /*
    v2 登录
     */
    @FormUrlEncoded
    @POST("/oauth2/token?grant_type=app&scope=server")
    Flowable<Response<TokenBean>> loginByCaptchaV2(@Header("Authorization") String authorization, @Field("code") String code, @Field("mobile") String mobile);

    /**
     * Form-encoded password login. grant_type and scope are fixed in the query string, and
     * username and password go in the form body. The caller supplies the whole Authorization
     * header value.
     */
    @FormUrlEncoded
    @POST("/oauth2/token?grant_type=password&scope=server")
    Flowable<Response<TokenBean>> loginByPasswordV2(@Header("Authorization") String authorization, @Field("password") String password, @Field("username") String username);

    /**
     * Registration takes a map of strings only as its body, unlike the login calls, whose maps
     * allow any value type. It answers with the same TokenBean as login.
     */
    @POST("/user/reg")
    Flowable<Response<TokenBean>> registerAccount(@Body HashMap<String, String> parameter);

    /*
    找回密码验证码
     */
    @GET("/notify/password/ver_code")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> getCodeForPassword(@Query("phone") String phone);

    /*
    修改密码
     */
    @PUT("/user/password")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> updatePassword(@Body HashMap<String,Object> params);


    /*
    dispose token
     */
    @GET("/user/logout")
    Flowable<Response<LogOffResult>> logoffUser();


    /*
    完善用户信息
     */
    @POST("/user/perfection_user")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> updateUserInformation(@HeaderMap HashMap<String,String> headers,@Body HashMap<String,Object> params);

    /*
    用户咨询预约
     */
    @POST("/user/appointment")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> book(@Body HashMap<String,Object> params);


    /*
    上传截图
     */
    @GET("/common/file/upload")
    Flowable<Response<UploadCallbackBean>> uploadCardAvatar(@QueryMap HashMap<String,Object> params);

    /**
     * Shares its path with putUpdateUserMessage: GET reads the profile wrapped in NetResBean, and
     * PUT writes it.
     */
    @GET("/user/own")
    Flowable<Response<NetResBean<UserBean>>> getUserMessage();

    @GET("/user/visible_orgs")
    Flowable<Response<ArrayList<TeamBean>>> getTeamList(@Query("project_id") String projectId);


    /**
     * Registration codes and login codes (next method) come from separate endpoints, and both take
     * the phone number as a query parameter.
     */
    @GET("/notify/reg_ver_code")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> getCodeRegister(@Query("phone") String phone);

    @GET("/notify/login_ver_code")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> getCode(@Query("phone") String phone);

    @PUT("/user/own")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> putUpdateUserMessage(@Body HashMap<String,Object> params);

    /**
     * Both yuandian calls sit under the /sysator_yuandian prefix and wrap their payloads in
     * YuandianBaseResponse, not the NetResBean or ApiResponse used elsewhere.
     */
    @GET("/sysator_yuandian/api/index/case/count")
    Flowable<Response<YuandianBaseResponse<ArrayList<CurrentCaseNum>>>> getCurrentCaseNum();


    @GET("/sysator_yuandian/token")
    Flowable<Response<YuandianBaseResponse<YuanDianToken>>> getYuandianToken();


    /*
    反馈
    */
    @POST("/support_center/feedback")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> commitFeedback(@Body HashMap<String,Object> params);

    /**
     * Avatar update is a GET, so every argument in the map travels as a query parameter; the
     * result comes wrapped in ApiResponse.
     */
    @GET("/user/own/head_image")
    Flowable<Response<ApiResponse<UploadCallbackBean>>> updateAvatar(@QueryMap HashMap<String,Object> params);


    /**
     * Posts page-usage data from a free-form map, and the response body is typed only as
     * NoBodyEntity.
     */
    @POST("/statistics/function_data")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> uploadPageStatistics(@Body HashMap<String,Object> params);


}
