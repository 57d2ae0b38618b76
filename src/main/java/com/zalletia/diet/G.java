/*
 * Application subclass that runs first in the process. It publishes the application context, a
 * layout inflater and itself through static fields, and lazily creates one Volley request queue
 * that every addToRequestQueue call shares.
 */
package com.zalletia.diet;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class G extends Application{

    public static Context appContext;
    public static LayoutInflater layoutInflater;
    /**
     * Base address for server requests; ActivityTypeNarmesh appends the script path and query to
     * it.
     */
    public static String serverUrl = "https://diet.example/robottest/v3";
    private SharedPreferences settingsPrefs;
    private static G instance;

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        settingsPrefs = appContext.getSharedPreferences("setting", MODE_PRIVATE);
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        instance =this;

    }


    public static synchronized  G getInstance(){
        return instance;
    }

    /**
     * Created on first use with the application context, then reused for every later request.
     */
    public RequestQueue getRequestQueue(){
        if(requestQueue==null){
            requestQueue= Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }


    public <T> void addToRequestQueue(Request<T> request) {
        // Every request gets the same tag, so cancelling by that tag would affect all queued
        // requests at once.
        request.setTag("TAG");
        getRequestQueue().add(request);
    }

    private int requestCount = 0;


}
