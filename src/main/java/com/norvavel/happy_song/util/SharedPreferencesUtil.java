/*
 * Keeps a handful of user and app values in one private preferences file through a single shared
 * object. Getters read a key and fall back to a fixed default when it is absent. Each setter puts
 * one value on the shared editor and commits it at once, so the write reaches storage before the
 * setter returns.
 */
package com.norvavel.happy_song.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Title: SharedPreferencesUtil
 * Description: set information by share-preference
 */
public class SharedPreferencesUtil {

    private SharedPreferences settings;
    /**
     * Created once and reused by every setter; puts made through getEditor stay pending until some
     * later commit.
     */
    private SharedPreferences.Editor editor;
    private static SharedPreferencesUtil instance;
    //文件名
    public static final String FILENAME = "SharedPreferences";
    //保存字段
    public static final String USERNAME = "username";
    public static final String UID = "uid";
    public static final String POINT = "point";
    public static final String RANK = "rank";
    public static final String COIN = "coin";
    public static final String GUIDE = "guide";
    //当前版本号
    public static final String VERSION = "version";
    public static final String UPDATEMSG = "updatemsg";// app更新信息

    private SharedPreferencesUtil(Context context) {
        this.settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        this.editor = this.settings.edit();
    }

    /**
     * Only the first caller's context opens the file; later calls get the same object whatever
     * context they pass.
     */
    public static SharedPreferencesUtil getInstance(Context context) {
        if (null == instance) {
            instance = new SharedPreferencesUtil(context);
        }
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return settings;
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    /**
     * Removes every key, so getters then return their defaults, e.g. getRank gives 1 and
     * getVersion gives "1.0".
     */
    public void clearAllData() {
        editor.clear();
        editor.commit();
    }

    public String getUsername() {
        return settings.getString(USERNAME, "");
    }

    public void setUsername(String name) {
        editor.putString(USERNAME, name);
        editor.commit();
    }

    public int getUid() {
        return settings.getInt(UID, 0);
    }

    public void setUid(int uid) {
        editor.putInt(UID, uid);
        editor.commit();
    }

    public int getPoint() {
        return settings.getInt(POINT, 0);
    }

    public void setPoint(int point) {
        editor.putInt(POINT, point);
        editor.commit();
    }

    public int getRank() {
        // Defaults to 1 rather than 0 when no rank is stored.
        return settings.getInt(RANK, 1);
    }

    public void setRank(int rank) {
        editor.putInt(RANK, rank);
        editor.commit();
    }

    public int getCoin() {
        return settings.getInt(COIN, 0);
    }

    public void setCoin(int coin) {
        editor.putInt(COIN, coin);
        editor.commit();
    }

    public Boolean getGuide() {
        return settings.getBoolean(GUIDE, false);
    }

    /**
     * A null argument throws NullPointerException when unboxed for putBoolean.
     */
    public void setGuide(Boolean guide) {
        editor.putBoolean(GUIDE, guide);
        editor.commit();
    }

    public String getVersion() {
        // "1.0" is returned until setVersion stores a value, and again after clearAllData.
        return settings.getString(VERSION, "1.0");
    }

    public void setVersion(String version) {
        editor.putString(VERSION, version);
        editor.commit();
    }

    public String getUpdateMsg() {
        return settings.getString(UPDATEMSG, "");
    }

    public void setUpdateMsg(String updateMsg) {
        editor.putString(UPDATEMSG, updateMsg);
        editor.commit();
    }

}
