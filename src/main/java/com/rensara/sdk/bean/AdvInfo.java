/*
 * Holder of the server's ad list: code starts at -1, and clrea returns to that start with a null
 * array and a fresh empty id list.
 */
package com.rensara.sdk.bean;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads the server offers: their JSON items and their ids.
 */
public class AdvInfo {
    private int code = -1;
    private JSONArray jsonArray;
    private List<String> idList = new ArrayList<String>();

    public void clrea() {
        code = -1;
        jsonArray = null;
        // A new list rather than clear(), so a list handed out earlier by getIdList keeps its ids.
        idList = new ArrayList<String>();
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public List<String> getIdList() {
        return idList;
    }

    public void setIdList(List<String> idList) {
        this.idList = idList;
    }
}
