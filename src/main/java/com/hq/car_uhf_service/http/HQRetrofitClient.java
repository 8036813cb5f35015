/*
 * Builds one shared Retrofit client for the service's HTTP calls. getClient lazily creates the
 * single instance, and its constructor wires an OkHttp client with body-level logging into
 * Retrofit with RxJava2 and Gson support. The generated HQRetrofitService is then exposed through
 * getService. The createRequestBody helpers differ only in the media type they attach to a string
 * payload.
 */
package com.hq.car_uhf_service.http;

import com.elvishew.xlog.XLog;
import com.hq.car_uhf_service.utils.MD5Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HQRetrofitClient {

    private static String baseUrl ="";

    private final HQRetrofitService mService;
    private static HQRetrofitClient gkRetrofitClient;
    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each building a client.
     */
    public static HQRetrofitClient getClient() {
        if(gkRetrofitClient ==null) {
            synchronized (HQRetrofitClient.class) {
                if(gkRetrofitClient ==null) {
                    gkRetrofitClient =new HQRetrofitClient();
                }
            }
        }
        return gkRetrofitClient;
    }

    public static void setUrl( String url){
        baseUrl = url;
    }

    public HQRetrofitClient() {

        HttpLoggingInterceptor interceptor=new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                XLog.e(message);
            }
        });
        // Level.BODY logs headers and full bodies of every request and response through XLog. The
        // OkHttp client built next also has 10-second connect and read timeouts and retries on
        // connection failure.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // OKHttp3
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(interceptor)
                .build();

        //Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        // Relative paths in the service's annotations resolve against the fixed host returned by
        // getBaseUrl, while methods taking @Url use the address passed in.
        mService = retrofit.create(HQRetrofitService.class);
    }

    public HQRetrofitService getService() {
        return mService;
    }

    public String getBaseUrl() {
        return "https://ioc-web.example";
    }

    public RequestBody createRequestBody(String str){
        return RequestBody.create(MediaType.parse("application/json"), str);
    }

    public RequestBody createRequestBodyByRaw(String str){
        return RequestBody.create(MediaType.parse("text/plain"), str);
    }

    public RequestBody createRequestBodyByXml(String str){
        return RequestBody.create(MediaType.parse("text/xml;charset=UTF-8"), str);
    }

    public RequestBody createRequestBodyByProtobuf(String str){
        return RequestBody.create(MediaType.parse("application/x-protobuf;charset=UTF-8"), str);
    }



    /**
     * Delegates through createReqData to MD5Utils.getBaseDigest and returns its result unchanged.
     */
    public String getSign(String data){
        return createReqData(data);
    }
    
    private static String createReqData(String data) {
        return MD5Utils.getBaseDigest(data);
    }
    
    /**
     * Encodes with UTF-8, so spaces become + and reserved characters become %XX escapes; if
     * encoding throws, the exception is swallowed and null is returned.
     */
    private static String encodeUrl(String jsonData) {
        String newJson = null;
        try {
            newJson = URLEncoder.encode(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return newJson;
    }

    public interface UploadCallBack{
        void success(String fileLocalPath);
        void error(String message);
    }

}
