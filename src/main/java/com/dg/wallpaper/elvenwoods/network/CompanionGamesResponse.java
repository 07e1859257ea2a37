package com.dg.wallpaper.elvenwoods.network;

/**
 * One companion game as the server lists it: its icon's URL and its install link.
 */
public class CompanionGamesResponse {

    private String icon;
    private String installLink;

    public String getIcon() {
        return icon;
    }

    public String getInstallLink() {
        return installLink;
    }
}
