/*
 * Process-wide singleton over the teltanex_sdk SharedPreferences file. It holds the push list
 * JSON, flags, day numbers stored per key, installed package names and two rotation positions.
 * Every write uses commit and so finishes before it returns. getPushModelList parses the JSON
 * again on each call, and the read-then-write methods are synchronized.
 */
package com.dalnobex.ad.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SDK的本地存储(SharedPreferences)，工作线程和UI线程都会调用
 */
public class TeltanexPre {
    private static TeltanexPre teltanexPre = null;

    private SharedPreferences preferences;

    private TeltanexPre(Context context) {
        // The application context keeps the singleton from holding an activity.
        preferences = context.getApplicationContext().getSharedPreferences("teltanex_sdk", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public static synchronized TeltanexPre getInstance(Context context) {
        if (teltanexPre == null) {
            teltanexPre = new TeltanexPre(context);
        }
        return teltanexPre;
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    /**
     * 保存服务器返回的push列表(json)
     */
    public void savePushMsg(String json) {
        preferences.edit().putString("push_msg", json).commit();
    }

    public void saveMsgUpdate(boolean update) {
        preferences.edit().putBoolean("msg_update", update).commit();
    }

    /**
     * 解析保存的push列表，没有或解析失败时返回空list(不会返回null)
     */
    public List<PushModel> getPushModelList() {
        List<PushModel> list = null;
        try {
            // With nothing saved the string is null, Gson then returns null, and the method falls
            // through to the empty list.
            list = new Gson().fromJson(preferences.getString("push_msg", null), new TypeToken<List<PushModel>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // A JSON null or a failed parse also ends here, so callers never receive null.
        return list == null ? new ArrayList<PushModel>() : list;
    }

    /**
     * 第一次调用返回true，之后都返回false
     */
    public synchronized boolean isFirstRun() {
        // Reads with a default of true and then stores false, so only the first call ever sees
        // true; synchronization stops two threads from both seeing it.
        boolean first = preferences.getBoolean("first_run", true);
        preferences.edit().putBoolean("first_run", false).commit();
        return first;
    }

    public void savePushDate(String key, int day) {
        // Keys get the prefix push_date_, so getPushDate must be given the same bare key.
        preferences.edit().putInt("push_date_" + key, day).commit();
    }

    /**
     * 没有保存过时返回0
     */
    public int getPushDate(String key) {
        return preferences.getInt("push_date_" + key, 0);
    }

    /**
     * 把已安装的push应用包名加入本地列表
     */
    public synchronized void saveIntoInstalledList(String packageName) {
        // Copies the returned set before adding to it, because the set from getStringSet must not
        // be modified; duplicate names collapse in the HashSet.
        Set<String> installed = new HashSet<String>(preferences.getStringSet("installed_list", new HashSet<String>()));
        installed.add(packageName);
        preferences.edit().putStringSet("installed_list", installed).commit();
    }

    public int getExitFullPosition() {
        return preferences.getInt("exit_full_position", 0);
    }

    public void saveExitFullPosition(int position) {
        preferences.edit().putInt("exit_full_position", position).commit();
    }

    public int getBannerPosition() {
        return preferences.getInt("banner_position", 0);
    }

    public void saveBannerPositon(int position) {
        preferences.edit().putInt("banner_position", position).commit();
    }
}
