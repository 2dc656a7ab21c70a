package com.sysator.cicada.service;

import com.sysator.cicada.bean.LatelyCalendarEventVO;
import com.sysator.cicada.bean.ListAndMapResponse;
import com.sysator.cicada.bean.ModifyCompleteStatus;
import com.sysator.cicada.bean.SortHistory;
import com.sysator.cicada.bean.TaskPermission;
import com.sysator.cicada.bean.TodoBean;
import com.sysator.cicada.http.ApiResponse;
import com.sysator.cicada.todo.task.TodoFilterBean;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;

public interface TodoService {


    /*
获取排序历史
*/
    @GET("calendars/todos/sort_history")
    Flowable<Response<SortHistory>> getSortHistory();


    @GET("statistics/user/todo")
    Flowable<Response<TodoFilterBean>> getTodoFilter();


    /*
    계획 목록
    */
    @POST("calendars/todos")
    Flowable<Response<ListAndMapResponse<TodoBean, String, TaskPermission>>> getTodoList(@Body HashMap<String, Object> parameters);


    /*
    2.完成/撤销/删除 计划
    */
    @PUT("calendars/event/complete")
    Flowable<Response<ModifyCompleteStatus>> modifyCalendarStatus(@Body HashMap<String, Object> parameters);

    /*
计划日历视图显示
*/
    @GET("calendars/todoscalendarview")
    Flowable<Response<ArrayList<String>>> getMarks(@QueryMap HashMap<String, Object> parameters);


    /**
     * This is the only path here with a leading slash, so it resolves from the base URL's host
     * root, while the other paths append to the base URL's path.
     */
    @GET("/calendars/lately_calendar_event")
    Flowable<Response<ApiResponse<LatelyCalendarEventVO>>> getLatelyCalendarEvent();


}
