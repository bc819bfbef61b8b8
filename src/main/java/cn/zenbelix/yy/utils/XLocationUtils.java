/*
 * Starts a location client that reports a position every 30 seconds and keeps the latest latitude
 * and longitude in fields the caller can poll. The constructor initializes the map SDK, registers
 * the inner listener, applies the options and only then starts the client, so the first request
 * already uses them. Both getters return null until the first non-null location arrives, and each
 * later report overwrites the pair.
 */
package cn.zenbelix.yy.utils;

import android.app.Activity;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;

public class XLocationUtils {
    private Double lantitude = null;

    private Double longtitude = null;

    public LocationClient mLocationClient = null;

    public Double getlantitude() {
        return lantitude;
    }

    public Double getlongtitude() {
        return longtitude;
    }

    public MyLocationListener myListener;

    public XLocationUtils(Activity context) {
        MyLogger.XLog("初始化定位");
        SDKInitializer.initialize(context.getApplicationContext());
        mLocationClient = new LocationClient(context);
        myListener = new MyLocationListener();
        mLocationClient.registerLocationListener(myListener);
        InitLocation();
        mLocationClient.start();
    }

    private void InitLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("gcj02");//可选，默认gcj02，设置返回的定位结果坐标系
        // Span in milliseconds: 30000 means a new location request every 30 seconds.
        int span=30000;
        option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setAddrType("all");//默认无地址信息，表示地址信息，定位结果包含地址信息，gps定位结果不包含地址信息
        mLocationClient.setLocOption(option);
    }

    /**
     * Non-static so it can write the outer instance's coordinate fields; a callback with a null
     * location leaves the last values in place.
     */
    public class MyLocationListener implements BDLocationListener {


        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            Log.i("FFF","注册监听  "+location);
            if (location != null){
                MyLogger.XLog("放XX的血  "+location.getLatitude());
                lantitude = location.getLatitude();
                longtitude = location.getLongitude();
            }

        }

        @Override
        public void onReceivePoi(BDLocation location) {

        }
    }

}
