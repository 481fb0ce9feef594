/*
 * Static helpers for email checks, connectivity checks, and Gson-based storage of objects and
 * lists as JSON strings in the app's default SharedPreferences. Writers turn a value into JSON
 * with a fresh Gson and put it under a caller-chosen key. Readers fetch that string and rebuild
 * the value, so a reader needs the same key and a matching type as its writer. All storage methods
 * share the default preferences file, so keys written by setPreferenceObject, saveArrayList and
 * saveList live in one namespace.
 */
package com.wellevex.qualitycontrol.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellevex.qualitycontrol.models.QualityControlResponse;
import com.wellevex.qualitycontrol.viewmodels.ItemModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Helper {

    public static final String project_file = "Quality-Control";

    public static final String logInUser = "LogInUser";

    public static final String firstTimeApiCall = "isFirstTimeApiCall";

    public static final String locationSiteName = "locationSiteName";

    public static final String locationSiteId = "locationSiteId";

    public static final String unitName = "unitName";

    public static final String unitId = "unitId";

    public static final String floorName = "floorName";

    public static final String floorId = "floorId";

    public static final String departmentName = "departName";

    public static final String departmentId = "departId";

    public static final String homeSite = "Sites";

    public static final String homeUnit = "Units";

    public static final String homeFloor = "Floors";

    public static final String homeDepartment = "Departments";

    public static final String listCutting = "ListCutting";

    public static final String listStitching = "ListStitching";

    public static final String listChecking = "ListChecking";

    public static final String listPacking = "ListPacking";

    public static final String listSubStore = "ListSubStore";

    public static final String InProcess = "InProcess";

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which yields false. A
     * network that is still connecting counts as connected here, so true does not mean traffic can
     * flow yet.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * commit() writes synchronously and blocks until the disk write ends, unlike the apply() used
     * by the list savers. The value can be any object, but getPreferenceObjectJson reads it back
     * only as a QualityControlResponse.
     */
    public static void setPreferenceObject(Context context, Object obj, String name) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        editor.putString(name, json);
        editor.commit();
    }

    /**
     * A missing key gives the empty string, which Gson turns into null, so callers must handle a
     * null result.
     */
    public static QualityControlResponse getPreferenceObjectJson(Context context, String name) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String storedPrefrencesJson = settings.getString(name, "");
        Gson gson = new Gson();
        return gson.fromJson(storedPrefrencesJson, QualityControlResponse.class);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    public static void saveArrayList(List<ItemModel> list, String key,Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Returns null rather than an empty list when the key was never stored. The anonymous
     * TypeToken keeps the ArrayList<ItemModel> element type, so Gson builds ItemModel objects
     * instead of generic maps.
     */
    public static List<ItemModel> getArrayList(String key,Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        if (!prefs.contains(key)) {
            return null;
        }
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<ItemModel>>() {}.getType();
        return gson.fromJson(json, type);
    }
    /**
     * A null context is ignored without a log entry. A missing key only logs an error, so a second
     * call for the same key changes nothing.
     */
    public static void RemoveArrayList(String key,Context context) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // Check if the key exists before attempting to remove it
            if (prefs.contains(key)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove(key);
                editor.apply();
            } else {
                Log.e("SharedPreferences", "Key '" + key + "' does not exist.");
            }
        }
    }
    // Generic method to save a list to SharedPreferences
    public static <T> void saveList(List<T> list, String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        // The whole list becomes one JSON array string. getList with the same key and element
        // class reverses it.
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    // Generic method to retrieve a list from SharedPreferences
    public static <T> List<T> getList(String key, Context context, Class<T> clazz) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        if (!prefs.contains(key)) {
            return new ArrayList<>(); // Return an empty list if the key doesn't exist
        }

        String json = prefs.getString(key, null);
        // T is erased at runtime, so the list type is built from clazz. With String.class it
        // becomes ArrayList<String>, and Gson then builds each element as that class.
        Type type = TypeToken.getParameterized(ArrayList.class, clazz).getType();
        return gson.fromJson(json, type);
    }


}
