/*
 * Keeps one shared Volley request queue, fixed service addresses and path suffixes, a callback
 * interface for string responses, and a helper that builds request URLs. buildURL appends a suffix
 * to whatever root it is given and then adds encoded query parameters.
 */
package com.drarador.selfinspect.models;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.drarador.selfinspect.utils.KeyValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HTTPModel {
    /**
     * Created lazily by the first getRequestQueue call and then reused for every later call.
     */
    private static RequestQueue mRequestQueue;
    public static final String URL_ID_PHOTO = "https://id-photo-service.example:9000";
    public static final String INITIAL_VERIFY_URL = "https://api.vehicle-portal.example/index.php/mobile/SelfInspectURL";

    public final static String URL_APP_DATA_EXTENSION = "/index.php/tablet/AppData";
    public final static String URL_SELF_INSPECT_POST_EXTENSION = "/index.php/tablet/SelfInspectPost";
    public final static String URL_ID_INFO_EXTENSION = "/index.php/tablet/GetIdInfo";
    public final static String URL_AUTH_EXTENSION = "/index.php/tablet/selfInspectAuth";
    public final static String URL_VEHICLE_BY_VIN_EXTENSION = "/index.php/tablet/vehiclebyvin";
    public final static String URL_VEHICLE_DATA_EXTENSION = "/index.php/tablet/VehicleData";


    /**
     * The queue is built with the first caller's context only. Every call clears the response
     * cache, so cached earlier responses are not served again.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        mRequestQueue.getCache().clear();
        return mRequestQueue;
    }


    public interface VolleyCallback {
        void onSuccess(String result);
        void onError(VolleyError error);
    }



    public static String buildURL(String root, String endPoint, KeyValuePair[] params) {
        StringBuilder urlBuilder = new StringBuilder(root);
        urlBuilder.append(endPoint);
        if (params.length > 0) {
            urlBuilder.append("?");
            boolean first = true;
            for (KeyValuePair p : params) {
                if (!first) {
                    urlBuilder.append("&");
                }
                urlBuilder.append(p.key);
                urlBuilder.append("=");
                try {
                    urlBuilder.append(URLEncoder.encode(p.value, "utf-8"));
                }
                catch (UnsupportedEncodingException e) {
                    // Falls back to the raw, unencoded value.
                    urlBuilder.append(p.value);
                }
                first = false;
            }
        }
        // Logs the full URL, query values included.
        Log.i("LOG",  "buildURL: " + urlBuilder.toString());
        return urlBuilder.toString();
    }
}
