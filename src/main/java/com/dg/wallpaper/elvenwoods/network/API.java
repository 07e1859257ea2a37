/*
 * Creates a new Interface proxy on each call from the client ApiClient returns.
 */
package com.dg.wallpaper.elvenwoods.network;

public class API {

    public static Interface getInstance() {
        return ApiClient.getClient().create(Interface.class);
    }

}
