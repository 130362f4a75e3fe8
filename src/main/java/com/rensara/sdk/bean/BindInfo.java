/*
 * code starts at -1 and the map starts empty; setBindInfoMap replaces the map, so a map fetched
 * earlier through getBindInfoMap keeps the old bindings.
 */
package com.rensara.sdk.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user's bindings: account type ("0" EG, "2" FB, "4" GP) to the bound name.
 */
public class BindInfo {
    private int code = -1;
    private Map<String, String> bindInfoMap = new HashMap<String, String>();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Map<String, String> getBindInfoMap() {
        return bindInfoMap;
    }

    public void setBindInfoMap(Map<String, String> bindInfoMap) {
        this.bindInfoMap = bindInfoMap;
    }
}
