/*
 * Plain holder for a game URL and two integer flags that control event and exception uploads. It
 * is filled either through the five-argument constructor or through the setters, and read back
 * through getters. toString prints all three fields. Nothing here checks values, so the URL may be
 * null and the flags may take any int.
 */
package com.rensara.sdk.bean;

public class AppidGameUrl {
    private String gameurl;
    private int upload_event_flag;
    private int upload_exception_flag;

    /**
     * The no-argument constructor leaves the URL null and both flags at zero until the setters
     * run.
     */
    public AppidGameUrl() {
    }

    public AppidGameUrl(String gameurl, int appid, int upload_stat_flag, int upload_event_flag, int upload_exception_flag) {
        this.gameurl = gameurl;
        this.upload_event_flag = upload_event_flag;
        this.upload_exception_flag = upload_exception_flag;
    }

    public int getUpload_event_flag() {
        return upload_event_flag;
    }

    public void setUpload_event_flag(int upload_event_flag) {
        this.upload_event_flag = upload_event_flag;
    }

    public int getUpload_exception_flag() {
        return upload_exception_flag;
    }

    public void setUpload_exception_flag(int upload_exception_flag) {
        this.upload_exception_flag = upload_exception_flag;
    }

    public String getGameurl() {
        return gameurl;
    }

    public void setGameurl(String gameurl) {
        this.gameurl = gameurl;
    }

    @Override
    public String toString() {
        return "AppidGameUrl{" +
                "gameurl='" + gameurl + '\'' +
                ", upload_event_flag=" + upload_event_flag +
                ", upload_exception_flag=" + upload_exception_flag +
                '}';
    }
}
