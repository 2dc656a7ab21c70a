/*
 * Declares the Retrofit endpoints for calendar books and calendar events. Each returns an RxJava
 * Flowable of the full Retrofit Response, so callers can check the HTTP status as well as the
 * body. Reads and deletes pass the event id as a query parameter under apiweb paths. Single-field
 * edits are PUTs under calendars/event that take a loosely typed HashMap body. Calls without a
 * typed reply declare NobodyConverterFactory.NoBodyEntity as their body type.
 */
package com.sysator.cicada.calender;

import com.sysator.cicada.bean.CalendarBelong;
import com.sysator.cicada.bean.CalendarCaseBean;
import com.sysator.cicada.bean.CalendarCreateBean;
import com.sysator.cicada.bean.ModifyAddress;
import com.sysator.cicada.bean.ModifyCalendarTitle;
import com.sysator.cicada.bean.ModifyCompleteStatus;
import com.sysator.cicada.bean.ModifyEndTime;
import com.sysator.cicada.bean.ModifyIsShowEndTime;
import com.sysator.cicada.bean.ModifyStartTime;
import com.sysator.cicada.bean.UserCalendar;
import com.sysator.cicada.http.NobodyConverterFactory;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface CalendarService {
    /**
     * Paths are relative to the Retrofit base URL, so these apiweb paths and the calendars/event
     * paths below must both resolve against that one base.
     */
    @GET("apiweb/calendars/private_calendar_book")
    Flowable<Response<List<UserCalendar>>> getUserCalendars();

    @DELETE("apiweb/calendars/calendarevent")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> deleteCalendar(@Query("id") String id);

    @GET("apiweb/calendars/calendareventdetail")
    Flowable<Response<CalendarCaseBean>> getCalendarDetails(@Query("id") String id);

    /**
     * The interface fixes none of the map's keys; each becomes a JSON field as written by the
     * converter, so callers must use the names the server expects.
     */
    @POST("calendars/event/share")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> shareCalendar(@Body HashMap<String, Object> param);

    @PUT("calendars/event/complete")
    Flowable<Response<ModifyCompleteStatus>> modifyCalendarStatus(@Body HashMap<String, Object> param);

    @PUT("calendars/event/reminder")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> modifyCalendarRemindTime(@Body HashMap<String, Object> param);

    @PUT("calendars/event/note")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> modifyCalendarNotes(@Body HashMap<String, Object> param);

    @PUT("calendars/event/address")
    Flowable<Response<ModifyAddress>> modifyCalendarAddress(@Body HashMap<String, Object> param);

    /**
     * Replies with the same ModifyCompleteStatus bean as the complete call, so both results can be
     * handled by one reader.
     */
    @PUT("calendars/event/fullday")
    Flowable<Response<ModifyCompleteStatus>> modifyCalendarCase2AllDay(@Body HashMap<String, Object> param);

    @PUT("calendars/event/title")
    Flowable<Response<ModifyCalendarTitle>> modifyCalendarTitle(@Body HashMap<String, Object> param);

    @PUT("calendars/event/starttime")
    Flowable<Response<ModifyStartTime>> modifyCalendarStartTime(@Body HashMap<String, Object> param);

    @PUT("calendars/event/endtime")
    Flowable<Response<ModifyEndTime>> modifyCalendarEndTime(@Body HashMap<String, Object> param);

    @PUT("calendars/event/isendtime")
    Flowable<Response<ModifyIsShowEndTime>> updateIsShowEndTime(@Body HashMap<String, Object> param);

    @PUT("calendars/event/book")
    Flowable<Response<CalendarBelong>> changeCalendarBelong(@Body HashMap<String, Object> param);

    @POST("calendars/event/phonenotice")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> changeTelephoneNotify(@Body HashMap<String, Object> param);

    /**
     * The only call here with a typed request body; every other write takes a HashMap.
     */
    @POST("calendars/event/create")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> addNewCalendarCase(@Body CalendarCreateBean body);
}
