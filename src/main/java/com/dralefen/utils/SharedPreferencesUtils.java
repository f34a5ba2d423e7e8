/*
 * Reads and writes string, boolean and int values in Android SharedPreferences. Each call opens
 * the named file in private mode, and writes save with a synchronous commit. Overloads without a
 * file name use the static fileName, "sysfile", which is also where the location fields and LKEY
 * live. Writing LKEY through the default-file string setter also copies it into ManagerCenter's
 * lkey. The SettingVo pair stores four settings under fixed keys in that same file.
 */
package com.dralefen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dralefen.ManagerCenter;
import com.dralefen.vo.SettingVo;

public class SharedPreferencesUtils {
    /**
     * Default file for the overloads that take no file name. It is public and mutable, so
     * reassigning it moves every such read and write to another file.
     */
    public static String fileName = "sysfile";
    private static final String TAG = "SharedPreferencesUtils";

    public static String getValueByKey(Context mContext,String key) {
        SharedPreferences pf = mContext.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
		// Returns null when the key was never written, so callers must test for null rather than
		// for an empty string.
		return pf.getString(key, null);
    }
    
    public static String getValueByKey(Context mContext,String FileName,String key) {
        SharedPreferences pf = mContext.getSharedPreferences(FileName,
                Context.MODE_PRIVATE);
		return pf.getString(key, null);
    }
    
    public static String getValueByKey(Context mContext,String FileName,String key,String defaultValue) {
        SharedPreferences pf = mContext.getSharedPreferences(FileName,
                Context.MODE_PRIVATE);
		return pf.getString(key,defaultValue);
    }
    
    /**
     * Java picks this overload over the primitive one when the default is a Boolean object; the
     * default is unboxed before it reaches getBoolean.
     */
    public static Boolean getValueByKey(Context mContext,String FileName,String key,Boolean defaultValue) {
        SharedPreferences pf = mContext.getSharedPreferences(FileName,
                Context.MODE_PRIVATE);
        return pf.getBoolean(key,defaultValue);
    }
    
    public static boolean getValueByKey(Context mContext,String FileName,String key,boolean defaultValue) {
        SharedPreferences pf = mContext.getSharedPreferences(FileName,
                Context.MODE_PRIVATE);
        return pf.getBoolean(key,defaultValue);
    }
    
    public static int getValueByKey(Context mContext,String FileName,String key,int defaultValue) {
        SharedPreferences pf = mContext.getSharedPreferences(FileName,
                Context.MODE_PRIVATE);
       return pf.getInt(key,defaultValue);
    }
    
    public static void setValueByKey(Context mContext,String key, String vlaue) {
        // Null or empty values are skipped, so this cannot clear a key: a stored value stays until
        // it is overwritten with non-empty text.
        if(!TextUtils.isEmpty(vlaue)){
            SharedPreferences pf = mContext.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE);
            pf.edit().putString(key, vlaue).commit();
            // Only this default-file overload mirrors LKEY into ManagerCenter. Writing LKEY
            // through the overload that names a file updates the file but not that field.
            if("LKEY".equals(key)){
            	ManagerCenter.getInstance(mContext).lkey = vlaue;
            }
        }
    }

    public static void setValueByKey(Context mContext,String fileName,String key, String vlaue) {
        if(!TextUtils.isEmpty(vlaue)){
            SharedPreferences pf = mContext.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE);
            pf.edit().putString(key, vlaue).commit();
        }
    }
    
    /**
     * Unlike the string setters, the int and Boolean writes have no empty check and always commit.
     */
    public static void setValueByKey(Context mContext,String fileName,String key, int vlaue) {
        SharedPreferences pf = mContext.getSharedPreferences(fileName,
        Context.MODE_PRIVATE);
        pf.edit().putInt(key, vlaue).commit();
    }
    
    public static void setValueByKey(Context mContext,String fileName,String key, Boolean vlaue) {
        SharedPreferences pf = mContext.getSharedPreferences(fileName,
        Context.MODE_PRIVATE);
        pf.edit().putBoolean(key, vlaue).commit();
    }
    
    /**
     * Writes the four settings in one commit. Every other key kept in "sysfile", such as LKEY and
     * the saved location fields, stays.
     */
    public static void setSettingVo(Context mContext,SettingVo vo) {
    	if(vo!=null){
    		SharedPreferences pf = mContext.getSharedPreferences(fileName,Context.MODE_PRIVATE);
    		SharedPreferences.Editor edit = pf.edit();
    		edit.putBoolean("versionUpate", vo.versionUpate);
    		edit.putBoolean("softUpate", vo.softUpate);
    		edit.putBoolean("isPush", vo.isPush);
    		edit.putInt("downUpperLimit", vo.downUpperLimit);
    		edit.commit();
    	}
    }
    
    /**
     * These defaults apply when the keys were never written: all three flags true
     * and downUpperLimit 7.
     */
    public static SettingVo getSettingVo(Context mContext) {
		SettingVo vo = new SettingVo();
    		SharedPreferences pf = mContext.getSharedPreferences(fileName,
			Context.MODE_PRIVATE);
    		vo.versionUpate = pf.getBoolean("versionUpate", true);
    		vo.softUpate = pf.getBoolean("softUpate", true);
    		vo.isPush = pf.getBoolean("isPush", true);
    		vo.downUpperLimit = pf.getInt("downUpperLimit", 7);
    		return vo;
    }
}
