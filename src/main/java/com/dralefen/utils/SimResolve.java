/*
 * Gathers device identifiers, screen metrics and location into static fields and turns them into
 * one JSON string. getPlatInfo first loads the last saved address fields from "sysfile", then
 * calls getDeviceInfo, which fills the identifiers once and starts the location client.
 * MyLocationListener later overwrites the static location fields from callbacks, saves them back
 * to "sysfile" and stops the client once a province arrives. Longitude and latitude are never
 * saved, so they stay null in the JSON until a callback arrives in the current process. All state
 * is static and shared by every caller.
 */
package com.dralefen.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dralefen.vo.SCell;

import org.json.JSONObject;

public class SimResolve{
	private static final String TAG = "SimResolve";
	public static String simsNum ; //sim卡序列号
	public static String imei; //手机机器码
	public static String macAddress; //网卡地址
	public static String sdk; //版本号
	public static String model; //手机型号
	public static String density; //屏幕密度
	public static String width; //分辨率
	public static String height; //分辨率
	public static String longitude; //经度
	public static String latitude; //纬度
	public static String provinceName; //省分
	public static String cityname;//城市名
	public static String sublocality;//区县信息
	public static String roadName;//街道名
	public static String countryName;//国家
	public static String address;//详细地址
	/**
	 * Set by getDeviceInfo before the location client starts. The listener uses it to save
	 * results, so callbacks depend on that call having run.
	 */
	public static Context mContext; 
	
	public static LocationClient mLocationClient = null;
	
	public static BDLocationListener myListener ;
	
	/**
	 * 获取手机信息
	 * @param mContext
	 */
	public static void getDeviceInfo(Context mContext){
		// imei doubles as the "already collected" flag, so later calls skip everything, including
		// starting the location client. If getDeviceId fails or returns empty, each call collects
		// again and replaces the location client with a new one.
		if(TextUtils.isEmpty(imei)){
			TelephonyManager telMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);//取出IMEI
			// This read sits outside any try block, so a failure here leaves getDeviceInfo before
			// imei is set. Inside getPlatInfo, that failure makes the whole call return an empty
			// string.
			simsNum = telMgr.getSimSerialNumber();
			try {
				imei = telMgr.getDeviceId();
			} catch (Exception e1) {
				e1.printStackTrace();
			}			
			
			try {
				WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);//获得WifiManager  
				WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
				if(wifiInfo!=null){
					macAddress = wifiInfo.getMacAddress();//获得mac地址
				}
				// Separators are stripped, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
				if(!TextUtils.isEmpty(macAddress)){
					macAddress=macAddress.replaceAll(":", "");
					macAddress=macAddress.replaceAll("-", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				sdk = android.os.Build.VERSION.RELEASE;//取出系统版本号  2.2
				model = android.os.Build.MODEL; //取出手机型号 nexous one 
				
				DisplayMetrics dm = mContext.getResources().getDisplayMetrics();  
		        density = String.valueOf(dm.density); //取出屏幕密度 0.75 1 1.5 2  
				width = String.valueOf(dm.widthPixels);
				height = String.valueOf(dm.heightPixels); 
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String contextService = Context.LOCATION_SERVICE;
				LocationManager loctionManager = (LocationManager) mContext.getSystemService(contextService);
				
				// 查找到服务信息  
		        Criteria criteria = new Criteria();  
		        criteria.setAccuracy(Criteria.ACCURACY_FINE);  
		        criteria.setAltitudeRequired(false);  
		        criteria.setBearingRequired(false);  
		        criteria.setCostAllowed(true);  
		        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗  
		          
				loctionManager.getBestProvider(criteria, true); // 获取最佳定位提供者
				
				SimResolve.mContext = mContext;
				myListener = new MyLocationListener();
				// A client left by an earlier call is stopped before it is replaced.
				if (mLocationClient != null) {
					mLocationClient.stop();
				}
				mLocationClient = new LocationClient(mContext);
				
				//注册监听函数
				mLocationClient.registerLocationListener( myListener );
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(false);//不打开gps
				option.setCoorType("bd09ll");//设置坐标类型
				option.setServiceName("com.baidu.location.service_v2.9");
				option.setPoiExtraInfo(true);
				option.setAddrType("all");
				// Requests a fix every 3000 ms. Updates keep coming until a listener stops the
				// client after receiving a province.
				option.setScanSpan(3000);
				option.setPriority(LocationClientOption.NetWorkFirst);
				option.setPoiNumber(10);
				option.disableCache(true);
				mLocationClient.setLocOption(option);
				mLocationClient.start();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static String getPlatInfo(Context mContext){
		JSONObject json = new JSONObject();
		
		// None of these values is put into the JSON below; the loads only refresh the static
		// address fields with values saved from earlier fixes.
		roadName = SharedPreferencesUtils.getValueByKey(mContext, "roadName");
		sublocality = SharedPreferencesUtils.getValueByKey(mContext, "sublocality");
		cityname = SharedPreferencesUtils.getValueByKey(mContext, "cityname");
		provinceName = SharedPreferencesUtils.getValueByKey(mContext, "provinceName");
		countryName = SharedPreferencesUtils.getValueByKey(mContext, "countryName");
		address = SharedPreferencesUtils.getValueByKey(mContext, "address");
		
		try{
			PackageInfo packageInfo1 = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Called here so the identifier fields are filled before they are copied into the
			// JSON.
			getDeviceInfo(mContext);
			json.put("packageName", packageInfo1.packageName);
			json.put("versionCode", packageInfo1.versionCode);
			// org.json drops a key whose value is null, so a missing IMEI, SIM serial, MAC or
			// coordinate leaves that key out rather than sending null.
			json.put("imei", imei);
			json.put("imsi", simsNum);
			json.put("mac", macAddress);
			json.put("smsc", "");
			json.put("accountId", "");
			json.put("channelId", Constants.CH);
			json.put("phoneModel", android.os.Build.MODEL);
			json.put("width", width);
			json.put("height", height);
			json.put("density", density);
			json.put("longitude", longitude);
			json.put("latitude", latitude);
			json.put("osVersion", sdk);
			SCell cell = getCellInfo(mContext);
			// A null cell, from a non-GSM location or a bad operator string, sends an empty string
			// for each cell field.
			json.put("cid", cell != null ? cell.CID:"");
			json.put("lac",  cell != null ? cell.LAC:"");
			json.put("mcc",  cell != null ? cell.MCC:"");
			json.put("mccmnc",  cell != null ?cell.MCCMNC:"");
			json.put("mnc",  cell != null ?cell.MNC:"");
			
			// Reads key "exception" from a separate preferences file named "exception", returning
			// null when it is absent. The key is removed once read, so each stored text is sent in
			// only one report.
			String exception = SharedPreferencesUtils.getValueByKey(mContext, "exception", "exception");
			if(!TextUtils.isEmpty(exception)){
				mContext.getSharedPreferences("exception", Context.MODE_PRIVATE).edit().remove("exception").commit();
			}
			json.put("exception", exception);
			try {
			 	// MD5 of the first signing certificate. Any failure, such as an empty signature
			 	// array, sends the text Exception instead of aborting the report.
			 	String md5Code = MessageDigestUtil.getBytesMD5(packageInfo1.signatures[0].toByteArray());//签名md5值
				Mlog.e(TAG, "md5----->"+md5Code);
				json.put("md5Code", md5Code);
			} catch (Exception e) {
				json.put("md5Code", "Exception");
				e.printStackTrace();
			}
			
			return json.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		return "";
	}
	
	
	/**
	 * Both callbacks do the same work: they ignore fixes without a province, copy the fix into the
	 * static fields and save the address parts to "sysfile". The string setter skips null or empty
	 * values, so a fix that lacks a street keeps the previously saved street.
	 */
	public static class MyLocationListener implements BDLocationListener{

		public void onReceivePoi(BDLocation poiLocation) {
			if(poiLocation!=null && poiLocation.getProvince()!=null){
				longitude = String.valueOf(poiLocation.getLongitude());
				latitude = String.valueOf(poiLocation.getLatitude());
				address = poiLocation.getAddrStr();
				provinceName = poiLocation.getProvince(); //省份
				cityname = poiLocation.getCity(); //城市
				sublocality = poiLocation.getDistrict();//区县
				roadName = poiLocation.getStreet(); //街道
				
				SharedPreferencesUtils.setValueByKey(mContext, "provinceName", provinceName);
				Mlog.i("-->>",provinceName);
				SharedPreferencesUtils.setValueByKey(mContext, "cityname", cityname);
				Mlog.i("-->>",cityname);
				SharedPreferencesUtils.setValueByKey(mContext, "sublocality", sublocality);
				Mlog.i("-->>",sublocality);
				SharedPreferencesUtils.setValueByKey(mContext, "roadName", roadName);
				Mlog.i("-->>",roadName);
				SharedPreferencesUtils.setValueByKey(mContext, "address", address);
				Mlog.i("-->>",address);
				// Stopping only after a non-empty province ends the 3000 ms updates once a usable
				// address has been saved.
				if(provinceName!=null && !provinceName.equals("")){
					mLocationClient.stop();
				}
			}
		}

		public void onReceiveLocation(BDLocation location) {
			if(location!=null && location.getProvince()!=null){
				longitude = String.valueOf(location.getLongitude());
				latitude = String.valueOf(location.getLatitude());
				provinceName = location.getProvince(); //省份
				address = location.getAddrStr();
				cityname = location.getCity(); //城市
				sublocality = location.getDistrict(); //区县
				roadName = location.getStreet(); //街道
				
				SharedPreferencesUtils.setValueByKey(mContext, "provinceName", provinceName);
				Mlog.i("-->>",provinceName);
				SharedPreferencesUtils.setValueByKey(mContext, "cityname", cityname);
				Mlog.i("-->>",cityname);
				SharedPreferencesUtils.setValueByKey(mContext, "sublocality", sublocality);
				Mlog.i("-->>",sublocality);
				SharedPreferencesUtils.setValueByKey(mContext, "roadName", roadName);
				Mlog.i("-->>",roadName);
				SharedPreferencesUtils.setValueByKey(mContext, "address", address);
				Mlog.i("-->>",address);
				if(provinceName!=null && !provinceName.equals("")){
					mLocationClient.stop();
				}
			}	
		}
		
	}

	/**
	 * 基站相关信息
	 * @param mContext
	 * @return
	 * @throws Exception
	 */
	public static SCell getCellInfo(Context mContext) throws Exception{
		SCell sc = null;
		try {
			
				sc = new SCell();
				TelephonyManager mTelNet = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
				// The cast throws when the phone reports a non-GSM cell location, and the catch
				// below then returns null.
				GsmCellLocation getCellLocation = (GsmCellLocation)mTelNet.getCellLocation();
				if(getCellLocation!=null){
					String strNetWorkOperator = mTelNet.getNetworkOperator();
					// The operator string is split after its first three digits, so 46000 gives
					// MCC 460, MNC 0 and MCCMNC 46000. A string shorter than three characters
					// throws and is caught.
					int mcc = Integer.parseInt(strNetWorkOperator.substring(0, 3));
					int mnc = Integer.parseInt(strNetWorkOperator.substring(3));
					
					int cellID = getCellLocation.getCid();
					int LocAC = getCellLocation.getLac();
					
					sc.MCC = mcc;
					sc.MCCMNC =  Integer.parseInt(strNetWorkOperator);
					sc.MNC = mnc;
					sc.LAC = LocAC; 
					sc.CID = cellID; 
				}else{
					// A missing cell location also returns null, so callers get null both for
					// missing data and for errors.
					sc =  null;
				}
				
		} catch (Exception e) {
			e.printStackTrace();
			sc = null;
		}
		return sc;
	}

	

	
}
