/*
 * Declares one Retrofit GET request that fetches the companion game list.
 */
package com.dg.wallpaper.elvenwoods.network;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface Interface {

    /**
     * The package name passed in becomes the whole relative URL path.
     */
    @GET("{packageName}")
    Call<ArrayList<CompanionGamesResponse>> getCompanionGameList(@Path("packageName") String packageName);

}
