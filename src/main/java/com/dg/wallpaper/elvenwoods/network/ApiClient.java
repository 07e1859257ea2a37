package com.dg.wallpaper.elvenwoods.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * The companion games server's address is a setting: the system property below, by default
     * the stand-in server of stubs/companiongames on this machine.
     */
    public static final String BASE_URL_PROPERTY = "companion.games.url";
    public static final String DEFAULT_BASE_URL = "http://localhost:8089/";

    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
