/*
 * Retrofit declarations for the ad server endpoints, resolved against ApiManager.BASE_URL, plus a
 * streaming download resolved against a per-item base. Query parameters go on GETs and form fields
 * on POSTs, and the form encoding is the body type CommonInterceptor knows how to extend with
 * shared fields.
 */
package com.zenrovik.ads.internal.core;

import com.zenrovik.ads.internal.model.Campaign;
import com.zenrovik.ads.internal.model.EcpmData;
import com.zenrovik.ads.internal.model.ServerModel;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

interface ApiService {

    /**
     * The campaign list arrives as ServerModel, wrapping Data, wrapping a List of Campaign.
     */
    @GET("reward_video/list")
    Call<ServerModel<ServerModel.Data<List<Campaign>>>> getRewardedVideoList(@Query("status") int status, @Query("country") String country, @Query("device_info") String device_info, @Query("imei") String imei);

    @GET("reward_video/ecpm/list")
    Call<ServerModel<EcpmData>> getEcpmList(@Query("country") String country);

    @FormUrlEncoded
    @POST("reward_video/report/impression")
    Call<Void> reportImpression(@Field("country") String country, @Field("sub_task_id") String sub_task_id, @Field("ua") String ua);

    @FormUrlEncoded
    @POST("reward_video/dislike")
    Call<Void> reportDislike(@Field("country") String country, @Field("installed") String installed, @Field("impression_to_max") String impression_to_max);

    @FormUrlEncoded
    @POST("reward_video/collect")
    Call<Void> reportAge(@Field("valid_age") String valid_age);

    @FormUrlEncoded
    @POST("log")
    Call<Void> log(@Field("country") String country, @Field("event") String event, @Field("msg1") String msg1, @Field("msg2") String msg2);

    @Streaming
    @GET("{name}")
    Call<ResponseBody> download(@Path("name") String name);

}
