/*
 * Wraps the private SharedPreferences file "data" in a lazily created singleton. The typed get,
 * put and remove methods append the in-memory signKey to the caller's key, so values written under
 * different sign keys do not collide. The NoSign methods, the login flag, the sign key and the
 * server time use fixed keys. signKey is loaded from storage at construction when the login flag
 * is set, and initMd5 replaces it. Every write uses commit(), which blocks until the data is on
 * disk.
 */
package com.cyrivia.otc.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyrivia.otc.App;

public class PreferenceUtil {
    public static PreferenceUtil instance = null;
    private SharedPreferences sharedPreferences;
    private final String DEFAULT_VALUE = "";

    /**
     * Suffix appended to keys. For example, key "token" with signKey "ab12" is stored as
     * "tokenab12"; when the key is empty, names are stored as given.
     */
    private String signKey ;

    private PreferenceUtil(){
        sharedPreferences = App.getApp().getSharedPreferences("data", App.getApp().MODE_PRIVATE);
        // The stored key is read only when the login flag is set. Clearing the flag later does not
        // reset this field.
        if(getIsLogin()){
            signKey = getSignKey();
        }else {
            signKey = DEFAULT_VALUE;
        }

    }



    public static PreferenceUtil get() {
        if (instance == null) {
            instance = new PreferenceUtil();
        }
        return instance;
    }


    public String getSignKey(){
        String md5 =  sharedPreferences.getString(KeyUtil.get().getSignKey(), DEFAULT_VALUE);
        // the key itself is not logged
        LogUtil.i("getSignKey-- " + (TextUtils.isEmpty(md5) ? "empty" : "set"));
        return md5;
    }

    /**
     * Hashes the given text with MD5Utils.md5, stores the hash as the new signKey and marks the
     * user as logged in. Values saved under the previous signKey stay where they are, so the
     * getters no longer find them.
     */
    public void initMd5(String md5){
        signKey = MD5Utils.md5( md5 );
        sharedPreferences.edit().putString(KeyUtil.get().getSignKey(),signKey).commit();
        setIsLogin(true);
    }

    public void setIsLogin(boolean b) {
        sharedPreferences.edit().putBoolean(KeyUtil.get().getIsLogin(), b).commit();
    }


    public boolean getIsLogin() {
        return sharedPreferences.getBoolean(KeyUtil.get().getIsLogin(), Boolean.FALSE);
    }



    /**
     * True only for a string that is neither null nor empty.
     */
    private boolean checkStr(String key) {
        return key == null || key.equals(DEFAULT_VALUE) ? false : true;
    }


    /**
     * Uses a fixed key with no signKey suffix, so the value survives a change of sign key.
     */
    public void putServerTime(long time) {
            LogUtil.i("key--> " + KeyUtil.get().getServerTime() + "  - " + time);
            sharedPreferences.edit().putLong(KeyUtil.get().getServerTime(), time).commit();

    }

    public long getServerTime() {
        return  sharedPreferences.getLong(KeyUtil.get().getServerTime(), 0) ;
    }


    /**
     * 不使用signKey作为后缀
     * @param key
     * @param value
     */
    public void putStrNoSign(String key ,String value){
        // A null or empty key or value is dropped without a write, so the previous value stays.
        if(!checkStr(key) || !checkStr(value)){
            return;
        }
        sharedPreferences.edit().putString(key,value).commit();
    }
    /**
     * 不使用signKey作为后缀
     * @param key
     */
    public String getStrNoSign(String key ){
        if(!checkStr(key)){
            return DEFAULT_VALUE;
        }
        return sharedPreferences.getString(key, DEFAULT_VALUE);
    }

    public void putInt(String key, int value) {
        if (!checkStr(key)) {
            return;
        }
        LogUtil.i("key--> " + key + "  - " + value);
        sharedPreferences.edit().putInt(key+ signKey, value).commit();
    }

    public int getInt(String key) {
        // The key is not checked here; a null key is concatenated as "null" plus signKey. A
        // missing entry gives 0.
        return sharedPreferences.getInt(key+ signKey, 0);
    }

    public void putLong(String key, long value) {
        if (!checkStr(key)) {
            return;
        }
        LogUtil.i("key--> " + key + "  - " + value);
        sharedPreferences.edit().putLong(key+ signKey, value).commit();
    }

    public long getLong(String key) {
        return sharedPreferences.getLong(key+ signKey, 0);
    }

    public void putFloat(String key, float value) {
        if (!checkStr(key)) {
            return;
        }
        LogUtil.i("key--> " + key + "  - " + value);
        sharedPreferences.edit().putFloat(key+ signKey, value).commit();
    }

    public float getFloat(String key) {
        if (!checkStr(key)) {
            return 0;
        }
        return sharedPreferences.getFloat(key+ signKey, 0);
    }

    public void putString(String key, String value) {
        // An empty value is not written and the old value stays, so remove is the way to clear an
        // entry.
        if (!checkStr(key) || !checkStr(value)) {
            return;
        }
        LogUtil.i("key--> " + key + "  - " + value);
        sharedPreferences.edit().putString(key+ signKey, value).commit();
    }

    public String getString(String key) {
        if (!checkStr(key)) {
            return DEFAULT_VALUE;
        }
        return sharedPreferences.getString(key+ signKey, DEFAULT_VALUE);
    }

    public void putBoolean(String key, boolean value) {
        if (!checkStr(key)) {
            return;
        }
        LogUtil.i("key--> " + key + "  - " + value);
        sharedPreferences.edit().putBoolean(key+ signKey, value).commit();
    }

    public void remove(String key) {
        if (!checkStr(key)) {
            return;
        }
        sharedPreferences.edit().remove(key + signKey).commit();
    }

    public boolean getBoolean(String key) {
        if(!checkStr(key)){
            return  Boolean.FALSE;
        }
        return sharedPreferences.getBoolean(key+signKey,Boolean.FALSE);
    }

    public void clear(){
         // Removes every entry, including the login flag and the stored sign key, but the
         // in-memory signKey keeps its value.
         sharedPreferences.edit().clear().commit();
    }

}
