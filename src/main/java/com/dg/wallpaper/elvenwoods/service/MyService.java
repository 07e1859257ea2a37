/*
 * A started service that fetches this package's companion game list and caches it. onStartCommand
 * enqueues the Retrofit call, and the service stops itself after a response or a failure.
 * putCompanionGames writes each entry as a Gson JSON string into a TinyDB string list, and
 * getCompanionGames reads the strings back as the given class. Both helpers share the static db
 * and create it lazily, so they work even if onCreate has not run.
 */
package com.dg.wallpaper.elvenwoods.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dg.wallpaper.elvenwoods.network.API;
import com.dg.wallpaper.elvenwoods.network.CompanionGamesResponse;
import com.dg.wallpaper.elvenwoods.utils.TinyDB;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyService extends Service {
    private static final String TAG = "MyService";


    static TinyDB db;
    private ArrayList<CompanionGamesResponse> companionGameList;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        db = new TinyDB(this);
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getCompanionGamesFromServer();
        // With START_STICKY the system restarts the service if it is killed, and the restart calls
        // onStartCommand again, which fetches the list again.
        return START_STICKY;
    }

    public void getCompanionGamesFromServer() {
        Call<ArrayList<CompanionGamesResponse>> call = API.getInstance().getCompanionGameList(getPackageName());

        call.enqueue(new Callback<ArrayList<CompanionGamesResponse>>() {
            @Override
            public void onResponse(Call<ArrayList<CompanionGamesResponse>> call, Response<ArrayList<CompanionGamesResponse>> response) {
                if (response.isSuccessful()) {
                    companionGameList = response.body();
                    putCompanionGames(getApplicationContext(),"companionGames",companionGameList);
                }
                // The service stops after any response, successful or not, so each start serves
                // exactly one fetch.
                stopSelf();

            }

            @Override
            public void onFailure(Call<ArrayList<CompanionGamesResponse>> call, Throwable t) {
                Log.i(TAG, "onFailure: Failed getCompanionGamesFromServer");
                stopSelf();
            }
        });
    }

    public static void putCompanionGames(Context context,String key, ArrayList <CompanionGamesResponse> objArray) {

        if (db==null){
            db = new TinyDB(context);
        }
        db.checkForNullKey(key);
        Gson gson = new Gson();
        ArrayList<String> objStrings = new ArrayList<>();
        // Each element becomes one JSON string, so an empty list is stored as an empty string
        // list.
        for (Object obj : objArray) {
            objStrings.add(gson.toJson(obj));
        }
        db.putListString(key, objStrings);
    }

    public static ArrayList<CompanionGamesResponse> getCompanionGames(Context context,String key, Class<?> mClass) {
        Gson gson = new Gson();
        if (db==null){
            db = new TinyDB(context);
        }
        ArrayList<String> objStrings = db.getListString(key);
        ArrayList<CompanionGamesResponse> objects = new ArrayList<>();

        for (String jObjString : objStrings) {
            // mClass must be CompanionGamesResponse or a subclass of it, otherwise this cast
            // throws ClassCastException.
            CompanionGamesResponse value = (CompanionGamesResponse) gson.fromJson(jObjString, mClass);
            objects.add(value);
        }
        return objects;
    }


}
