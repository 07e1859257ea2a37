/*
 * Mirrors the list of unlocked wallpaper IDs between TinyDB and the SharedData map, where each
 * package name maps to a string holding a JSON array of IDs. readSharedFile copies this package's
 * list into TinyDB, writeSharedFile merges new IDs into the file, and unlockAll puts every index
 * into both.
 */
package com.dg.wallpaper.elvenwoods.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dg.wallpaper.elvenwoods.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

public class UnlockUtil {

    public static final String UNLOCKED_WALLPAPERS = "UNLOCKED_WALLPAPERS";

    public static void readSharedFile(Context context){

        String key =context.getPackageName();
        TinyDB shareddb=new TinyDB(context);
        try {
            String jsonRead=SharedData.loadSharedData();
            if (!TextUtils.isEmpty(jsonRead)) {
                JSONObject objRead = new JSONObject(jsonRead);
                // Throws when the file has no entry for this package, and the catch then leaves
                // TinyDB unchanged.
                String unlockedlist = objRead.getString(key);
                ArrayList<String> listRead = new Gson().fromJson(unlockedlist, new TypeToken<ArrayList<String>>() {
                }.getType());
                shareddb.putListString(UNLOCKED_WALLPAPERS, listRead);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    /**
     * The merge keeps the stored order and appends unseen items, so stored ["0","2"] plus
     * ["2","3"] gives ["0","2","3"]. Entries for other packages are written back unchanged. If the
     * load or parse fails, objRead stays null and the file is replaced by newlist alone. If only
     * the key is missing, the other entries are kept.
     */
    public static void writeSharedFile(String key ,ArrayList<String> newlist){

        if (!TextUtils.isEmpty(key)){
            if (newlist!=null && !newlist.isEmpty()){
                JSONObject objRead=null;
                try{
                    String jsonRead= SharedData.loadSharedData();
                    objRead = new JSONObject(jsonRead);

                    String unlockedlist = objRead.getString(key);
                    ArrayList<String> listRead = new Gson().fromJson(unlockedlist, new TypeToken<ArrayList<String>>() {}.getType());
                    for (String item:newlist){
                        if (!listRead.contains(item)){
                            listRead.add(item);
                        }
                    }

                    objRead.remove(key);
                    // The list is stored as a JSON string, not an array, because saveSharedData
                    // accepts only string values.
                    objRead.put(key, new Gson().toJson(listRead));
                    SharedData.saveSharedData(objRead.toString());

                }catch (Exception e1) {
                    e1.printStackTrace();
                    if (objRead==null){
                        objRead = new JSONObject();
                    }
                    try{
                        objRead.put(key, new Gson().toJson(newlist));
                        SharedData.saveSharedData(objRead.toString());

                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    public static void unlockAll(Context context) {
        TinyDB shareddb = new TinyDB(context);
        int wallpaperCount = context.getResources().getInteger(R.integer.wallpaper_count);
        String key =context.getPackageName();

        // IDs are the indexes as strings, so a count of 3 gives "0","1","2". A count of 0 gives an
        // empty list, and writeSharedFile then leaves the file alone.
        ArrayList<String> list = new ArrayList<>(wallpaperCount);
        for (int i = 0; i < wallpaperCount; i++) {
            list.add(i, String.valueOf(i));
        }
        shareddb.putListString(UNLOCKED_WALLPAPERS, list);
        writeSharedFile(key,list);

    }
}
