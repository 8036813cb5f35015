/*
 * Declares the HTTP endpoints the service calls through Retrofit. They cover streamed file
 * downloads, form-encoded posts to caller-supplied URLs carrying either dataInterface and
 * dataDigest fields or an arbitrary field map, and JSON body posts for RFID vehicle uploads and
 * the heartbeat. Every method except download returns an RxJava2 Observable, which sends its
 * request only when subscribed.
 */
package com.hq.car_uhf_service.http;

import com.hq.car_uhf_service.bean.BindResultBean;
import com.hq.car_uhf_service.bean.CarResult;
import com.hq.car_uhf_service.bean.RequestBean;
import com.hq.car_uhf_service.bean.ResultOtaUpdateInfoBean;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface HQRetrofitService {

    @GET
    @Streaming
    Call<ResponseBody> download(@Url String fileUrl);

    @GET
    @Streaming
    Observable<ResponseBody> downloadObservable(@Url String fileUrl);

    /**
     * 获取签名
     */
    @FormUrlEncoded
    @POST
    Observable<Object> getAuthKey(@Url String url, @Field("dataInterface") String dataInterface,
                                   @Field("dataDigest") String dataDigest);
    /**
     * 上传车辆信息
     */
    @POST("carAccess/rfid")
    Observable<CarResult> uploadCar(@Body RequestBody jsonBean);


    /**
     * Posts the JSON body to the heartbeat path and maps the reply into CarResult, the same type
     * uploadCar returns.
     */
    @POST("carAccess/heartbeat")
    Observable<CarResult> getDeviceConfig(@Body RequestBody jsonBean);
    /**
     * 绑定设备
     */
    @FormUrlEncoded
    @POST
    Observable<BindResultBean> bindDevices(@Url String url, @FieldMap HashMap<String, String> formData);

    /**
     * 查询设备更新信息
     */
    @FormUrlEncoded
    @POST
    Observable<RequestBean<List<ResultOtaUpdateInfoBean>>> queryUpdateInfo(@Url String url, @Field("dataInterface") String dataInterface,
                                                                            @Field("dataDigest") String dataDigest);
}
