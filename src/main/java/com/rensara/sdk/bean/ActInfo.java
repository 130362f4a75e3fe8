/*
 * A plain holder with getters and setters; code is 0 and url null until set.
 */
package com.rensara.sdk.bean;

/**
 * Answer of the activity-page request: code and the page url.
 */
public class ActInfo {
    private int code;
    private String url;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
