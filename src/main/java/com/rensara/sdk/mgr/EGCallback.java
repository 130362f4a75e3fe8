/*
 * Declares the result listeners of the SDK's internal requests and managers. Each one, apart from
 * the uid lookup, passes a status code and a result. The callers here treat code 0 as success.
 */
package com.rensara.sdk.mgr;

import com.rensara.sdk.bean.AdConfig;
import com.rensara.sdk.bean.AdvInfo;
import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.bean.EGUserInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * Callbacks of the SDK's internal requests; most are called on worker threads.
 */
public class EGCallback {

    public interface LoginCallback {
        void onLoginResult(int code, EGUserInfo userInfo);
    }

    public interface BindInfoCallback {
        void onBindInfoResult(int code, BindInfo bindInfo);
    }

    public interface AdConfigCallback {
        void onResult(int code, ArrayList<AdConfig> list);
    }

    public interface AdvCallback {
        void onAdvResult(int code, AdvInfo advInfo);
    }

    /**
     * AdvMgr opens the url only when the code is 0 and the url is not empty.
     */
    public interface ActCallBack {
        void getActUrl(int code, String url);
    }

    public interface GetFbCPUidCallback {
        void onGetUidResult(Map<String, String> fbIdToCpUid);
    }
}
