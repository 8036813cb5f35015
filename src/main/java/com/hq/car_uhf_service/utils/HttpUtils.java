/*
 * Holds network and file helpers for the service. The download helpers stream bytes into a file
 * and report whole-number percent progress through DownloadListener. The upload helpers build a
 * parameter map, sort it into a key=value&... string with getMapToString, and pass that string to
 * MD5Utils.md5 to get a sign. The same accessKey and timestamp are then placed in the JSON body
 * sent through HQRetrofitClient. RxJava runs each request on the io scheduler and delivers its
 * result on the Android main thread, so any Callback runs on the UI thread.
 */
package com.hq.car_uhf_service.utils;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hq.car_uhf_service.MyAPP;
import com.hq.car_uhf_service.bean.BindResultBean;
import com.hq.car_uhf_service.bean.CarAccessBO;
import com.hq.car_uhf_service.bean.CarAccessParam;
import com.hq.car_uhf_service.bean.CarResult;
import com.hq.car_uhf_service.bean.RfidConfigVO;
import com.hq.car_uhf_service.bean.RfidheartBeatParam;
import com.hq.car_uhf_service.http.HQRetrofitClient;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class HttpUtils {

    /**
     * Both paths are read once when the class loads and hold the same external storage root.
     */
    public static String osPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath();


    // 定义自定义回调接口
    public interface DownloadListener {
        /**
         * progress is a whole percent from 0 to 100, and fileSizeStr is the total size as
         * formatted by PackageUtils.getFormatSize.
         */
        void progress(int progress, String fileSizeStr);
        void success(String downloadPath);

        void failure(String error);

    }

    /**
     * 下载安装包
     * @param downloadUrl
     */
    public static void download(String downloadUrl, String downloadPath,String fileName,DownloadListener downloadListener) throws IOException {
        // All network and file I/O runs on the calling thread, so on Android this has to be called
        // off the main thread. Errors reach the listener, except a failure while closing the
        // streams, which is thrown to the caller.
        FileOutputStream fos = null;
        InputStream inputStream = null;
        try {
            long downLoadLength = 0;
            int progress = 0;
            File dir = new File(downloadPath);
            //  new 的那个目录，如果没有 那么会创建
            if(!dir.exists()) dir.mkdirs();
            File file = new File(downloadPath , fileName);
            Logger.e("下载路径="+file.getAbsolutePath());
            // An existing file is deleted, and the FileOutputStream below creates it again, so
            // every download starts from an empty file.
            if(file.exists()){
                file.delete();
            }else {
                file.createNewFile();
            }

            fos = new FileOutputStream(file);
            // 获得有关下载内容的连接
            HttpURLConnection httpUrl = (HttpURLConnection) new URL(downloadUrl).openConnection();
            // A connect or read that takes longer than 15 s throws, and the catch block below
            // reports it through failure.
            httpUrl.setConnectTimeout(15000);
            httpUrl.setReadTimeout(15000);
            // 建立与下载资源的连接
            httpUrl.connect();

            // 获得下载内容的大小，未知时为-1
            long fileLength = httpUrl.getContentLength();

            String fileSizeStr = PackageUtils.getFormatSize(fileLength);
            // 连接指定下载资源
            inputStream = httpUrl.getInputStream();
            byte[] buffer = new byte[1024*4];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                downLoadLength += len;
                // The multiply happens before the divide in long arithmetic, so precision is kept.
                // Example: fileLength 2,000,000 and 1,000,000 bytes read gives
                // 100*1,000,000/2,000,000 = 50. When the length is unknown (-1), progress stays 0.
                progress = fileLength > 0 ? (int) (100 * downLoadLength / fileLength) : 0;
                downloadListener.progress(progress,fileSizeStr);
                // success fires inside the loop on the chunk that brings the count to the full
                // length.
                if(progress==100){
                    downloadListener.success(file.getAbsolutePath());
                }
            }
            // With an unknown size, reaching end of stream counts as done. With a known size,
            // ending below 100 means the stream stopped early and is reported as a failure.
            if (fileLength < 0) {
                // 大小未知时读完即下载完成
                downloadListener.success(file.getAbsolutePath());
            } else if (progress != 100) {
                downloadListener.failure("下载失败");
            }
        } catch (Exception e) {
            // Any exception from opening, connecting or reading goes to failure with its text. The
            // finally block still closes both streams.
            e.printStackTrace();
            downloadListener.failure(e.toString());
        } finally {
            if (fos != null) fos.close();
            if (inputStream != null) inputStream.close();
        }
    }

    /**
     * 将responseBody返回的二进制数据写入文件
     * @param responseBody
     * @param filePath
     * @param fileName
     */
    private static void writeFile(ResponseBody responseBody, String filePath, String fileName, DownloadListener downloadListener) {
        // Does the same job as download but reads from an OkHttp ResponseBody. It writes through a
        // RandomAccessFile and never throws to the caller.
        InputStream is = null;
        byte[] buf = new byte[1024*4];
        int len = 0;
        RandomAccessFile file = null;
        is = new BufferedInputStream(responseBody.byteStream());
        long contentLength = responseBody.contentLength();
        long currentLength = 0;
        // A body whose declared length is zero is reported as a failure before any directory or
        // file is touched.
        if (contentLength == 0) {
            downloadListener.failure("下载失败");
            return;
        }
        String fileSizeStr = PackageUtils.getFormatSize(contentLength);
        int i=0;
        try {
            File fileDir = new File(filePath);
            //  new 的那个目录，如果没有 那么会创建
            if(!fileDir.exists()) fileDir.mkdirs();
            File downloadFile = new File(filePath , fileName);
            Logger.e("下载路径="+downloadFile.getAbsolutePath());
            if(downloadFile.exists()){
                downloadFile.delete();
            }else {
                downloadFile.createNewFile();
            }
            // The file was just deleted or created, so its length is 0. The seek and currentLength
            // therefore start at 0, and totalLength equals contentLength.
            file = new RandomAccessFile(downloadFile, "rw");
            //定位到文件末尾
            file.seek(file.length());
            currentLength = file.length();
            long totalLength = currentLength + contentLength;
            while ((len = is.read(buf)) != -1) {
                //将本帧数据储存到RandomAccessFile对象file
                file.write(buf, 0, len);
                currentLength += len;
                // Example: contentLength 8192 and a first read of 4096 bytes gives 100*4096/8192 =
                // 50, and the second read gives 100.
                i = (int) (100 * currentLength / totalLength);
                downloadListener.progress(i,fileSizeStr);
                if(i==100){
                    downloadListener.success(downloadFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("下载失败"+e.getMessage());
            downloadListener.failure("下载失败"+e.getMessage());
        } finally {
            // Each stream is closed in its own try block, so a failure closing the file does not
            // stop the input stream from being closed.
            if (file!=null)
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /***
     * 上传设备串码及位置信息
     */
    public static void uploadDevices(double lng,double lat ,String province,String city,String district,String address) {

        //上传信息
        Map<String, Object> params = new HashMap();
        // The same device id is sent as both machineGeenk and motherboardNum, and the imei, meid
        // and mac fields are sent as empty strings.
        params.put("machineGeenk", DeviceUtils.getDeviceid());
        params.put("motherboardNum", DeviceUtils.getDeviceid());
        params.put("type", Build.MODEL);
        params.put("imei1", "");
        params.put("imei2", "");
        params.put("meid", "");
        params.put("mac", "");

        params.put("longitude", lng);
        params.put("latitude", lat);
        params.put("province", province);
        params.put("city", city);
        params.put("area", district);
        params.put("address", address);
        // These lists each hold one element: this single position and its time from
        // getTimeLongWithSpe.
        List longitudeArr = new ArrayList();
        List latitudeArr = new ArrayList();
        List acvTime = new ArrayList();
        longitudeArr.add(lng);
        latitudeArr.add(lat);
        acvTime.add(getTimeLongWithSpe());
        params.put("longitudeArr", longitudeArr);
        params.put("latitudeArr", latitudeArr);
        params.put("acvTime", acvTime);
        params.put("osVersion", Build.DISPLAY);

        //接口凭证
        Map<String, Object> dataInterface = new HashMap<>();
        dataInterface.put("api", "MACHINE_CHECK");
        dataInterface.put("data", params);
        String dataJson = new Gson().toJson( dataInterface);
        Log.e("aaaaa", "uploadDevices: "+ dataJson);
        // The digest is taken over the exact JSON string sent as dataInterface, so both values
        // must come from this one serialization.
        String token = MD5Utils.getDeviceBaseDigest(dataJson);
        HashMap<String, String> map = new HashMap<>();
        map.put("dataInterface", dataJson);
        map.put("dataDigest", token);
        Observable<BindResultBean> observable = HQRetrofitClient.getClient().getService().bindDevices("https://service.example/device/api",map);
        // The response and any error are ignored, so the caller learns nothing about the outcome.
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<BindResultBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BindResultBean bindResultBean) {


            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * The same key goes into the signed string and into the request body of both uploadCarNo and
     * getDeviceConfig.
     */
    private static  String accessKey = "YOUR_ACCESS_KEY";

    /**
     * synchronized only serialises building the request. The network call runs after subscribe
     * returns, and callback runs later on the main thread.
     */
    public static synchronized void uploadCarNo(String carNo,String accessWay,Callback<RfidConfigVO> callback){

        long time = System.currentTimeMillis();
        //车辆轨迹信息
        CarAccessBO carAccessBO = new CarAccessBO();
        carAccessBO.setTruckNumber(carNo);//车牌号
        carAccessBO.setScanDate(DateUtils.getDateTime(new Date()));
        carAccessBO.setSn(DeviceUtils.getDeviceid());
        // Byte.valueOf throws NumberFormatException when accessWay is not a decimal number from
        // -128 to 127. That exception reaches the caller before any request is made.
        carAccessBO.setAccessWay(Byte.valueOf(accessWay));//设备进出口标识
        carAccessBO.setVerName("1.0.1");
        carAccessBO.setVersionNum(PackageUtils.getPackageVersionName(MyAPP.instance,MyAPP.instance.getPackageName()));
        List<CarAccessBO> carLocus = new ArrayList<CarAccessBO>();
        carLocus.add(carAccessBO);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String carLocusJson = gson.toJson(carLocus);
        Map<String,String> map = new HashMap<>();
        map.put("accessKey",accessKey);
        map.put("carAccessList",carLocusJson);
        map.put("timeStamp",time+"");
        // The keys sort to the order accessKey, carAccessList, timeStamp, giving
        // "accessKey=K&carAccessList=[...]&timeStamp=T".
        String mapToString = getMapToString(map);

        String sign = MD5Utils.md5(mapToString);

        CarAccessParam carAccessParam = new CarAccessParam();
        carAccessParam.setAccessKey(accessKey);
        carAccessParam.setCarAccessList(carLocus);
        // The timestamp must be the same time value that was signed above, or the sign would not
        // match the body.
        carAccessParam.setTimeStamp(time);
        carAccessParam.setSign(sign);


        String paramJson = new GsonBuilder().disableHtmlEscaping().create().toJson(carAccessParam);

        RequestBody requestBody = HQRetrofitClient.getClient().createRequestBody(paramJson);

        Observable<CarResult> observable = HQRetrofitClient.getClient().getService().uploadCar(requestBody);
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CarResult>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CarResult carResult) {
                XLog.e("数据上传结果: " + carResult);
                // A status of true passes the result to success, and false passes the server
                // message to fail. A network or parse error goes to fail through onError with
                // e.getMessage(), which can be null.
                if (carResult.isStatus()) {
                    callback.success(carResult.getResult());
                }else {
                    callback.fail(carResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                XLog.e("onError: " + e.getMessage());
                callback.fail(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Builds a signed heartbeat from accessKey, sn and timeStamp, which sort in that order. The
     * reply and any error are only logged.
     */
    public static void getDeviceConfig(){
        long time = System.currentTimeMillis();
        Map<String,String> map = new HashMap<>();
        map.put("accessKey",accessKey);
        map.put("timeStamp",time+"");
        map.put("sn", DeviceUtils.getDeviceid());
        String mapToString = getMapToString(map);

        String sign = MD5Utils.md5(mapToString);

        RfidheartBeatParam rfidheartBeatParam =new RfidheartBeatParam();
        rfidheartBeatParam.setAccessKey(accessKey);
        rfidheartBeatParam.setTimeStamp(time);
        rfidheartBeatParam.setSn(DeviceUtils.getDeviceid());
        rfidheartBeatParam.setSign(sign);

        String paramJson = new GsonBuilder().disableHtmlEscaping().create().toJson(rfidheartBeatParam);

        RequestBody requestBody = HQRetrofitClient.getClient().createRequestBody(paramJson);

        Observable<CarResult> observable = HQRetrofitClient.getClient().getService().getDeviceConfig(requestBody);
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CarResult>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CarResult carResult) {
                XLog.e("心跳包上传结果: " + carResult);

            }

            @Override
            public void onError(Throwable e) {
                XLog.e("心跳包上传结果onError: " + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public interface Callback<T> {
        void success(T data);

        void fail(String message);
    }

    //把Map拆分为多个网址参数键值对。
    private static String getMapToString(Map<String,String> map){
        Set<String> keySet = map.keySet();
        // 将set集合转换为数组
        String[] keyArray = keySet.toArray(new String[keySet.size()]);
        // 给数组排序(升序)
        Arrays.sort(keyArray);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keyArray.length; i++) {
            sb.append(keyArray[i]).append("=").append((map.get(keyArray[i])));
            if (i != keyArray.length - 1) {
                sb.append("&");
            }

        }

        return sb.toString();
    }


    public static String getTimeLongWithSpe() {
        long time = System.currentTimeMillis();
        // A new SimpleDateFormat is made on each call, because that class keeps mutable state and
        // is not meant to be shared across threads. The result uses the device's local time zone.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        return f.format(date);
    }


}
