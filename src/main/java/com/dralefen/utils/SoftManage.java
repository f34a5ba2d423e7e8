/*
 * Builds GameDataVo records for installed apps and for APK files in the download folders, and
 * starts uninstalls. Installed apps come from PackageManager. APK files are read in two passes:
 * getUninatllApkInfo fills package, name and version from the archive, then showUninstallAPKIcon
 * loads the label and icon through PackageParser and AssetManager by reflection. The name test in
 * the first pass hands a package-like label to the second pass to replace. Sizes are file lengths
 * in bytes, with 1 as the floor whenever a length is unknown or zero.
 */
package com.dralefen.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dralefen.vo.DownloadVo;
import com.dralefen.vo.GameDataVo;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SoftManage {
	
	/**
	 * 返回手机上安装了的用户程序列表
	 * @param context
	 * @return
	 */
	public static ArrayList<GameDataVo> getInstalledApps(Context context){
		long size = 0;
		ArrayList<GameDataVo> l = new ArrayList<GameDataVo>();
		PackageManager mPackageManager = context.getPackageManager();
		List<ApplicationInfo> installedApps = mPackageManager.getInstalledApplications( PackageManager.GET_UNINSTALLED_PACKAGES);
		if(installedApps!=null){
			List<ApplicationInfo> ai = new ArrayList<ApplicationInfo>();
			for (ApplicationInfo applicationInfo : installedApps) {
				// Keeps apps that are either not system apps or updated system apps, and leaves
				// out this app's own package.
				if( (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP ) !=0 || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM )==0){
					if(!applicationInfo.packageName.equals(context.getPackageName()))
						ai.add(applicationInfo);
                 }
			}
			for (int i = 0; i < ai.size(); i++) {
				ApplicationInfo appInfo = ai.get(i);
				String sourceDir = appInfo.publicSourceDir;
				if(appInfo!=null && sourceDir!=null && ""!=sourceDir){
					size = new File(sourceDir).length();
				}else{
					size = 1;
				}
				// File.length gives 0 for a missing file, and 0 is raised to 1 as well, so every
				// listed app has a size of at least 1.
				if(size==0){
					size = 1;
				}
				GameDataVo info = new GameDataVo();
				info.name = appInfo.loadLabel(mPackageManager).toString();
				info.packageName =appInfo.packageName;
				info.size = size;
				try {
					info.versionName = mPackageManager.getPackageInfo(info.packageName, 0).versionName;
					info.versionCode = mPackageManager.getPackageInfo(info.packageName, 0).versionCode;
				} catch (Exception e) {
					e.printStackTrace();
					// An app whose package info cannot be read is left out of the list.
					continue;
				}
				info.icon = appInfo.loadIcon(mPackageManager);
				l.add(info);
			}
			return l;
		}else{
			// Null only when PackageManager returns no list; an empty filter result still gives an
			// empty list.
			return null;
		}
	}
	
	/**
	 * 删除程序
	 * @param context
	 * @param packageName
	 */
	public static void deleteSoft(Context context,String packageName){
		// The string is parsed as it is. ACTION_DELETE reads its target from a package: URI, so
		// the string must already look like package:com.example.app.
		Uri packageURI = Uri.parse(packageName);
		Intent uninstallIntent =
		new Intent(Intent.ACTION_DELETE, packageURI);
		context.startActivity(uninstallIntent);
	}
	
	/**
	 * 获取下载文件
	 * @param context
	 * @param fileDirectory  目录（游戏/小助手）
	 * @return
	 */
	public static ArrayList<GameDataVo> getDownloadedFile(Context context,int fileDirectory){
		ArrayList<GameDataVo> l = new ArrayList<GameDataVo>();
		String pathStr= "";
		// 1 selects the main download folder; any other value selects the temporary one.
		if(fileDirectory==1){
			 pathStr= Constants.CONFIG_DOWNLOADPATH;
		}else{
			 pathStr= Constants.CONFIG_DOWNLOADPATH_TMP;
		}
		File file = new File(pathStr);
		File[] files = file.listFiles();
		// listFiles returns null for a missing folder, which yields an empty list.
		if(files!=null)
		for (File f : files) {
			String name = f.getName();
			// Any name containing .apk matches, not only names ending in it.
			if(name.indexOf(".apk")!=-1){
				GameDataVo gameData = new GameDataVo();
				getUninatllApkInfo(context, f.getAbsolutePath(),gameData);
				// Only archives whose resources load are listed; percent 100 marks them as
				// complete downloads.
				if(showUninstallAPKIcon(context, f.getAbsolutePath(), gameData)){
					DownloadVo downlaodVo = new DownloadVo();
					downlaodVo.fileName = name;
					downlaodVo.percent = 100;
					downlaodVo.fileDirectory = f.getAbsolutePath();
					gameData.downloadVo = downlaodVo;
					gameData.size = f.length();
					l.add(gameData);
				}
			}
		}
	return l;
	}
	
	/**
	 * 根据路径读取未安装apk的包名、名称和版本信息
	 * @param context
	 * @param filePath
	 * @param vo
	 */
    public static void getUninatllApkInfo(Context context,String filePath,GameDataVo vo) {
    	  PackageManager pm  = context.getPackageManager();  
    	  
               PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);   
               int version = 0;
               String versionName = "";
               if(info!=null){
	               version =  info.versionCode;  
	               versionName = info.versionName;
	               // A package name already set in vo wins over the archive's.
	               if(TextUtils.isEmpty(vo.packageName)){
	            	   vo.packageName = info.packageName;
	               }
	               
	               vo.name = info.applicationInfo.loadLabel(pm)!=null ? info.applicationInfo.loadLabel(pm).toString():null;
	               // A label with a dot after its first character, such as com.example.game, is
	               // treated as a package name and cleared. showUninstallAPKIcon then reads the
	               // real label from labelRes.
	               if(vo.name!=null && vo.name.indexOf(".")>0 ){
	            	   vo.name = null;
	               }
	               vo.versionCode = version;
	               vo.versionName = versionName;
               }
    }  
	
    public static boolean showUninstallAPKIcon(Context context,String apkPath,GameDataVo gameData){
		boolean flag = false;
		try {
			String PATH_PackageParser = "android.content.pm.PackageParser";  
		 	String PATH_AssetManager = "android.content.res.AssetManager"; 
		 	Class<?> pkgParserCls = Class.forName(PATH_PackageParser);  
		 	Class<?>[] typeArgs = new Class<?>[1];  
		 	typeArgs[0] = String.class;  
		 	Constructor<?> pkgParserCt = pkgParserCls.getConstructor(typeArgs);  
		 	Object[] valueArgs = new Object[1];  
		 	valueArgs[0] = apkPath;
		 	// Any failing step, such as a platform without this constructor or parsePackage
		 	// signature, lands in the empty catch and returns false.
		 	Object pkgParser = pkgParserCt.newInstance(valueArgs);  
		 	//与显示有关的参数
		 	DisplayMetrics metrics = new DisplayMetrics();  
		 	metrics.setToDefaults();  
		 	//反射调用 PackageParser.parsePackage(File, String, DisplayMetrics, int)
		 	typeArgs = new Class<?>[4];  
		 	typeArgs[0] = File.class;  
		 	typeArgs[1] = String.class;  
		 	typeArgs[2] = DisplayMetrics.class;  
		 	typeArgs[3] = Integer.TYPE;
		 	
		 	valueArgs = new Object[4];
		 	File file = new File(apkPath);
		 	valueArgs[0] = new File(apkPath);  
			try {
				new FileInputStream(file).close();
			} catch (Exception e) {
			}
			final DecimalFormat formater = new DecimalFormat();  
			formater.setMaximumFractionDigits(2); // 保留两位小数   
			formater.setGroupingSize(0); // 不使用分隔组的方式    
		 
		 	valueArgs[1] = apkPath;  
		 	valueArgs[2] = metrics;  
		 	valueArgs[3] = 0;  
		 	Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);  
		 	Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, valueArgs); 
		 	Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");  
    
		 	ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);    
		 	//取兼容包中的AssetManager  
		 	Class<?> assetMagCls = Class.forName(PATH_AssetManager);  
		 	Constructor<?> assetMagCt = assetMagCls.getConstructor((Class[])null);  
		 	// A fresh AssetManager pointed at the APK path lets a Resources built from it resolve
		 	// the archive's own label and icon IDs. That Resources uses this device's metrics and
		 	// configuration.
		 	Object assetMag = assetMagCt.newInstance((Object[])null);    
		 	typeArgs = new Class<?>[1];
		 	typeArgs[0] = String.class;  
		 	Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", typeArgs);  
		 	valueArgs = new Object[1];
		 	valueArgs[0] = apkPath;    
		 	assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);   
		 	//取兼容包中的Resources  
		 	Class<?> resClass = Resources.class;
		 	Resources res = context.getResources();     
		 	typeArgs = new Class<?>[3];  
		 	typeArgs[0] = assetMag.getClass();  
		 	typeArgs[1] = res.getDisplayMetrics().getClass();  
		 	typeArgs[2] = res.getConfiguration().getClass();  
		 	Constructor<?> rescCt = resClass.getConstructor(typeArgs);  
		 	valueArgs = new Object[3];  
		 	valueArgs[0] = assetMag;  
		 	valueArgs[1] = res.getDisplayMetrics();  
		 	valueArgs[2] = res.getConfiguration();  
		 	res = (Resources) rescCt.newInstance(valueArgs);        
		 	//读取icon和name
		 	if(TextUtils.isEmpty(gameData.name)){
			 	if (info.labelRes != 0) {   
			 		gameData.name  =  res.getText(info.labelRes).toString();   
			 	}else {   
			 		gameData.name  =  info.packageName;   
			 	}  
		 	}
		 	
		 	if(info.icon != 0 ){     
		    gameData.icon = res.getDrawable(info.icon);
		 	}
		 	// Reached only after every reflective step has succeeded, whether or not an icon was
		 	// found.
		 	flag = true;
		} catch (Exception e) {
		}
		
		return flag;
	}
    
    
    /**
     * return GameDataVo
     */
	public static GameDataVo getGameDataVoByPackageName(Context mContext,String packageName) {
		GameDataVo gameData =new GameDataVo();
		try {
			// An unknown package throws here, so the returned object is never null but keeps all
			// its default fields, including a null packageName.
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(packageName, 0);
			
			gameData.packageName = packageName;
			gameData.name = pi.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
			gameData.icon = pi.applicationInfo.loadIcon(mContext.getPackageManager());
			gameData.versionCode = pi.versionCode;
			gameData.versionName = pi.versionName;
			
			String apksrc = pi.applicationInfo.publicSourceDir;
			long pSize = 1;
			if (!TextUtils.isEmpty(apksrc)) {
				pSize = new File(apksrc).length();
			}
			if(pSize==0){
				pSize = 1;
			}
			gameData.size = pSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gameData;
	}

	
	/**
	 * Linear scan that returns the first entry whose package name equals name. It returns null for
	 * a null list, an empty name or no match.
	 */
	public static GameDataVo getGameVoFromListByPackageName(List<GameDataVo> list,String name){
		if(list!=null && !TextUtils.isEmpty(name)){
			for (GameDataVo g : list) {
				if(name.equals(g.packageName)){
					return g;
				}
			}
		}
		return null;
	}
	
}
