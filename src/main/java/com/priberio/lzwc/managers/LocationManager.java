/*
 * Wraps the Baidu location SDK's LocationClient in a lazily created singleton that asks for
 * high-accuracy fixes and hands each one on to LocationInfoUtil. Construction takes the context
 * from SDKManager, registers the callback and applies the options from buildLocationOption, and
 * startLocation begins the requests. Each usable fix is logged as a multi-line summary and stored
 * through LocationInfoUtil.updateLocation. Once a fix carries a non-empty address the client is
 * stopped, so the repeating 30-second updates run only until an address is found.
 * isLocationEnabled checks the platform's location providers, apart from the client.
 */
package com.priberio.lzwc.managers;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.lib.utils.log.LogUtil;
import com.priberio.lzwc.utils.LocationInfoUtil;

public class LocationManager {
    /**
     * Created by the first getInstance call and then reused for the life of the process.
     */
    private static LocationManager instance;
    private final String logTag = LocationManager.class.getSimpleName();
    private LocationClient locationClient;
    /**
     * This is the only listener registered on the client, so every fix goes through it.
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        /**
         * 定位请求回调函数
         * @param location 定位结果
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null result or a server-error type is dropped before it is logged or stored, so
            // LocationInfoUtil is not updated for it.
            if(location == null || location.getLocType() == BDLocation.TypeServerError){
                return;
            }
            // The text is built only for the log. 256 is the starting capacity, and the buffer
            // grows as needed.
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nlocType : ");// 定位类型
            sb.append(location.getLocType());
            sb.append("\nlocType description : ");// 定位类型说明
            sb.append(location.getLocTypeDescription());
            sb.append("\nlatitude : ");// 纬度
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");// 经度
            sb.append(location.getLongitude());
            sb.append("\nradius : ");// 半径
            sb.append(location.getRadius());
            sb.append("\nCountryCode : ");// 国家码
            sb.append(location.getCountryCode());
            sb.append("\nCountry : ");// 国家名称
            sb.append(location.getCountry());
            sb.append("\ncitycode : ");// 城市编码
            sb.append(location.getCityCode());
            sb.append("\ncity : ");// 城市
            sb.append(location.getCity());
            sb.append("\nDistrict : ");// 区
            sb.append(location.getDistrict());
            sb.append("\nStreet : ");// 街道
            sb.append(location.getStreet());
            sb.append("\naddr : ");// 地址信息
            sb.append(location.getAddrStr());
            sb.append("\nUserIndoorState: ");// 用户室内外判断结果
            sb.append(location.getUserIndoorState());
            sb.append("\nDirection(not all devices have value): ");
            sb.append(location.getDirection());// 方向
            sb.append("\nlocationdescribe: ");
            sb.append(location.getLocationDescribe());// 位置语义化信息
            sb.append("\nPoi: ");// POI信息
            // POI names are joined with a trailing ';', so two POIs A and B give "A;B;". A null or
            // empty list leaves the Poi line blank.
            if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
                for (int i = 0; i < location.getPoiList().size(); i++) {
                    Poi poi = (Poi) location.getPoiList().get(i);
                    sb.append(poi.getName() + ";");
                }
            }
            // The extra fields depend on the fix type. GPS adds speed, satellite count, altitude
            // and accuracy status. Network adds altitude only when present, plus carrier
            // information. The failure types add only a description.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());// 速度
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());// 卫星数目
                sb.append("\nheight : ");
                sb.append(location.getAltitude());// 海拔高度
                sb.append("\ngps status : ");
                sb.append(location.getGpsAccuracyStatus());// gps质量判断
                sb.append("\ndescribe : ");
                sb.append("gps定位成功");
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                if (location.hasAltitude()) {// 如果有海拔高度
                    sb.append("\nheight : ");
                    sb.append(location.getAltitude());
                }
                sb.append("\noperationers : ");// 运营商信息
                sb.append(location.getOperators());
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                sb.append("\ndescribe : ");
                sb.append("离线定位成功，离线定位结果也是有效的");
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                sb.append("\ndescribe : ");
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                sb.append("\ndescribe : ");
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                sb.append("\ndescribe : ");
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
            LogUtil.i(logTag, sb.toString());
            // Every fix that passed the early check is stored, including the failure types other
            // than server error, because only server error is filtered above.
            LocationInfoUtil.updateLocation(location);
            // 已获得地址后停止定位
            if(location.getAddress() != null && !TextUtils.isEmpty(location.getAddress().address)){
                // Stopping needs a non-empty address string, so fixes without one keep the
                // 30-second cycle running. After the stop, new fixes come only after another
                // startLocation or restartLocation.
                stopLocation();
            }
        }
    };

    /**
     * Builds the manager, and with it the configured LocationClient, on the first call only.
     */
    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    private LocationManager() {
        initLocationClient();
    }

    private void initLocationClient() {
        // SDKManager must already hold a context, because the client is built from it.
        Context context = SDKManager.getInstance().getContext();
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = buildLocationOption();
        // The options are applied once, here. Calling buildLocationOption later returns a new
        // object that the client does not see.
        locationClient.setLocOption(option);
    }

    public LocationClientOption buildLocationOption() {
        LocationClientOption option = new LocationClientOption();

        //设置定位模式：高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //设置返回经纬度坐标类型：百度经纬度坐标
        option.setCoorType("bd09ll");

        // 30 * 1000 = 30000 ms, so while the client runs it requests a fix every 30 seconds until
        // the callback stops it.
        int span = 30 * 1000;
        //设置发起定位请求的间隔，单位ms
        option.setScanSpan(span);

        //需要地址信息
        option.setIsNeedAddress(true);

        //需要位置语义化结果，可以在BDLocation.getLocationDescribe中得到
        option.setIsNeedLocationDescribe(true);

        option.setNeedDeviceDirect(false);

        option.setLocationNotify(false);

        //设置是否在stop的时候杀死定位进程
        option.setIgnoreKillProcess(true);

        option.setIsNeedLocationDescribe(true);

        //需要POI结果，可以在BDLocation.getPoiList中得到
        option.setIsNeedLocationPoiList(true);

        option.SetIgnoreCacheException(false);

        //开启Gps定位
        option.setOpenGps(true);

        //不需要海拔信息
        option.setIsNeedAltitude(false);
        return option;
    }

    /**
     * Asks the platform LocationManager, not the SDK client, and returns true if either the GPS or
     * the network provider is enabled. For example, GPS off with network on gives true, and both
     * off gives false.
     */
    public boolean isLocationEnabled() {
        Context context = SDKManager.getInstance().getContext();
        android.location.LocationManager locationManager
                = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        return gpsEnabled || locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Delegates straight to the client; start and stop below do the same.
     */
    public void restartLocation() {
        locationClient.restart();
    }

    public void startLocation() {
        locationClient.start();
    }

    public void stopLocation() {
        locationClient.stop();
    }
}
