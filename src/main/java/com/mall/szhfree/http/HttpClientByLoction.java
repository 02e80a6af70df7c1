/*
 * Attaches a location to a request before sending it. The plain send first asks the location
 * helper for a fix, and the request goes out only from onReceiveLocation2, after lng, lat and addr
 * have been put into the parameters. A location failure is reported to both callbacks instead of
 * sending. Two flags, set by the boolean send variants, choose between device and current-city
 * coordinates and decide whether the street address is included.
 */
package com.mall.szhfree.http;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.bean.City;
import com.mall.szhfree.util.BaiduUtility;

import java.lang.reflect.Method;

/**
 * 带地理位置的引擎
 *
 * @param <M>
 */
public class HttpClientByLoction<M> extends HttpClent<M> implements BaiduUtility.LocationListener{

    private BaiduUtility baiduUtility=null;
    public static final int STATE_HTTP=1;

    /**
     * When true, coordinates come from the device fix; when false, from the current city.
     */
    private boolean isUpdataLocation = true;

    private  boolean isWithAddress = true;

    public HttpClientByLoction(Context context) {
        super(context);
    }

    public HttpClientByLoction(Context context, HttpCallBack<M> callBack,
                               Class<?> genericClass, String methodname) {
        super(context, callBack, genericClass, methodname);
    }

    @Override
    public void sendPostRequest() {
        // Sends nothing itself; this client is the listener, and onReceiveLocation2 does the send.
        baiduUtility = BaiduUtility.getInstance(mContext);
        baiduUtility.requestLocation(this);
    }

    public void sendPostRequestByParent(){
        super.sendPostRequest();
    }

    /**
     * The fix goes to lis instead of this client, so no request is sent unless lis triggers one,
     * e.g. through sendPostRequestByParent.
     */
    public void sendPostRequest(BaiduUtility.LocationListener lis) {
        baiduUtility = BaiduUtility.getInstance(mContext);
        baiduUtility.requestLocation(lis);
    }

    public void sendPostRequest(boolean isUpdataLocation){
        this.isUpdataLocation = isUpdataLocation;
        if(this.isUpdataLocation){
            sendPostRequest();
        } else {
            // false skips the location lookup and sends with the parameters as they are.
            super.sendPostRequest();
        }
    }

    public void sendPostRequestWithAddress(boolean iswithaddress){
        this.isWithAddress = iswithaddress;
        sendPostRequest();
    }

    @Override
    public void onReceiveLocation(double Latitude, double Longitude) {

    }

    @Override
    public void onError(int code) {
        // Each callback gets onFinish and then onFailure.
        if (callBack != null) {
            callBack.onFinish();
            callBack.onFailure(null, "定位失败");
        }
        HttpCallBack<M> callback = getCusCallback();
        if (callback != null) {
            callback.onFinish();
            callback.onFailure(null, "定位失败");
        }

    }

    public void onReceiveLocation2(double Latitude, double Longitude,String city,BDLocation location){
        // Keeps the latest fix globally before any parameter is built.
        AppContext.staticloc = location;
        if(isUpdataLocation){
            addParam("lng",String.valueOf(Longitude));
            addParam("lat", String.valueOf(Latitude));
            try{
                // addr is the street followed by the street number, each part skipped when empty;
                // e.g. street X and number 12 give X12.
                addParam("addr", (TextUtils.isEmpty(location.getStreet())?"":location.getStreet())+(TextUtils.isEmpty(location.getStreetNumber())?"":location.getStreetNumber()));
            }catch (Exception e){e.printStackTrace();}
        } else {
            try {
                // A null current city throws on the field read and falls back to empty lng and
                // lat.
                City currentCity =  AppContext.mCurrCity;
                addParam("lng",currentCity.lon+"");
                addParam("lat", currentCity.lat + "");

            } catch (Exception e) {
                e.printStackTrace();
                addParam("lng","");
                addParam("lat","");
            }
        }

        // When true, this rewrites lng and lat with the device fix, replacing any city values set
        // above.
        if(isWithAddress){
            addParam("lng",String.valueOf(Longitude));
            addParam("lat", String.valueOf(Latitude));
            try{
                addParam("addr", (TextUtils.isEmpty(location.getStreet())?"":location.getStreet())+(TextUtils.isEmpty(location.getStreetNumber())?"":location.getStreetNumber()));
            }catch (Exception e){e.printStackTrace();}
        } else {
            addParam("addr","");
        }

        if(callBack instanceof HttpCallBackWithLocation){
            try {
                // Tells the main callback, through onStateChage, that the HTTP stage is starting
                // (STATE_HTTP, 1); the custom callback is not told.
                Method onStatueChageMethed = HttpCallBackWithLocation.class
                        .getMethod("onStateChage", int.class);
                onStatueChageMethed.invoke(callBack, STATE_HTTP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sends through the parent, bypassing this class's override so the location is not
        // requested again.
        super.sendPostRequest();
    }

}
