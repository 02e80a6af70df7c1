/*
 * Application subclass that sets up shared app state when the process starts. onCreate loads the
 * city/site list from the preference cache, or asks the server for it when there is none, and
 * picks the current city by the city code stored in preferences. It then starts platform messaging
 * and the connectivity receiver, configures the image loader, loads the saved user and opens the
 * friends database. A login listener fires the per-user requests (zones, friends, followed
 * businesses, offline messages) and opens the chat socket off the calling thread. State shared
 * with other classes lives in the static instance, user, mCurrCity and staticloc fields; location
 * and GSM signal readings are passed on to registered listeners.
 */
package com.mall.szhfree;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.cache.Md5FileNameGenerator;
import com.leju.library.imageloader.core.ImageLoaderConfiguration;
import com.leju.library.imageloader.core.QueueProcessingType;
import com.mall.szhfree.bean.City;
import com.mall.szhfree.bean.User;
import com.mall.szhfree.receiver.ConnectionChangeReciver;
import com.mall.szhfree.receiver.MessageManager;
import com.mall.szhfree.refactor.db.TYHDBUtilsHandler;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.OffLineMessageEntity;
import com.mall.szhfree.refactor.entity.SZHAppIndexSiteDataEntity;
import com.mall.szhfree.refactor.entity.SZHSiteListEntity;
import com.mall.szhfree.refactor.entity.TYHAllZoneCityEntity;
import com.mall.szhfree.refactor.entity.TYHFocusBusinessEntity;
import com.mall.szhfree.refactor.entity.TYHHomeIndexEntity;
import com.mall.szhfree.refactor.entity.TYHIMChatEntity;
import com.mall.szhfree.refactor.entity.TYHMessageListEntity;
import com.mall.szhfree.refactor.entity.TYHMyFriendsEntity;
import com.mall.szhfree.refactor.entity.TYHNewFriendsEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.manager.ACache;
import com.mall.szhfree.refactor.manager.HTSharedPreferenceManager;
import com.mall.szhfree.refactor.util.HTBaiduUtility;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.socket.TYHIMChatSocketManager;
import com.mall.szhfree.util.LoginStateManager;
import com.mall.szhfree.util.TYHIMChatMessageReadStatus;
import com.mall.szhfree.util.TYHIMChatMessageType;
import com.mall.szhfree.util.TYHIMChatMessageType2;
import com.mall.szhfree.util.UserDataManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reached through getInstance, which returns the object stored by onCreate, so any static helper
 * that calls getInstance needs onCreate to have run first.
 */
public class AppContext extends Application {

	/**
	 * Created on the first registerDetectiveLocation call and null until then; every location
	 * result from startLocateListener is handed to each entry.
	 */
	private ArrayList<DetectiveLocationChangedListener> mDlcls;
	private BMapManager mBMapManager;
	private LocationClient mLocationClient;
	/**
	 * Holds the last non-null location from startLocateListener, or whatever setmCLocation last
	 * stored.
	 */
	private BDLocation mCLocation;
	private TelephonyManager tele_service;
	private onTelephonySignalChangedListener tscLis;
	public static boolean isDeBug = false;
	
	/**
	 * Written only by setmCLocation; the startLocateListener callback updates mCLocation but
	 * leaves this field unchanged.
	 */
	public static BDLocation staticloc;

	/**
	 * Loaded from UserDataManager in onCreate and replaced by each onLogin; checkIsLogin treats
	 * null as logged out.
	 */
	public  static User user;
	public ArrayList<TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity> quanlist;
	public SZHSiteListEntity mSiteListEntity;
	public TYHAllZoneCityEntity mAllZoneCityEntity;

	public SZHAppIndexSiteDataEntity siteDataEntity;

	/**
	 * Written by setCurrentSelectCity, setLocalCity and the city-code matching in onCreate and
	 * requestCitySiteList, so it can change without mCurrentSelectCity changing.
	 */
	public static City mCurrCity;
	public ACache mCache;


	/**
	 * Set only by setCurrentSelectCity, so it can differ from the static mCurrCity after a startup
	 * or site-list match.
	 */
	private City mCurrentSelectCity;
	private City mLocatCity;

	/**
	 * Both fields are set even when city is null. The code is saved to preferences only when name
	 * and code are both non-empty; otherwise the previously stored code stays.
	 */
	public void setCurrentSelectCity(City city){
		mCurrCity = city;
		mCurrentSelectCity = city;
		if (mCurrentSelectCity != null
				&&!TextUtils.isEmpty(mCurrentSelectCity.name)
				&&!TextUtils.isEmpty(mCurrentSelectCity.code)){
			setLocalCity(getApplicationContext(),mCurrentSelectCity);
		}
	}

	public City getCurrentSelectCity(){
		return mCurrentSelectCity;
	}

	public City getLocatCity() {
		return mLocatCity;
	}

	public void setLocatCity(City mLocatCity) {
		this.mLocatCity = mLocatCity;
	}

	/**
	 * Returns null until onCreate has assigned instance.
	 */
	public static AppContext getInstance(){
		return instance;
	}


	private static AppContext instance;

	/**
	 * Linear scan over the converted city list. Returns null when the list is missing or empty, or
	 * when no city has the given code.
	 */
	public City getCityByCode(String code){
		if (mSiteListEntity != null && mSiteListEntity.data.site != null && !mSiteListEntity.data.site.isEmpty()) {
			for (City city : mSiteListEntity.getmCityList()) {
				if (city.code.equals(code)) {
					return city;
				}
			}
		}
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so ACache.get and any later getInstance caller in this method see the
		// live instance.
		instance = this;
		mCache = ACache.get(instance);
		// A cached list means no network request at startup; the cache is refreshed only by
		// requestCitySiteList.
		mSiteListEntity = HTSharedPreferenceManager.getSharedPreferenceManagerInstance(this.getApplicationContext()).getCityListCache();
		if(mSiteListEntity!=null){
			final String cityCode=getCityCode(this);
			// The loop has no break, so when several cities share the stored code, the last one
			// wins.
			for (City city : mSiteListEntity.getmCityList()) {
				if(city.code.equals(cityCode)){
					mCurrCity = city;
				}
			}
		}else{
			// Asynchronous, so on this path mCurrCity is still null at the check below, and the
			// site-data request is not made at startup.
			requestCitySiteList();
		}
		if(mCurrCity != null) {
			requestBusinessSiteCategoryList();
		}
		registerReceiver();

		// Runs before any screen can ask LibImageLoader for an image.
		initImageLoader(getApplicationContext());//初始化options
		//初始化用户数据
		UserDataManager user_manager = new UserDataManager(this);
		// Null when no user was saved, which makes every checkIsLogin guard fail until a login.
		user = user_manager.getUser();

		//创建数据库
		mDbUtilsHandler = TYHDBUtilsHandler.getInstancee(getApplicationContext());
		mDbUtilsHandler.getAllOfFriends();

		// Registered before notifyLogin below, so the startup re-login for a saved user reaches
		// this listener.
		LoginStateManager.getInstance().addListener(new LoginStateManager.LonginListener() {
			@Override
			public void onLogout() {
				// Only the friends entity is cleared on logout; the static user and the cached
				// entries are left as they are.
				myFriendsEntity = null;
			}

			@Override
			public void onLogin(User user) {
				AppContext.user = user;
				// Each of these requests checks checkIsLogin itself, which holds here because user
				// was set on the line above.
				requestSettingZoneList();
				requestAllFriends();
				requestFocusBusiness();
				requestOfflineMessageList();
				// 登录即连上聊天，收到的消息才有通知和红点；连上后由 getIMChatSocketManagerInstance 登记
				new Thread(new Runnable() {
					@Override
					public void run() {
						TYHIMChatSocketManager.getIMChatSocketManagerInstance(getApplicationContext());
					}
				}).start();
			}
		});
		// A user saved by an earlier run is logged in again, with the same requests as a login.
		if (user != null) {
			LoginStateManager.getInstance().notifyLogin(user);
		}
	}

	/**请求终端设置的小区信息*/
	public void requestBusinessSiteCategoryList() {
		// The sname parameter is added only when a current city is known; without one the request
		// goes out with the method name alone.
		HashMap<String, String> _params = new HashMap<String, String>();
		_params.put("method", "app.index.sitedata");
		if(mCurrCity!=null) {
			_params.put("sname", "" + mCurrCity.code);
		}
		SZHTTPRequestTask _mRequestTask = new SZHTTPRequestTask(_params, SZHAppIndexSiteDataEntity.class);
		HashMap<String, String> ignore = new HashMap<String, String>();
		ignore.put("\"child\":\"\"", "\"child\":null");
		_mRequestTask.setIgnoreNode(ignore);
		SZHTTPRequestMethod mHttpMethod = new SZHTTPRequestMethod();
		mHttpMethod.sendHTPostRequest(_mRequestTask);
		mHttpMethod.setClientCallBack(new SZHHTTPRequestCallBack() {
			@Override
			public void onRequestSuccessed(HTBaseEntity result_entity) {
				SZHAppIndexSiteDataEntity _siteDataEntity=(SZHAppIndexSiteDataEntity) result_entity;
				// On failure siteDataEntity keeps its previous value, which is null if no request
				// has succeeded yet.
				siteDataEntity = _siteDataEntity;
				Log.i(AppContext.class.getSimpleName(),""+_siteDataEntity.data.zone);
			}

			@Override
			public void onRequestFailure(HTError error) {
				System.out.println();
			}
		});
	}

	
	/**
	 * Static, so any Context can be passed. Worker threads run at NORM_PRIORITY minus two, that is
	 * 5 - 2 = 3, below the UI thread, and the LIFO order loads the most recently queued images
	 * first.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you may tune some of them,
		// or you can create default configuration by
		//  ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs()
		.build();
		// Initialize ImageLoader with configuration.
		LibImageLoader.getInstance().init(config);
	}

	private TYHDBUtilsHandler mDbUtilsHandler;

	/**
	 * Overload of Context.registerReceiver. It starts MessageManager, then registers
	 * ConnectionChangeReciver for CONNECTIVITY_ACTION. The receiver is kept for the life of the
	 * process.
	 */
	private void registerReceiver() {
		MessageManager.getInstance(this).start(); //启动接受平台消息
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		ConnectionChangeReciver myReceiver = new ConnectionChangeReciver();
		registerReceiver(myReceiver, intentFilter);
	}


	/**
	 * 设置当前选中的城市
	 * @param context
	 */
	public static void setLocalCity(Context context, City city){
		// Static, so it also updates mCurrCity. The code goes into the preference file named by
		// the app_name string under the key cityCode, and getCityCode reads it back. city must not
		// be null.
		mCurrCity = city;
		SharedPreferences sp=context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		sp.edit().putString("cityCode", city.code).commit();
	}

	/**
	 * 当前选中的城市
	 * @param context
	 */
	public String getCityCode(Context context){
		// Returns an empty string when no city code has been saved yet.
		SharedPreferences sp=context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		return sp.getString("cityCode", "");
	}

	/**
	 * One-shot flag per key. The first call for a className returns true and stores false, and
	 * every later call returns false. For example, two calls with the same name return true, then
	 * false.
	 */
	public static boolean isFirstShow(Context context, String className){
		SharedPreferences sp=context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		boolean isFirst = sp.getBoolean(className,true);
		if(isFirst){
			sp.edit().putBoolean(className,false).commit();
		}
		return isFirst;
	}
	
	/**添加地理位置变化监测*/
	interface  DetectiveLocationChangedListener{
		/**
		 * Called once per location result, and may receive null, because startLocateListener
		 * passes the location on without checking it.
		 */
		void onLocationChanged(BDLocation pLocation);
	}
	
	private void initBaiduLocSDK(){
		mBMapManager=new BMapManager(this);
		mBMapManager.init(mgkLis);
		mBMapManager.start();
	}
	private MKGeneralListener mgkLis=new MKGeneralListener() {
		
		@Override
		public void onGetPermissionState(int arg0) {
			
		}
		@Override
		public void onGetNetworkState(int arg0) {
			
		}
	};
	
	private void startLocationDetective(){
		mLocationClient=new LocationClient(this,getLocationOption());
		mLocationClient.registerLocationListener(bdlLis);
		if(!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}
	
	private BDLocationListener bdlLis=new BDLocationListener() {
		
		@Override
		public void onReceivePoi(BDLocation arg0) {
		}
		
		@Override
		public void onReceiveLocation(BDLocation arg0) {
			Log.e("",""+arg0.toString());
		}
	};
	
	private LocationClientOption getLocationOption(){
		LocationClientOption lco=new LocationClientOption();
		lco.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		lco.setCoorType("bd09ll");
		lco.setOpenGps(true);//是否使用GPS获取定位信息
		lco.SetIgnoreCacheException(true);
		lco.setIgnoreKillProcess(true);
		lco.setScanSpan(60000);//多次定位的间隔,1分钟
		lco.setIsNeedAddress(true);//是否需要地址
		lco.setNeedDeviceDirect(false);//位置结果是否包含手机方向
		return lco;
	}




	/**
	 * On success, convertCityEntity runs before the list is saved and searched. A match here sets
	 * mCurrCity, but it does not trigger requestBusinessSiteCategoryList.
	 */
	private void requestCitySiteList(){
		HashMap<String, String> _params=new HashMap<String, String>();
		_params.put("method", "app.index.sitelist");
		SZHTTPRequestTask _mRequestTask=new SZHTTPRequestTask(_params,SZHSiteListEntity.class);
		SZHTTPRequestMethod mHttpMethod=new SZHTTPRequestMethod();
		mHttpMethod.sendHTPostRequest(_mRequestTask);
		mHttpMethod.setClientCallBack(new SZHHTTPRequestCallBack() {
			@Override
			public void onRequestSuccessed(HTBaseEntity result_entity) {
				SZHSiteListEntity _siteListEntity=(SZHSiteListEntity) result_entity;
				mSiteListEntity = _siteListEntity;
				mSiteListEntity.convertCityEntity();
				HTSharedPreferenceManager.getSharedPreferenceManagerInstance(getApplicationContext()).saveCityList(mSiteListEntity);
				final String cityCode = getCityCode(AppContext.this);
				for(City city : mSiteListEntity.getmCityList()){
					if(city.code.equals(cityCode)){
						mCurrCity = city;
					}
				}
			}

			@Override
			public void onRequestFailure(HTError error) {
				System.out.println();
				
			}
		});
	}

	/**
	 * Logged in means only that the static user is non-null.
	 */
	protected boolean checkIsLogin() {
		return user != null;
	}

	/**
	 * Does nothing when logged out. On success the zone list is stored together with the site
	 * parameter the task put in its request. On failure mAllZoneCityEntity is set to null, so an
	 * older list is not kept.
	 */
	public void requestSettingZoneList(){
		if(checkIsLogin()){
			HashMap<String, String> _params=new HashMap<String, String>();
			_params.put("method", "core.zone.mylist");
			if(checkIsLogin()){
				String uid=user.user_id;
				_params.put("uid", ""+uid);
			}
			SZHTTPRequestTask _mRequestTask=new SZHTTPRequestTask(_params,TYHAllZoneCityEntity.class);
			SZHTTPRequestMethod mHttpMethod=new SZHTTPRequestMethod();

			String requestSite = null;
			// If reading the task's parameters throws, requestSite stays null and the entity's
			// requestSite is left unset.
			try {
				requestSite = _mRequestTask.getPostParams().urlParams.get("site");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A final copy is needed because the anonymous callback can capture only final locals.
			final String requestSite2 = requestSite;
			mHttpMethod.sendHTPostRequest(_mRequestTask);
			mHttpMethod.setClientCallBack(new SZHHTTPRequestCallBack() {
				@Override
				public void onRequestSuccessed(HTBaseEntity result_entity) {
					mAllZoneCityEntity = (TYHAllZoneCityEntity) result_entity;
					if(!TextUtils.isEmpty(requestSite2)) {
						mAllZoneCityEntity.requestSite = requestSite2;
					}
				}

				@Override
				public void onRequestFailure(HTError error) {
					mAllZoneCityEntity = null;
				}
			});
		}
		
	}

	public BDLocation getmCLocation() {
		return mCLocation;
	}

	/**
	 * Writes both the instance field and the static staticloc, keeping the two in step.
	 */
	public void setmCLocation(BDLocation mCLocation) {
		this.mCLocation = mCLocation;
		staticloc=mCLocation;
	}
	HTBaiduUtility baiduUtility;
	/**
	 * HTBaiduUtility is created and initialised once. Each call then issues a new requestLocation
	 * with a new listener, so repeated calls start repeated requests.
	 */
	public void startLocateListener(){
		if (baiduUtility == null) {
			baiduUtility = HTBaiduUtility.getInstance(getApplicationContext());
			baiduUtility.initBaiDuMap();
		}
		baiduUtility.requestLocation(new HTBaiduUtility.LocationListener() {
			@Override
			public void onReceiveLocation(double Latitude, double Longitude) {

			}
			@Override
			public void onReceiveLocation2(double Latitude, double Longitude,
					String city, BDLocation pBDLocation) {
				// A null result keeps the previous mCLocation, but listeners are still called,
				// with null.
				if(pBDLocation!=null){
					mCLocation=pBDLocation;
				}
				ArrayList<DetectiveLocationChangedListener> liss = mDlcls;
				if (liss != null  && liss.size() > 0) {
					for(DetectiveLocationChangedListener callback : liss){
						if (callback != null) {
							callback.onLocationChanged(pBDLocation);
						}
					}
				}
			}

			@Override
			public void onError(int error_id) {
				
			}
		});
	}
	
	/**
	 * ArrayList.remove drops only the first equal entry. For example, a listener registered twice
	 * gives [A, A], and one unregister leaves [A].
	 */
	public void unRegisterDetectiveLocation(DetectiveLocationChangedListener pdlcl){
		if(mDlcls!=null&&mDlcls.size()>0&&mDlcls.contains(pdlcl)){
			mDlcls.remove(pdlcl);
		}
	}
	
	/**
	 * Starts a location request on every call before adding. Duplicates are not filtered, so each
	 * copy gets every callback.
	 */
	public void registerDetectiveLocation(DetectiveLocationChangedListener pdlcl){
		startLocateListener();
		if(mDlcls==null)
			mDlcls=new ArrayList<AppContext.DetectiveLocationChangedListener>();
		mDlcls.add(pdlcl);
	}
	
	/**
	 * Needs startLocateListener or registerDetectiveLocation to have run first, because
	 * baiduUtility is created only there.
	 */
	public void stopLocation(){
		baiduUtility.Stop();
	}
	
	/**
	 * Reads the GPS provider switch from secure settings. This says whether GPS is enabled, not
	 * whether a fix exists.
	 */
	public boolean getGpsState(Context pContext){
		boolean open = Settings.Secure.isLocationProviderEnabled(pContext.getContentResolver(),
				LocationManager.GPS_PROVIDER);
		System.out.println("getGpsState:"+open);
		return open;
	}
	
	/**
	 * The TelephonyManager is fetched once and kept. Calling listen again with the same psl
	 * replaces its earlier registration.
	 */
	public void listenSignalStrengths(){
		if (tele_service == null) {
			tele_service=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		}
		tele_service.listen(psl, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
	
	/**
	 * Does nothing if listenSignalStrengths was never called, because tele_service is still null.
	 */
	public void unListenSignalStrengths(){
		if (tele_service != null) {
			tele_service.listen(psl, PhoneStateListener.LISTEN_NONE);
		}
	}
	
	/**
	 * Only GSM readings are passed on, and only to the single listener last set through
	 * setTelephonySignalChangedListener; other networks are ignored.
	 */
	private PhoneStateListener psl=new PhoneStateListener() {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			if (signalStrength.isGsm()) {//如果是GSM网络
				onTelephonySignalChangedListener lis = getTelephonySignalChangedListener();
				if (lis != null) {
					lis.onSignalStrengthsChanged(signalStrength);
				}
			}
		}
	};
	public interface onTelephonySignalChangedListener{
		void onSignalStrengthsChanged(SignalStrength signalStrength);
	}

	public onTelephonySignalChangedListener getTelephonySignalChangedListener() {
		return tscLis;
	}

	public void setTelephonySignalChangedListener(
			onTelephonySignalChangedListener tscLis) {
		this.tscLis = tscLis;
	}
	
	

	/**
	 * Uses the application instance as its Context, so onCreate must have run, and the caller must
	 * be on a thread with a Looper, as Toast requires.
	 */
	public static void showToast(String pString){
		Toast.makeText(getInstance(), pString, Toast.LENGTH_SHORT).show();
	}


	/**监视网络状态改变
	 * -------------------------------------------
	 * -------------------------------------------*/

	private TYHIMChatSocketManager mChatSocketManager;

	public TYHIMChatSocketManager getmChatSocketManager() {
		return this.mChatSocketManager;
	}

	public void setChatSocketManager(TYHIMChatSocketManager pSocketManager){
		this.mChatSocketManager = pSocketManager;
	}

	/**
	 * On a connectivity broadcast, an active and available network goes to onNetworkAvailable, and
	 * anything else, including no active network, goes to onNetworkUnAvailable.
	 */
	private BroadcastReceiver mNetworkAvailableReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {//网络改变广播
				ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetworkInfo = conn.getActiveNetworkInfo();
				if(mNetworkInfo != null && mNetworkInfo.isAvailable())
				{ 
					// On Wi-Fi the RSSI is read, but the available callback still runs whatever
					// the signal level.
					if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
					{	//wifi信号弱时不做处理
						WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						if (wifiInfo.getRssi() < -70) {
						}
					}
					onNetworkAvailable(mNetworkInfo);
				}else{
					onNetworkUnAvailable();
				}
			}

		}
	};

	//网络有效
	protected void onNetworkAvailable(NetworkInfo mNetworkInfo) {
	}  

	//网络失效
	protected void onNetworkUnAvailable() {

		System.out.println();
	}


	/**全局粉丝 关注 信息
	 */
	public TYHMyFriendsEntity myFriendsEntity;

	/**请求全部粉丝 关注*/
	private void requestAllFriends() {
		/**列出粉丝与关注列表*/
		if(checkIsLogin()){
			// Does nothing when logged out. The friend list comes first, and a second request for
			// new friends is chained only when the reply asks for it.
			HashMap<String, String> _params=new HashMap<String, String>();
			_params.put("method", "core.user.friends");
			_params.put("uid",""+user.user_id);
			SZHTTPRequestTask _mRequestTask=new SZHTTPRequestTask(_params,TYHMyFriendsEntity.class);
			SZHTTPRequestMethod mHttpMethod=new SZHTTPRequestMethod();
			mHttpMethod.sendHTPostRequest(_mRequestTask);
			mHttpMethod.setClientCallBack(new SZHHTTPRequestCallBack() {
				@Override
				public void onRequestSuccessed(HTBaseEntity result_entity) {
					myFriendsEntity = (TYHMyFriendsEntity) result_entity;
					if (myFriendsEntity != null && myFriendsEntity.data != null) {
						// The friends database is updated before the cache, so both hold the same
						// server list.
						mDbUtilsHandler.updateAllOfFriends(myFriendsEntity.data.friendlist);
					}
					// The cache entry is replaced on every success, even when the entity or its
					// data is null.
					if(mCache.getAsObject("myFriends") != null){
						mCache.remove("myFriends");
					}
					mCache.put("myFriends", myFriendsEntity);

					//后台判断是否有未处理的新朋友邀请
					if (myFriendsEntity != null && myFriendsEntity.data != null) {
						// When ishave is 1, the new-friends list is fetched and each uid is added
						// to the stored requests. Any other value clears them. An empty flist
						// leaves the stored requests unchanged.
						if(1==myFriendsEntity.data.ishave) {
							HashMap<String, String> _params=new HashMap<String, String>();
							_params.put("method", "core.user.newfriends");
							// Reads the static user when the first reply arrives, which can differ
							// from the user the first request was sent for.
							String uid=user.user_id;
							_params.put("uid",""+uid);
							SZHTTPRequestTask _mRequestTask=new SZHTTPRequestTask(_params,TYHNewFriendsEntity.class);
							SZHTTPRequestMethod mHttpMethod=new SZHTTPRequestMethod();
							mHttpMethod.sendHTPostRequest(_mRequestTask);
							mHttpMethod.setClientCallBack(new SZHHTTPRequestCallBack() {
								@Override
								public void onRequestSuccessed(HTBaseEntity result_entity) {
									TYHNewFriendsEntity _newFriendsEntity = (TYHNewFriendsEntity) result_entity;
									if (_newFriendsEntity != null && _newFriendsEntity.data != null
											&& _newFriendsEntity.data.flist != null && !_newFriendsEntity.data.flist.isEmpty()) {
										for (TYHNewFriendsEntity.TYHNewFriendDataEntity.TYHNewFriendEntity fe : _newFriendsEntity.data.flist) {
											HTSharedPreferenceManager.getSharedPreferenceManagerInstance(getApplicationContext()).
													addReceivedAddFriendRequest(fe.uid);
										}
									}
								}

								@Override
								public void onRequestFailure(HTError error) {

								}
							});
						}
						else {
							HTSharedPreferenceManager.getSharedPreferenceManagerInstance(getApplicationContext()).
									removeAllReceivedAddFriendRequest();
						}
					}

				}

				@Override
				public void onRequestFailure(HTError error) {
					
				}
			});
		}
	}

	/**请求全部关注商家 --*/
	private void requestFocusBusiness(){
		// On success the result is cached under myShangJias only when it is non-null. A failure
		// leaves the earlier cache entry in place.
		if(checkIsLogin()){
			HashMap<String, String> _params=new HashMap<String, String>();
			_params.put("method", "core.user.attstore");
			String uid=user.user_id;
			_params.put("uid",""+uid);
			SZHTTPRequestTask _mRequestTask=new SZHTTPRequestTask(_params,TYHFocusBusinessEntity.class);
			SZHTTPRequestMethod mHttpMethod=new SZHTTPRequestMethod();
			mHttpMethod.sendHTPostRequest(_mRequestTask);
			mHttpMethod.setClientCallBack(new SZHHTTPRequestCallBack() {
				@Override
				public void onRequestSuccessed(HTBaseEntity result_entity) {
					TYHFocusBusinessEntity entity = (TYHFocusBusinessEntity) result_entity;
					if(entity!=null){
						mCache.put("myShangJias", entity);
					}
				}

				@Override
				public void onRequestFailure(HTError error) {
					
				}
			});
		}
	}


	/**
	 * Runs only when there is a network and a user. Each friend entry in the reply starts one
	 * requestlixianxiaoxi call, so three entries give three fetches, each followed by its own
	 * delete request.
	 */
	public  void requestOfflineMessageList() {
		if(HTUtils.HTNetwork.isNetworkConnected(getApplicationContext()) && checkIsLogin()){

			HashMap<String, String> _params2 = new HashMap<String, String>();
			_params2.put("method", "core.message.list");
			_params2.put("uid", "" + user.user_id);
			SZHTTPRequestTask _mRequestTask2 = new SZHTTPRequestTask(_params2, TYHMessageListEntity.class);
			SZHTTPRequestMethod _offLineMethod = new SZHTTPRequestMethod();
			_offLineMethod.sendHTPostRequest(_mRequestTask2);
			_offLineMethod.setClientCallBack(new SZHHTTPRequestCallBack() {
				@Override
				public void onRequestSuccessed(HTBaseEntity result_entity) {
					TYHMessageListEntity offlineEntity = (TYHMessageListEntity) result_entity;
					if (offlineEntity.data != null && offlineEntity.data.mlist != null && offlineEntity.data.mlist.size() > 0) {
						for (TYHMessageListEntity.TYHMessageListDataEntity.TYHMessageListFriendEntity fe : offlineEntity.data.mlist) {
							String fid = "" + fe.fid;
							requestlixianxiaoxi(fid);
						}
					}

				}

				@Override
				public void onRequestFailure(HTError error) {
					System.out.println("");
				}
			});
		}
	}

	/**获取离线消息*/
	private void requestlixianxiaoxi(final String fid) {
		// Checks the network and login again, because it runs later, inside a callback.
		if(HTUtils.HTNetwork.isNetworkConnected(getApplicationContext()) && checkIsLogin()){
			HashMap<String, String> _params=new HashMap<String, String>();
			_params.put("method", "core.message.friendmess");
			_params.put("uid",""+user.user_id);
			_params.put("fid",""+fid);
			SZHTTPRequestTask _mRequestTask=new SZHTTPRequestTask(_params,OffLineMessageEntity.class);
			SZHTTPRequestMethod mHttpMethod=new SZHTTPRequestMethod();
			mHttpMethod.setClientCallBack(new SZHHTTPRequestCallBack() {
				@Override
				public void onRequestSuccessed(HTBaseEntity result_entity) {
					// The server-side delete for this friend is requested after the returned
					// messages are stored locally. The success callback is also registered before
					// the request is sent here.
					OffLineMessageEntity	offLineMessageEntity = (OffLineMessageEntity) result_entity;
					if (offLineMessageEntity != null && offLineMessageEntity.data != null
							&& offLineMessageEntity.data.mlist != null && !offLineMessageEntity.data.mlist.isEmpty() ) {
						HTSharedPreferenceManager mPreferenceManager = HTSharedPreferenceManager.getSharedPreferenceManagerInstance(getApplicationContext());
						for (OffLineMessageEntity.OffLineMessageDataEntity.OffLineMessage msg : offLineMessageEntity.data.mlist) {
							TYHIMChatEntity ice = new TYHIMChatEntity("0");
							// Type "0" maps to a text message and "1" to an image message. Any
							// other type leaves t at the value set by the constructor.
							if(TextUtils.equals(msg.type,"0")){
								ice.t = TYHIMChatMessageType.serverconfrim_textmessage.getTypeCode();
							}else if(TextUtils.equals(msg.type,"1")){
								ice.t = TYHIMChatMessageType.serverconfrim_imagemessage.getTypeCode();
							}

							ice.type2 = TYHIMChatMessageType2.friend;
							ice.c = msg.content;
							ice.time = msg.time;
							ice.readstatus = TYHIMChatMessageReadStatus.unread;
							// fid came from a number in the message list, so parseInt turns it
							// back into the friend id that the history is stored under.
							mPreferenceManager.saveIMChatHistory(ice,Integer.parseInt(fid),"","");
						}
					}
					// Sits outside the null and empty checks, so the delete is requested even when
					// the reply carried no messages.
					quxiaolixianxiaoxi(fid);
					System.out.println();
				}

				@Override
				public void onRequestFailure(HTError error) {
					System.out.println("requestlixianxiaoxi");
				}
			});
			mHttpMethod.sendHTPostRequest(_mRequestTask);
		}

	}

	/**
	 * 请求删除离线消息
	 */
	private void quxiaolixianxiaoxi(String fid){
		// Checks the network and login again. If either fails at this moment, no delete request is
		// sent for this friend.
		if(HTUtils.HTNetwork.isNetworkConnected(getApplicationContext()) && checkIsLogin()){
			HashMap<String, String> _params=new HashMap<String, String>();
			_params.put("method", "core.message.delmess");
			_params.put("uid",""+user.user_id);
			_params.put("fid",""+fid);
			SZHTTPRequestTask _mRequestTask=new SZHTTPRequestTask(_params,HTBaseEntity.class);
			SZHTTPRequestMethod mHttpMethod=new SZHTTPRequestMethod();
			mHttpMethod.setClientCallBack(new SZHHTTPRequestCallBack() {
				@Override
				public void onRequestSuccessed(HTBaseEntity result_entity) {
					System.out.println();
				}

				@Override
				public void onRequestFailure(HTError error) {
					System.out.println("quxiaolixianxiaoxi");
				}
			});
			mHttpMethod.sendHTPostRequest(_mRequestTask);
		}

	}

}
