/*
 * Collects the SDK's HTTP calls to the game backend. Most request methods build a string map, sign
 * it with EGUtil.getMd5Sign after the other entries, send it through EGHttpUtil as GET or POST,
 * parse the reply with EGParserJson and pass the result to a callback. Most of the work runs
 * inside a runnable handed to EGTurAsyncTask.runAsyncParallel or to a new Thread, and callbacks
 * are called from there; getGameUrl is the exception and switches to the activity's UI thread.
 * Many methods delegate to doReqForEGNetCall, which sends the map unchanged, or to
 * doReqForEGNetCallWithDeviceId, which first adds device_id and sign. State shared with other
 * managers includes EGLoginMgr.mUserInfo (written by the login paths), EGPayMgr.mPayInfo (read by
 * the pay calls) and the upload_event_flag preference, which getGameUrl writes and SendEventTrue
 * reads.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.ActInfo;
import com.rensara.sdk.bean.AdConfig;
import com.rensara.sdk.bean.AdvInfo;
import com.rensara.sdk.bean.AppidGameUrl;
import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.google.Gp;
import com.rensara.utils.EGConfig;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGTurAsyncTask;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkMgr {
    private static NetWorkMgr mInstance = null;
    private static String TAG = "==NetWorkMgr==";
    /**
     * Messages used by NetworkResult: index 0 is set by networkErr and index 1 by serverErr.
     */
    private static String[] reasons = {
            "please check your network",
            "server is error",
    };
    public static String egpoint = "-100";

    /**
     * Receives whatever EGHttpUtil.getBitmapforUrl returned, and is called from inside the
     * runnable given to runAsyncParallel.
     */
    public interface EGImageCallBack {
        void onResult(Bitmap out);
    }

    /**
     * Common callback for the request methods. In every call made from this class, code equals
     * out.code, except on the failure paths of doBindFb and doBindGp, which pass 2 and a null out.
     */
    public interface EGNetCallBack {
        void onResult(int code, NetworkResult out);
    }

    /**
     * A new instance starts with code -200, the same code networkErr sets, and with result null.
     */
    public static class NetworkResult {
        public int code = -200;
        public String result;

        public void networkErr() {
            code = -200;
            result = reasons[0];
        }

        /**
         * serverErr uses -1, so a caller can tell a server failure from the -200 network case.
         */
        public void serverErr() {
            code = -1;
            result = reasons[1];
        }
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NetWorkMgr getInstance() {
        if (mInstance == null) {
            mInstance = new NetWorkMgr();
        }
        return mInstance;
    }

    /**
     * Downloads the image inside the runAsyncParallel runnable and hands the bitmap to callback
     * from there; with a null callback the result is dropped after it is logged.
     */
    public void dogetImageforUrl(final String url, final EGImageCallBack callback) {
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                Bitmap bitmap = EGHttpUtil.getBitmapforUrl(url);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doReqForEGNetCall " + url + " " + bitmap);
                if (null != callback) callback.onResult(bitmap);
            }
        });
    }

    //安装渠道上报
    public void install_referrer_list(final Activity context, final String referrer_date, final long referrer_click_time,
                                       final long refferrer_install_time,int referrer_lanunched) {
        // The activity is needed below for get_device_code and for the advertising ID lookup, so
        // without one no request is made.
        if (context == null) {
            return;
        }
        // Runs on a plain new Thread, and no callback reports the outcome to the caller.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("app_id", EGSDKImpl.getInstance().getAppId());
                map.put("client", "android");
                map.put("phone_model", Build.MODEL + "," + Build.VERSION.RELEASE);
                map.put("referrer_date", referrer_date);
                map.put("referrer_click_time", referrer_click_time+"");
                map.put("refferrer_install_time", refferrer_install_time+"");
                map.put("referrer_lanunched", ""+referrer_lanunched);

                map.put("device_code", EGUtil.get_device_code(context));
                // The advertising ID is looked up on this background thread, and an empty result
                // is sent as the literal no.
                String device_id = EGUtil.getAdvertiseIdInThread(context);
                map.put("device_id", TextUtils.isEmpty(device_id) ? "no" : device_id);
                // The sign is computed after every other entry is in place, so it covers all of
                // them.
                map.put("sign", EGUtil.getMd5Sign(map));
                String url="https://safeapi.gamehost.example/gameusersdk/user/install_referrer_list";
                String result = EGHttpUtil.doPost(url, map);
                Log.i("TAG**", "https://safeapi.gamehost.example/gameusersdk/user/install_referrer_list-----result---" + result);
                try {
                    // A reply that is not JSON throws into the catch below, which only logs, so
                    // first_install stays unset.
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    //接口通信成功，标记为true.
                    if (code == 0) {
                        // Only code 0 records the report in the save_order preferences.
                        EGPreference.saveByPref(EGSDKImpl.getInstance().getContext(), "first_install", "true", "save_order");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("TAG**", "Exception----" + e.toString());
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * Fire-and-forget POST to any url. It adds sign directly to the caller's prams map, so that
     * map is changed by this call and should not be modified while the thread runs. The response
     * is only logged.
     */
    public void getAnyRequest(final String url, final HashMap<String,String> prams) {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                prams.put("sign", EGUtil.getMd5Sign(prams));
                String result = EGHttpUtil.doPost(url, prams);
                Log.i("TAG**", url+"-----result---" + result);

                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("TAG**", "Exception----" + e.toString());
                }
            }
        };

        new Thread(r).start();
    }


    /**
     * Reports a CDN check with type 0. Caller values are turned into strings with toString, and
     * null or empty ones are dropped rather than sent. The fixed entries are put after the loop,
     * so a caller key named type, is_wifi, app_id or uid is overwritten. When no user is logged
     * in, a caller-supplied uid is kept.
     */
    public void cdnCheck(final HashMap<String ,Object> map,final EGNetCallBack callBack) {

        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {

                // Example: {a: 1, b: null, c: ""} becomes a=1 only, and b and c are logged as
                // empty.
                Map<String, String> prams = new HashMap<String, String>();
                Iterator it = map.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    Object value = map.get(key);
                    String t = null;
                    if (value != null) {
                        t = value.toString();
                    }
                    if (t != null && !TextUtils.isEmpty(t)) {
                        prams.put(key,t);
                        EGUtil.log(EGSDKImpl.getInstance().getContext(), "tag**", key + "--------" + value);
                    } else {
                        EGUtil.log(EGSDKImpl.getInstance().getContext(), "tag**", key + "------empty--");
                    }
                }

                prams.put("type", "0");
                prams.put("is_wifi",EGUtil.isWifi(EGSDKImpl.getInstance().getContext()));
                prams.put("app_id", EGSDKImpl.getInstance().getAppId());
                EGUserInfo tmpInfo = EGSDKImpl.getInstance().getUserInfo();
                if (tmpInfo != null) {
                    prams.put("uid", tmpInfo.longUid);
                }
                // Signing comes after both the caller's entries and the fixed entries, so the sign
                // covers the final map.
                prams.put("sign", EGUtil.getMd5Sign(prams));
                String url = "https://safeapi.gamehost.example/gameusersdk/user/user_cdn_list";
                String result = EGHttpUtil.doPost(url, prams);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, url + "..." + result);
                NetworkResult out = EGParserJson.parserPostJson(result);
                if (callBack != null) callBack.onResult(out.code, out);
            }
        });
    }

    /**
     * Same endpoint and flow as cdnCheck but with type 2. A caller key request_url is sent as
     * file_url, and cdn_url and file_size are always replaced by the literal set after the loop.
     */
    public void checkLoginRequest(final HashMap<String ,Object> map,final EGNetCallBack callBack) {

        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {

                Map<String, String> prams = new HashMap<String, String>();
                Iterator it = map.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    Object value = map.get(key);
                    String t = null;
                    if (value != null) {
                        t = value.toString();
                    }
                    if (t != null && !TextUtils.isEmpty(t)) {

                        // Example: {request_url: a, file_size: 10} yields file_url=a, and
                        // file_size is then overwritten by the fixed literal.
                        if(key.equals("request_url")){
                            prams.put("file_url",t);
                        }else {
                            prams.put(key,t);
                        }

                        EGUtil.log(EGSDKImpl.getInstance().getContext(), "tag**", key + "--------" + value);
                    } else {
                        EGUtil.log(EGSDKImpl.getInstance().getContext(), "tag**", key + "------empty--");
                    }
                }

                prams.put("cdn_url","**");
                prams.put("file_size","**");


                prams.put("type", "2");
                prams.put("is_wifi",EGUtil.isWifi(EGSDKImpl.getInstance().getContext()));
                prams.put("app_id", EGSDKImpl.getInstance().getAppId());
                EGUserInfo tmpInfo = EGSDKImpl.getInstance().getUserInfo();
                if (tmpInfo != null) {
                    prams.put("uid", tmpInfo.longUid);
                }
                prams.put("sign", EGUtil.getMd5Sign(prams));
                String url = "https://safeapi.gamehost.example/gameusersdk/user/user_cdn_list";
                String result = EGHttpUtil.doPost(url, prams);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, url + "..." + result);
                NetworkResult out = EGParserJson.parserPostJson(result);
                if (callBack != null) callBack.onResult(out.code, out);
            }
        });
    }

    /**
     * Identical to checkLoginRequest apart from type 3, including the request_url renaming and the
     * fixed cdn_url and file_size.
     */
    public void checkGameRequest(final HashMap<String ,Object> map,final EGNetCallBack callBack) {

        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {

                Map<String, String> prams = new HashMap<String, String>();
                Iterator it = map.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    Object value = map.get(key);
                    String t = null;
                    if (value != null) {
                        t = value.toString();
                    }
                    if (t != null && !TextUtils.isEmpty(t)) {

                        if(key.equals("request_url")){
                            prams.put("file_url",t);
                        }else {
                            prams.put(key,t);
                        }

                        EGUtil.log(EGSDKImpl.getInstance().getContext(), "tag**", key + "--------" + value);
                    } else {
                        EGUtil.log(EGSDKImpl.getInstance().getContext(), "tag**", key + "------empty--");
                    }
                }
                prams.put("cdn_url","**");
                prams.put("file_size","**");

                prams.put("type", "3");
                prams.put("is_wifi",EGUtil.isWifi(EGSDKImpl.getInstance().getContext()));
                prams.put("app_id", EGSDKImpl.getInstance().getAppId());
                EGUserInfo tmpInfo = EGSDKImpl.getInstance().getUserInfo();
                if (tmpInfo != null) {
                    prams.put("uid", tmpInfo.longUid);
                }
                prams.put("sign", EGUtil.getMd5Sign(prams));
                String url = "https://safeapi.gamehost.example/gameusersdk/user/user_cdn_list";
                String result = EGHttpUtil.doPost(url, prams);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, url + "..." + result);
                NetworkResult out = EGParserJson.parserPostJson(result);
                if (callBack != null) callBack.onResult(out.code, out);
            }
        });
    }

    /**
     * The type 4 variant does not rename keys, so a caller's request_url goes out under its own
     * name. file_url and cdn_url are replaced by the literal, while a caller's file_size is sent
     * as given.
     */
    public void checkHeartRequest(final HashMap<String ,Object> map,final EGNetCallBack callBack) {

        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {

                Map<String, String> prams = new HashMap<String, String>();
                Iterator it = map.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    Object value = map.get(key);
                    String t = null;
                    if (value != null) {
                        t = value.toString();
                    }
                    if (t != null && !TextUtils.isEmpty(t)) {
                        prams.put(key,t);
                        EGUtil.log(EGSDKImpl.getInstance().getContext(), "tag**", key + "--------" + value);
                    } else {
                        EGUtil.log(EGSDKImpl.getInstance().getContext(), "tag**", key + "------empty--");
                    }
                }
                prams.put("file_url","**");
                prams.put("cdn_url","**");

                prams.put("type", "4");
                prams.put("is_wifi",EGUtil.isWifi(EGSDKImpl.getInstance().getContext()));
                prams.put("app_id", EGSDKImpl.getInstance().getAppId());
                EGUserInfo tmpInfo = EGSDKImpl.getInstance().getUserInfo();
                if (tmpInfo != null) {
                    prams.put("uid", tmpInfo.longUid);
                }
                prams.put("sign", EGUtil.getMd5Sign(prams));
                String url = "https://safeapi.gamehost.example/gameusersdk/user/user_cdn_list";
                String result = EGHttpUtil.doPost(url, prams);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, url + "..." + result);
                NetworkResult out = EGParserJson.parserPostJson(result);
                if (callBack != null) callBack.onResult(out.code, out);
            }
        });
    }







    /**
     * Fetches the game URL inside the runAsyncParallel runnable, then parses the reply and calls
     * back on the activity's UI thread. When there is no context at call time it returns without
     * any callback.
     */
    public void getGameUrl(final EGSDK.GameUrlCallback callback) {
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "getGameUrl ......");
        if (EGSDKImpl.getInstance().getContext() == null) return;
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                EGSDKImpl sdkImpl = EGSDKImpl.getInstance();
                EGSDKImpl.getInstance().getUserInfo();
                Map<String, String> prams = new HashMap<String, String>();
                prams.put("app_id", sdkImpl.getAppId());
                prams.put("package_version", "1");
                prams.put("client", "android");
                prams.put("server_type", "1");
                prams.put("sign", EGUtil.getMd5Sign(prams));
                final String url = "https://safeapi.gamehost.example/gameusersdk/user/get_game_url";
                final String postResult = EGHttpUtil.doPost(url, prams);

                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG,
                        "getGameUrl " + url + " " + postResult);

                // Parsing and every callback path below run on the UI thread, so callback code may
                // update views directly.
                EGSDKImpl.getInstance().getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            // An empty body and the literal Disconnet string both count as
                            // failure, with a null payload.
                            if (TextUtils.isEmpty(postResult)) {
                                callback.onResult(EGSDK.EG_CODE_FAIL, null);
                                return;
                            }
                            if ("Disconnet".equals(postResult)) {
                                callback.onResult(EGSDK.EG_CODE_FAIL, null);
                                return;
                            }
                            try {
                                JSONObject json = new JSONObject(postResult);
                                // code is read with getString, so a missing key throws into the
                                // catch and reports failure; the string is converted by str2Int
                                // with -1 as the default.
                                int code = EGUtil.str2Int(json.getString("code"), -1);
                                if (0 == code) {
                                    // When code is 0 but result is absent, neither branch runs a
                                    // callback, so the caller hears nothing.
                                    if (json.has("result")) {
                                        JSONObject jAppidGameUrl = json.getJSONObject("result");
                                        AppidGameUrl appidGameUrl = new AppidGameUrl();
                                        appidGameUrl.setGameurl(jAppidGameUrl.optString("game_url"));

                                        // optInt gives 0 when the key is absent. The value is
                                        // stored as a string, and SendEventTrue stops sending only
                                        // when this stored value is -1.
                                        int upload_event_flag = jAppidGameUrl.optInt("upload_event_flag");
                                        EGPreference.saveByPref(EGSDKImpl.getInstance().getContext(), "upload_event_flag",upload_event_flag+"","save_order");
                                        callback.onResult(EGSDK.EG_CODE_SUCCESS, appidGameUrl);
                                    }
                                } else {
                                    callback.onResult(EGSDK.EG_CODE_FAIL, null);
                                }
                            } catch (Exception e) {
                                callback.onResult(EGSDK.EG_CODE_FAIL, null);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts device_code and uid on a new Thread. The response is only logged, and an exception
     * thrown while creating or starting the thread is swallowed.
     */
    public void upload_referrer_list(final Activity context, final String uid) {
        if (context == null) {
            return;
        }
        try {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("device_code", EGUtil.get_device_code(context));
                    map.put("uid", uid);
                    // The sign is put last so it covers device_code and uid.
                    map.put("sign", EGUtil.getMd5Sign(map));
                    String url = "https://safeapi.gamehost.example/gameusersdk/user/update_referrer_list";
                    String result = EGHttpUtil.doPost(url, map);
                    Log.i("TAG**", "https://safeapi.gamehost.example/gameusersdk/user/update_referrer_list-----result---" + result);
                }
            };
            new Thread(r).start();
        } catch (Exception e) {

        }
    }

    /**
     * Sends map exactly as given, so callers sign it first, as doRequestEGPointAndPrice and
     * checkAudit do. GET builds the query string with pingGetUrl and parses with parserGetResult;
     * POST parses with parserPostJson. Any other method leaves out null, and then no callback is
     * made.
     */
    public void doReqForEGNetCall(final EGHttpUtil.Method method, final String url,
                                  final Map<String, String> map, final EGNetCallBack callback) {

        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                String result = null;
                NetworkResult out = null;
                if (method == EGHttpUtil.Method.GET) {
                    String getURL = EGHttpUtil.pingGetUrl(url, map);
                    result = EGHttpUtil.doGet(getURL);
                    out = EGParserJson.parserGetResult(result);
                } else if (method == EGHttpUtil.Method.POST) {
                    result = EGHttpUtil.doPost(url, map);
                    out = EGParserJson.parserPostJson(result);
                }
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doReqForEGNetCall " + url + " " + result);
                if (null != callback && null != out) callback.onResult(out.code, out);
            }
        });
    }

    /**
     * Like doReqForEGNetCall, but device_id and sign are added inside the runnable. Callers
     * therefore pass an unsigned map, and that map is modified by the call.
     */
    public void doReqForEGNetCallWithDeviceId(final EGHttpUtil.Method method, final String url,
                                              final Map<String, String> map, final EGNetCallBack callback) {

        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                // This runs before pingGetUrl, so for GET the added device_id and sign also end up
                // in the query string.
                addDeveiceIdAndSign(map);
                String result = null;
                NetworkResult out = null;
                if (method == EGHttpUtil.Method.GET) {
                    String getURL = EGHttpUtil.pingGetUrl(url, map);
                    EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "url:-----------" + getURL);
                    result = EGHttpUtil.doGet(getURL);
                    out = EGParserJson.parserGetResult(result);
                } else if (method == EGHttpUtil.Method.POST) {
                    result = EGHttpUtil.doPost(url, map);
                    out = EGParserJson.parserPostJson(result);
                }
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doReqForEGNetCall " + url + " " + result);
                if (null != callback && null != out) callback.onResult(out.code, out);
            }
        });
    }


    //贝宝特殊解析
    public void doReqForEGNetCallWithDeviceId(final EGHttpUtil.Method method, final String url,
                                              final Map<String, String> map, final EGNetCallBack callback,boolean isvesion) {

        // This overload neither adds device_id nor signs, so map must arrive complete. Apart from
        // logging the GET url, it differs from doReqForEGNetCall only in parsing GET replies with
        // parserGetResultforPaypal.
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                String result = null;
                NetworkResult out = null;
                if (method == EGHttpUtil.Method.GET) {
                    String getURL = EGHttpUtil.pingGetUrl(url, map);
                    EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "url:-----------" + getURL);
                    result = EGHttpUtil.doGet(getURL);
                    out = EGParserJson.parserGetResultforPaypal(result);
                } else if (method == EGHttpUtil.Method.POST) {
                    result = EGHttpUtil.doPost(url, map);
                    out = EGParserJson.parserPostJson(result);
                }
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doReqForEGNetCall " + url + " " + result);
                if (null != callback && null != out) callback.onResult(out.code, out);
            }
        });
    }

    /**
     * Adds the advertising ID as device_id and then a sign over the whole map, changing the map it
     * is given. A NullPointerException from either call is only printed. The request still goes
     * out with whichever entries were already added: neither if the first call threw, device_id
     * without sign if the second did.
     */
    private void addDeveiceIdAndSign(Map<String, String> map){
        Activity mActivity = EGSDKImpl.getInstance().getContext();
        try {
            map.put("device_id", EGUtil.getAdvertiseIdInThread(mActivity));
            map.put("sign", EGUtil.getMd5Sign(map));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    //获取支撑币面额
    public void doRequestEGPointAndPrice(final EGNetCallBack callBack) {
        // Builds and signs the map on the caller's thread, then sends it as a GET through
        // doReqForEGNetCall. good_id is read from EGPayMgr.mPayInfo, so the pay info must be set
        // first. uid and access_token are left out when no user is logged in.
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doRequestEGPointAndPrice.........");
        Map<String, String> cfgItem = EGPayMgr.getInstance().mPayInfo;
        EGUserInfo user = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> map = new HashMap<String, String>();
        if (user != null) {
            map.put("uid", user.longUid);
            map.put("access_token", user.token);
        }
        map.put("good_id", cfgItem.get("goods_id"));
        map.put("sign", EGUtil.getMd5Sign(map));
        doReqForEGNetCall(EGHttpUtil.Method.GET, "https://safeapi.gamehost.example/gamepaysdk/eg_pay/pre_data", map, callBack);
    }

    //获取预请求接口的
    public void getThirdpayUser(final EGNetCallBack callback) {
        // Reads uid and cp_uid from the current user without a null check, so a logged-in user is
        // a precondition. role_vip is sent only when mPayInfo holds a non-empty value. The POST
        // reply is parsed with parserGetResult.
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "getThirdpayUser ......");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                EGSDKImpl sdkImpl = EGSDKImpl.getInstance();
                EGUserInfo tmpInfo = EGSDKImpl.getInstance().getUserInfo();
                Map<String, String> prams = new HashMap<String, String>();
                prams.put("uid", tmpInfo.longUid);
                prams.put("cp_uid", tmpInfo.uid);
                prams.put("app_id", sdkImpl.getAppId());
                prams.put("platform", "android");
                prams.put("language", EGUtil.getLanguage(EGSDKImpl.getInstance().getContext()));
                prams.put("goods_id", EGPayMgr.getInstance().mPayInfo.get("goods_id"));
                String role_vip = EGPayMgr.getInstance().mPayInfo.get("role_vip");
                if (!TextUtils.isEmpty(role_vip)) {
                    prams.put("role_vip", role_vip);
                }
                prams.put("sign", EGUtil.getMd5Sign(prams));
                final String url = "https://safeapi.gamehost.example/gamepaysdk/purchase_order/pre_pay_v4";
                final String postResult = EGHttpUtil.doPost(url, prams);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG,
                        "getThirdpayUser " + url + " " + postResult);
                NetworkResult out = EGParserJson.parserGetResult(postResult);
                if (null != callback && null != out) callback.onResult(out.code, out);
            }
        });
    }

    //最新的截图状态
    public void getOpenPrintScreen(final String role_level,final EGNetCallBack callback) {
        // Posts role_level for the current user and parses the reply with parserGetResult. As in
        // getThirdpayUser, uid is read without a null check, so a user must be logged in.
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "getThirdpayUser ......");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                EGSDKImpl sdkImpl = EGSDKImpl.getInstance();
                EGUserInfo tmpInfo = EGSDKImpl.getInstance().getUserInfo();
                Map<String, String> prams = new HashMap<String, String>();
                prams.put("uid", tmpInfo.longUid);
                prams.put("app_id", sdkImpl.getAppId());
                prams.put("client", "android");
                prams.put("role_level", role_level);
                prams.put("sign", EGUtil.getMd5Sign(prams));
                final String url = "https://safeapi.gamehost.example/gameusersdk/user/is_open_print_screen";
                final String postResult = EGHttpUtil.doPost(url, prams);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG,
                        "getOpenScreen " + url + "" + postResult);
                NetworkResult out = EGParserJson.parserGetResult(postResult);
                if (null != callback && null != out) callback.onResult(out.code, out);
            }
        });
    }

    //截图接口更新
    public void uploadPrintScreen(final String printscreen_msg, final EGNetCallBack callback) {
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "getThirdpayUser ......");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                EGSDKImpl sdkImpl = EGSDKImpl.getInstance();
                EGUserInfo tmpInfo = EGSDKImpl.getInstance().getUserInfo();
                // With no user the runnable returns, and the callback is never called.
                if (tmpInfo == null) return;
                Map<String, String> prams = new HashMap<String, String>();
                prams.put("uid", tmpInfo.longUid);
                prams.put("cp_uid", tmpInfo.uid);
                prams.put("app_id", sdkImpl.getAppId());
                prams.put("client", "android");
                prams.put("phone_model", EGUtil.getLocalInfo());
                // An empty message is omitted, so the printscreen_msg key is absent from both the
                // body and the sign.
                if (!TextUtils.isEmpty(printscreen_msg)) prams.put("printscreen_msg", printscreen_msg);
                prams.put("sign", EGUtil.getMd5Sign(prams));
                final String url = "https://safeapi.gamehost.example/gameusersdk/user/print_screen_logs";
                final String postResult = EGHttpUtil.doPost(url, prams);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG,
                        "uploadPrintScreen " + url + postResult);
                NetworkResult out = EGParserJson.parserGetResult(postResult);
                if (null != callback && null != out) callback.onResult(out.code, out);
            }
        });
    }



    //支付创建订单号
    public void doGetPurchaseOrderId(String pay_way, final EGNetCallBack callBack) {
        // Builds the order parameters on the caller's thread. When mPayInfo is null it returns
        // before sending anything, and no callback is made.
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doGetPurchaseOrderId ......");
        EGUserInfo tmpInfo = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> cfgItem = EGPayMgr.getInstance().mPayInfo;
        Map<String, String> prams = new HashMap<String, String>();
        if (tmpInfo != null) {
            prams.put("uid", tmpInfo.longUid);
            prams.put("cp_uid", tmpInfo.uid);
        }
        if (cfgItem == null) return;

        prams.put("order_type", pay_way);
        prams.put("goods_count", "1");
        prams.put("app_id", EGSDKImpl.getInstance().getAppId());
        prams.put("app_platform_id", EGSDKImpl.getInstance().CHANNEL_ID);
        prams.put("os", "android ");
        prams.put("phone_model", EGUtil.getLocalInfo());
        prams.put("pay_description", cfgItem.get("pay_description"));
        prams.put("server_id", cfgItem.get("server_id"));
        prams.put("role_id", cfgItem.get("role_id"));
        // weight falls back to 0 when mPayInfo has no value or an empty one.
        if (!TextUtils.isEmpty(cfgItem.get("weight"))) {
            prams.put("weight", cfgItem.get("weight"));
        } else {
            prams.put("weight", "0");
        }
        prams.put("goods_id", cfgItem.get("goods_id"));
        prams.put("notify_cp_url", cfgItem.get("notify_cp_url"));                             //回调CP
        // access_token is read from getUserInfo outside the null check above, so this line needs a
        // logged-in user.
        prams.put("access_token", EGSDKImpl.getInstance().getUserInfo().token);
        // pay_way 1 posts to one order-create endpoint, and every other value posts to a second
        // one. In both cases device_id and sign are added by doReqForEGNetCallWithDeviceId.
        if ("1".equals(pay_way)) {
            doReqForEGNetCallWithDeviceId(EGHttpUtil.Method.POST, "https://safeapi.gamehost.example/gamepaysdk/google/purchase_order/create", prams, callBack);
        } else if (!"6".equals(pay_way) && !"7".equals(pay_way)) {
            doReqForEGNetCallWithDeviceId(EGHttpUtil.Method.POST, "https://safeapi.gamehost.example/gamepaysdk/purchase_order/create_alipay", prams, callBack);
        } else {
            doReqForEGNetCallWithDeviceId(EGHttpUtil.Method.POST, "https://safeapi.gamehost.example/gamepaysdk/purchase_order/create_alipay", prams, callBack);
        }
    }

    /**
     * Sends order_id and password unsigned; doReqForEGNetCallWithDeviceId adds device_id and sign
     * before the POST. uid and access_token are included only for a logged-in user.
     */
    public void doResumeEGPoint(String orderId, String pwd, final EGNetCallBack callBack) {
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doResumeEGPoint ...... orderId = " + orderId);
        EGUserInfo user = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> map = new HashMap<String, String>();
        if (user != null) {
            map.put("uid", user.longUid);
            map.put("access_token", user.token);
        }
        map.put("order_id", orderId);
        map.put("password", pwd);
        map.put("app_id", EGSDKImpl.getInstance().getAppId());
        map.put("platform_id", EGSDKImpl.getInstance().CHANNEL_ID);
        doReqForEGNetCallWithDeviceId(EGHttpUtil.Method.POST, "https://safeapi.gamehost.example/gamepaysdk/pay/sdk/purchase_order/eg_pay", map, callBack);
    }

    //忘记密码及通过邮箱提交账号密码
    public void doChgPwdByEmail(String userName, String email, final EGNetCallBack callBack) {
        // Requests a password reset for the username and email pair; signing is left to
        // doReqForEGNetCallWithDeviceId.
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doChgPwdByEmail account = " + userName + " email=" + email);
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", userName);
        map.put("email", email);
        map.put("app_id", EGSDKImpl.getInstance().getAppId());
        map.put("platform_id", EGSDKImpl.getInstance().CHANNEL_ID);
        doReqForEGNetCallWithDeviceId(EGHttpUtil.Method.POST, "https://safeapi.gamehost.example/gameusersdk/user/email_reset_password", map, callBack);
    }

    //注册账号
    public void doRegister(String userName, String pwd, final EGNetCallBack callBack) {
        // Registers a new account. The map goes out unsigned here, and device_id and sign are
        // added on the background runnable.
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doRegister .....");
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", userName);
        map.put("password", pwd);
        map.put("os", "android");
        map.put("phone_pattern", "android");
        map.put("platform_id", EGSDKImpl.getInstance().CHANNEL_ID);
        map.put("app_id", EGSDKImpl.getInstance().getAppId());
        map.put("phone_model", EGUtil.getLocalInfo());
        doReqForEGNetCallWithDeviceId(EGHttpUtil.Method.POST, "https://safeapi.gamehost.example/gameusersdk/user/regist", map, callBack);
    }

    public void doBindingRegister(String userName, String pwd, final EGNetCallBack callBack) {
        // Sends the same fields as doRegister, plus the current user's uid and access_token when a
        // user is logged in, and posts to a different endpoint.
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doBindingRegister .....");
        EGUserInfo user = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", userName);
        map.put("password", pwd);
        if (user != null) {
            map.put("uid", user.longUid);
            map.put("access_token", user.token);
        }
        map.put("platform_id", EGSDKImpl.getInstance().CHANNEL_ID);
        map.put("os", "android");
        map.put("phone_pattern", "android");
        map.put("app_id", EGSDKImpl.getInstance().getAppId());
        map.put("phone_model", EGUtil.getLocalInfo());
        doReqForEGNetCallWithDeviceId(EGHttpUtil.Method.POST, "https://safeapi.gamehost.example/gameusersdk/user/regist_bind", map, callBack);
    }

    //获取用户邮箱绑定信息
    public void doGetBindEmail(final EGNetCallBack callBack) {
        // Signed here because doReqForEGNetCall does not sign. With no user, the sign covers an
        // otherwise empty map and the GET carries only sign.
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doGetBindEmail .....");
        EGUserInfo user = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> map = new HashMap<String, String>();
        if (user != null) {
            map.put("uid", user.longUid);
        }
        map.put("sign", EGUtil.getMd5Sign(map));
        doReqForEGNetCall(EGHttpUtil.Method.GET, "https://safeapi.gamehost.example/gameusersdk/email/get", map, callBack);
    }

    public void doBindingEmail(String email, final EGNetCallBack callBack) {
        // Signed here before doReqForEGNetCall posts it; uid is omitted when no user is logged in.
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doBindingEmail .....");
        EGUserInfo user = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> map = new HashMap<String, String>();
        if (user != null) {
            map.put("uid", user.longUid);
        }
        map.put("email", email);
        map.put("sign", EGUtil.getMd5Sign(map));
        doReqForEGNetCall(EGHttpUtil.Method.POST, "https://safeapi.gamehost.example/gameusersdk/email/bind", map, callBack);
    }

    //第三方登录
    public void doFastRegister(final String third_uid, final String third_type, final String third_name, final boolean silent, final EGCallback.LoginCallback callback) {
        // Logs in with an external account id; device_id and sign are added inside the runnable.
        // When silent is false, the parsed EGUserInfo replaces EGLoginMgr.mUserInfo whatever its
        // code. Silent results reach only the callback.
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doFastRegister third_uid=" + third_uid + " third_type=" + third_type
                + " third_name=" + third_name);
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("third_id", third_uid);
                map.put("third_name", third_name);
                map.put("third_type", third_type);
                map.put("app_id", EGSDKImpl.getInstance().getAppId());
                map.put("phone_model", EGUtil.getLocalInfo());
                map.put("client_plat", "android");
                map.put("sdk_ver", "2.6.4.1");
                map.put("app_channel", EGSDKImpl.getInstance().CHANNEL_ID);
                addDeveiceIdAndSign(map);
                final String url = "https://safeapi.gamehost.example/gameusersdk/login/third";
                final String result = EGHttpUtil.doPost(url, map);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doFastRegister " + url + " " + result);
                EGUserInfo out = EGParserJson.parserLoginJson(result);
                // The third-party id and type are copied onto the parsed result, so the stored
                // user and the callback both carry them.
                out.thirdUid = third_uid;
                out.thirdAccountType = third_type;
                out.silent = silent;
                if (!silent) {
                    EGLoginMgr.getInstance().mUserInfo = out;
                }
                if (null != callback) callback.onLoginResult(out.code, out);
            }
        });
    }

    public void doLogin(final String username, final String new_pwd, final EGCallback.LoginCallback callback) {
        // Unlike the third-party paths, mUserInfo is set only on code 0 and cleared to null
        // otherwise, so a failed password login leaves no current user.
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doLogin .....");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("login_name", username);
                map.put("password", new_pwd);
                map.put("app_id", EGSDKImpl.getInstance().getAppId());
                map.put("phone_model", EGUtil.getLocalInfo());
                map.put("client_plat", "android");
                map.put("sdk_ver", "2.6.4.1");
                map.put("app_channel", EGSDKImpl.getInstance().CHANNEL_ID);

                addDeveiceIdAndSign(map);

                final String url = "https://safeapi.gamehost.example/gameusersdk/login/eg";
                final String result = EGHttpUtil.doPost(url, map);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doLogin " + url + " " + result);
                EGUserInfo out = EGParserJson.parserLoginJson(result);
                out.silent = false;
                EGLoginMgr.getInstance().mUserInfo = (out.code == 0) ? out : null;
                if (null != callback) callback.onLoginResult(out.code, out);
            }
        });
    }

    //游客登录
    public void loginFastDeviceInternal(final EGCallback.LoginCallback callback) {
        // Clears any earlier login first, so a failure below does not leave the previous user in
        // place.
        EGLoginMgr.getInstance().mUserInfo = null;

        final Activity context = EGSDKImpl.getInstance().getContext();
        String deviceId = EGLoginMgr.getInstance().getExistSaveDeviseId(context);
        String adid = EGUtil.getAdvertiseIdBySave(context);
        // Example: with no saved device id, no saved adid and the adid lookup finished, a
        // generated id is requested and then used as the new id. With abc saved and adid null, the
        // else branch sends old_device_id abc, and doFastDeviceLogin looks up a fresh advertising
        // ID for the new id.
        boolean isGetAdidDone = EGUtil.isGetAdidDone();

        // adid与deviseId不存在的情况下，adid获取过程结束
        if (TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(adid) && isGetAdidDone) {
            //第一次获取后作个缓存，作为deviseId
            getInstance().getFaseLoginGenneId(new EGNetCallBack() {
                @Override
                public void onResult(int code, NetworkResult out) {
                    //成功直接保存结果，登陆服务器
                    if (code == 0 && out != null) {
                        // The generated id is saved before the login request and sent as
                        // new_device_id with no old id.
                        EGFileUtils.saveString(context, EGFileUtils.EG_SDK_ADID, out.result);
                        NetWorkMgr.getInstance().doFastDeviceLogin(null, out.result, callback);
                    } else {
                        //失败返回提示
                        UiUtil.dissmissLoading(context);
                        // On failure only the loading view is closed and a toast is shown; the
                        // login callback is never called on this path.
                        UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                    }
                }
            });
        } else {
            // Here at least one id is known or the adid lookup is still running; both values are
            // passed on as they are, null included.
            getInstance().doFastDeviceLogin(deviceId, adid, callback);
        }


    }

    /**
     * Posts one event on a new Thread unless the stored upload_event_flag equals -1. The default 1
     * applies when getGameUrl has stored nothing.
     */
    public void SendEventTrue(final Activity context, final String Event_Name, final String Event_Value) {
        if (context == null) {
            return;
        }

        String uploadEventFlag = EGPreference.getStrByPref(EGSDKImpl.getInstance().getContext(), "upload_event_flag","1","save_order");
        if(!TextUtils.isEmpty(uploadEventFlag) && uploadEventFlag.equals("-1")) return;
        EGUtil.log(EGSDKImpl.getInstance().getContext(), "Event_Name=", Event_Name);
        EGUtil.log(EGSDKImpl.getInstance().getContext(), "Event_Value=", Event_Value);
        Date nowDate = new Date();
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // event_time is fixed on the caller's thread at call time, while client_time_ms is taken
        // later on the worker thread, so the two can differ slightly.
        final String time = simpleDateFormat.format(nowDate.getTime());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("event_name", Event_Name);
                map.put("event_time", time);
                map.put("phone_type", "android");
                map.put("event_value", Event_Value);
                String adid = EGUtil.getAdvertiseIdBySave(context);
                map.put("device_id", adid);
                map.put("app_id", EGSDKImpl.getInstance().getAppId());
                map.put("phone_model", Build.MODEL + "," + Build.VERSION.RELEASE);
                map.put("client_time_ms", System.currentTimeMillis() + "");

                EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
                String uid = null;
                if (null != userInfo) {
                    uid = userInfo.longUid;
                }
                // A missing user or an empty longUid is sent as uid 0.
                map.put("uid", TextUtils.isEmpty(uid) ? "0" : uid);


                String url = "https://safeapi.gamehost.example/gameusersdk/user/event_up_true";
                String result = EGHttpUtil.doPost(url, map);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), "TAG**", "https://safeapi.gamehost.example/gameusersdk/user/event_up_true-----result---" + result);
            }
        };
        new Thread(r).start();
    }

    /**
     * Posts the device login, and old_device_id is sent only when it is non-null. mUserInfo is
     * replaced with the parsed result whatever its code. After that an event is logged and the
     * callback gets out.code.
     */
    private void doFastDeviceLogin(final String oldDeviceId, final String newDeviceid, final EGCallback.LoginCallback callback) {
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doFastDeviceLogin ....." + oldDeviceId + " new " + newDeviceid);
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                EGSDKImpl sdkImpl = EGSDKImpl.getInstance();
                Map<String, String> map = new HashMap<String, String>();

                map.put("app_id", sdkImpl.getAppId());
                map.put("phone_model", EGUtil.getLocalInfo());
                map.put("client_plat", "android");
                map.put("app_channel", sdkImpl.CHANNEL_ID);
                map.put("sdk_ver", "2.6.4.1");
                if (oldDeviceId != null) {
                    map.put("old_device_id", oldDeviceId);
                }
                // 未传入新设备号时改用广告ID
                String newId = newDeviceid;
                if (newId != null) {
                    map.put("new_device_id", newId);
                } else {
                    newId = EGUtil.getAdvertiseIdByFastLogin(EGSDKImpl.getInstance().getContext());//adid
                    if (!TextUtils.isEmpty(newId)) {
                        map.put("new_device_id", newId);
                    }
                }

                map.put("sign", EGUtil.getMd5Sign(map));

                final String url = "https://safeapi.gamehost.example/gameusersdk/login/android/device/v2";
                final String result = EGHttpUtil.doPost(url, map);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doFastDeviceLogin " + url + " " + result);
                EGUserInfo out = EGParserJson.parserLoginJson(result);
                // The new id wins when both are present. Example: old abc with new xyz ends as
                // xyz; old abc with newId still null after the lookup ends as abc.
                if (null != oldDeviceId) out.thirdUid = oldDeviceId;
                if (null != newId) out.thirdUid = newId;

                out.thirdAccountType = "1";
                out.silent = false;
                EGLoginMgr.getInstance().mUserInfo = out;
                EGSDK.getInstance().logEvent("2_2_fastLoginSuccess");
                if (null != callback) callback.onLoginResult(out.code, out);
            }
        });

    }

    //一键登录 FB
    public void loginFastFbInternal(final EGCallback.LoginCallback tmpLoginCallback) {
        // Clears the current user, then starts the Fb login. A usable result removes the fb_login
        // preference key, logs an event and continues with doFbRegister; any other result calls
        // back with 2 and a null user. The token is read from static members of Fb.FbUserInfo, and
        // the userInfo argument is only null-checked.
        EGLoginMgr.getInstance().mUserInfo = null;
        Fb.getInstance().login(false, new Fb.LoginCallback() {

            @Override
            public void onLoginResult(Fb.FbUserInfo userInfo, int err) {
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "loginFb result:" + err);
                if (err == 0 && userInfo != null && Fb.FbUserInfo.getBtoken() != null && Fb.FbUserInfo.getBtoken().length() > 0) {
                    EGPreference.removeKeyByPref(EGSDKImpl.getInstance().getContext(), "save_order", "fb_login");
                    EGSDK.getInstance().logEvent("2_2_fbLoginSuccess");
                    String uid = Fb.FbUserInfo.getBtoken();
                    doFbRegister(uid, Fb.FbUserInfo.FbId, Fb.FbUserInfo.Name, tmpLoginCallback);
                } else {
                    tmpLoginCallback.onLoginResult(2, null);
                }

            }

        });

    }

    /**
     * Sends the token as third_id and fb_id separately. The parsed user is stored as mUserInfo
     * with account type 2 whatever its code.
     */
    private void doFbRegister(final String third_uid, final String fb_id, final String third_name, final EGCallback.LoginCallback callback) {
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doFbRegister third_uid=" + third_uid + " third_name=" + third_name);
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("third_id", third_uid);
                map.put("third_name", third_name);
                map.put("fb_id", fb_id);
                map.put("client_plat", "android");
                map.put("sdk_ver", "2.6.4.1");
                map.put("app_channel", EGSDKImpl.getInstance().CHANNEL_ID);
                map.put("app_id", EGSDKImpl.getInstance().getAppId());
                map.put("phone_model", EGUtil.getLocalInfo());
                addDeveiceIdAndSign(map);
                final String url = "https://safeapi.gamehost.example/gameusersdk/login/fb"; //fb登录
                final String result = EGHttpUtil.doPost(url, map);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doFbRegister " + url + " " + result);
                EGUserInfo out = EGParserJson.parserLoginJson(result);
                out.thirdUid = third_uid;
                out.thirdAccountType = "2";
                out.silent = false;
                EGLoginMgr.getInstance().mUserInfo = out;
                if (null != callback) callback.onLoginResult(out.code, out);
            }
        });
    }

    //以下是Google
    public void loginFastGoogle(final EGCallback.LoginCallback tmpLoginCallback) {
        // Same shape as loginFastFbInternal but using Gp. A non-empty id goes to doFastRegister as
        // type 4 and not silent, so the result is stored as mUserInfo; other outcomes call back
        // with 2 and null. The display name is read from the static Gp.GpUserInfo.Name.
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "loginFastGoogle....");
        EGLoginMgr.getInstance().mUserInfo = null;
        final Activity mActivity = EGSDKImpl.getInstance().getContext();
        Gp.getInstance().login(false, new Gp.GpLoginCallback() {

            @Override
            public void OnLoginResult(Gp.GpUserInfo gpUserInfo, int ret) {
                if (ret == 0 && gpUserInfo != null && gpUserInfo.getId() != null && gpUserInfo.getId().length() > 0) {
                    String uid = gpUserInfo.getId();
                    EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "uid = " + uid);
                    EGPreference.removeKeyByPref(mActivity, "save_order", "google_login");
                    EGSDK.getInstance().logEvent("2_2_googleLoginSuccess");
                    doFastRegister(uid, "4", Gp.GpUserInfo.Name, false, tmpLoginCallback);
                } else {
                    tmpLoginCallback.onLoginResult(2, null);
                }
            }

        });
    }

    //google支付
    public boolean handleGGPayByServer(Purchase jListPur, Map<String, String> cbInfo, String notify_eg_url, Activity mActivity) {
        // Runs synchronously: doPost is called directly, so the calling thread blocks until the
        // reply arrives.
        EGUserInfo user = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> map = new HashMap<String, String>();
        // The Purchase's original JSON and signature are forwarded as provided by the billing
        // library.
        map.put("signed_data", jListPur.getOriginalJson());
        map.put("eg_order_id", notify_eg_url);
        map.put("google_signature", jListPur.getSignature());
        map.put("app_id", EGSDKImpl.getInstance().getAppId());
        map.put("os", "android ");
        map.put("phone_model", EGUtil.getLocalInfo());
        if (user != null) {
            map.put("uid", user.longUid);
            map.put("cp_uid", user.uid);
            map.put("access_token", user.token);
        }
        // Role fields are sent only when cbInfo is present and notify_eg_url is the literal 0.
        // notify_eg_url is also what goes out as eg_order_id.
        if (cbInfo != null && notify_eg_url.equals("0")) {
            map.put("player_role_id", cbInfo.get("role_id"));
            map.put("player_role_level", cbInfo.get("role_level"));
            map.put("player_server_id", cbInfo.get("server_id"));
            map.put("server_id", cbInfo.get("server_id"));
            map.put("player_role_name", cbInfo.get("role_name"));
        }
        map.put("platform_id", EGSDKImpl.getInstance().CHANNEL_ID);

        addDeveiceIdAndSign(map);

        final String failed = "https://safeapi.gamehost.example/gamepaysdk/google/v3/google_pay";
        final String result = EGHttpUtil.doPost(failed, map);
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "handleGGPayByServer获取得数据是 .... " + failed + "---->" + result);
        // The return value is whatever parserGGJson decides from the reply, which it also receives
        // with the activity.
        return EGParserJson.parserGGJson(result, mActivity);
    }

    //获取同步配置信息接口
    public void doGetSyncCfg(final String platform_id, final String appId, final Activity mActivity) {
        // Has no callback: the reply goes straight to parserSyncCfg together with the activity.
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("app_id", appId);
                map.put("platform_id", platform_id);
                map.put("version", "1");
                map.put("os", "android");
                map.put("device_id", "");
                map.put("sign", EGUtil.getMd5Sign(map));
                String url = "https://safeapi.gamehost.example/gameusersdk/param/confirm";
                String result = EGHttpUtil.doPost(url, map);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "syncCfg " + url + " " + result);
                EGParserJson.parserSyncCfg(result, mActivity);
            }
        });
    }

    //获取同步google key 内容
    public void doGetGoogleKey(final String platform_id, final String appId, final Activity mActivity) {
        // A GET with the signed map in the query string; the reply goes to parserGoogleKeyJson,
        // and there is no callback.
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("platform_id", platform_id);
                map.put("device_id", "");
                map.put("app_id", appId);
                map.put("sign", EGUtil.getMd5Sign(map));
                String getURL = EGHttpUtil.pingGetUrl("https://safeapi.gamehost.example/gamepaysdk/google_key/get", map);
                String result = EGHttpUtil.doGet(getURL);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "syncGetKey " + getURL + " GoogleKey json " + result);
                EGParserJson.parserGoogleKeyJson(result, mActivity);
            }
        });
    }

    //上传事件
    public void postEvent(final String event_name, final String event_value, final String appId) {
        // Fire-and-forget. event_value is left out when empty, so it is absent from both the body
        // and the sign.
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("app_id", appId);
                map.put("event_name", event_name);
                if (!TextUtils.isEmpty(event_value)) {
                    map.put("event_value", event_value);
                }
                map.put("phone_type", "android");
                map.put("sign", EGUtil.getMd5Sign(map));
                String url = "https://safeapi.gamehost.example/gameusersdk/user/event_insert";
                String result = EGHttpUtil.doPost(url, map);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "syncCfg " + url + " " + result);
            }
        });
    }

    public void postOnCreate(final String event_name, final String event_value, final String appId) {
        // Same as postEvent but adds phone_model and posts to EGConfig.PUT_EVENT_ONCREATE.
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("app_id", appId);
                map.put("phone_model", EGUtil.getLocalInfo());
                map.put("event_name", event_name);
                if (!TextUtils.isEmpty(event_value)) {
                    map.put("event_value", event_value);
                }
                map.put("phone_type", "android");
                map.put("sign", EGUtil.getMd5Sign(map));
                String result = EGHttpUtil.doPost(EGConfig.PUT_EVENT_ONCREATE, map);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "syncCfg " + EGConfig.PUT_EVENT_ONCREATE + " " + result);
            }
        });
    }
    //根据goodsid获取商品详情
    public void getOnestoreGoods(final String goods_id, final EGPayMgr.PurchaseCallback callback) {
        // Stores the parsed purchase in EGPayMgr.mPurchase only on code 0 and clears it otherwise,
        // then passes the same object to callback either way.
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "getOnestoreGoods .....");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("good_id", goods_id);
                map.put("sign", EGUtil.getMd5Sign(map));
                String url = "https://safeapi.gamehost.example/gamepaysdk/one_store/good";
                String getURL = EGHttpUtil.pingGetUrl(url, map);
                String result = EGHttpUtil.doGet(getURL);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "get1storeGoods " + url + " " + result);
                EGPayMgr.Purchase resultPur = EGParserJson.parserPurchaseJson(result);
                EGPayMgr.getInstance().mPurchase = (resultPur.code == 0) ? resultPur : null;
                if (null != callback) callback.onPurchaseResult(resultPur.code, resultPur);
            }
        });

    }
    //获取广告详情
    public void getAdvertiseData(final EGCallback.AdvCallback callback) {
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "getAdvertiseData......");
        // A signed GET; the callback gets the code of the parsed AdvInfo together with the object.
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                EGSDKImpl sdkImpl = EGSDKImpl.getInstance();
                HashMap<String, String> map = new HashMap<String, String>();

                map.put("app_id", sdkImpl.getAppId());
                map.put("app_channel", sdkImpl.CHANNEL_ID);
                map.put("client_plat", "android");
                map.put("sign", EGUtil.getMd5Sign(map));

                String url = "https://safeapi.gamehost.example/gameusersdk/ad/get";
                String result = EGHttpUtil.doGet(EGHttpUtil.pingGetUrl(url, map));
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, url + " " + result);
                AdvInfo out = EGParserJson.parseAdvJson(result);
                if (null != callback) callback.onAdvResult(out.getCode(), out);
            }
        });
    }
    //获取广告配置
    public void getAdConfig(final EGCallback.AdConfigCallback callback) {
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "getAdConfig......");
        // Builds AdConfig items from result.ads. A non-zero code is passed on with an empty list.
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                EGSDKImpl sdkImpl = EGSDKImpl.getInstance();
                HashMap<String, String> map = new HashMap<String, String>();

                map.put("app_id", sdkImpl.getAppId());
                map.put("phone_type", "0");
                map.put("sign", EGUtil.getMd5Sign(map));

                String url = "https://safeapi.gamehost.example/gameusersdk/user/ad_config";
                String result = EGHttpUtil.doPost(url, map);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, url + " " + result);
                ArrayList<AdConfig> adConfig = new ArrayList<AdConfig>();
                EGUtil.log(EGSDKImpl.getInstance().getContext(), "tag**", "结果：" + result);
                int code;
                try {
                    JSONObject json = new JSONObject(result);
                    // getInt throws when code is missing or not numeric, and that lands in the
                    // catch below.
                    code = json.getInt("code");
                    if (code == 0) {
                        JSONObject jInfo = new JSONObject(result).getJSONObject("result");
                        JSONArray list = jInfo.getJSONArray("ads");
                        // Every ad needs ad_id and ad_type as strings and app_id, priority and
                        // phone_type as ints. One bad entry throws, the loop stops, and the
                        // callback gets 2.
                        for (int i = 0; i < list.length(); i++) {
                            AdConfig item = new AdConfig(list.getJSONObject(i).getString("ad_id"),
                                    list.getJSONObject(i).getString("ad_type"),
                                    list.getJSONObject(i).getInt("app_id"),
                                    list.getJSONObject(i).getInt("priority"),
                                    list.getJSONObject(i).getInt("phone_type"),
                                    false);
                            adConfig.add(item);
                        }
                        if (null != callback) callback.onResult(0, adConfig);
                    } else {
                        if (null != callback) callback.onResult(code, adConfig);
                    }
                } catch (JSONException e) {
                    // After a parse error the callback gets 2.
                    e.printStackTrace();
                    if (null != callback) callback.onResult(2, adConfig);
                }
            }
        });

    }
    //活动有关
    public void doGetPage(final String jsonString, final EGCallback.ActCallBack callBack) {
        // params carries the caller's JSON string unchanged, and token is added only for a
        // logged-in user. The callback gets the ActInfo code and url, not the whole object.
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                Map<String, String> prams = new HashMap<String, String>();
                prams.put("params", jsonString);
                EGUserInfo tmpInfo = EGSDKImpl.getInstance().getUserInfo();
                if (tmpInfo != null) {
                    prams.put("token", tmpInfo.token);
                }
                prams.put("sign", EGUtil.getMd5Sign(prams));
                String url = "https://safeapi.gamehost.example/gameusersdk/activity/gene_url";
                String result = EGHttpUtil.doPost(url, prams);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, url + "..." + result);
                ActInfo out = EGParserJson.parseActPage(result);
                if (callBack != null) callBack.getActUrl(out.getCode(), out.getUrl());
            }
        });
    }
    public void dodeleteUser(final EGNetCallBack callBack) {
        // With no user, only app_id and sign are sent. user_name is taken from the account field.
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                Map<String, String> prams = new HashMap<String, String>();

                prams.put("app_id", EGSDKImpl.getInstance().getAppId());
                EGUserInfo tmpInfo = EGSDKImpl.getInstance().getUserInfo();
                if (tmpInfo != null) {
                    prams.put("uid", tmpInfo.longUid);
                    prams.put("user_name", tmpInfo.account);
                }
                prams.put("sign", EGUtil.getMd5Sign(prams));
                String url = "https://safeapi.gamehost.example/gameusersdk/user/delete_user";
                String result = EGHttpUtil.doPost(url, prams);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, url + "..." + result);
                NetworkResult out = EGParserJson.parserPostJson(result);
                if (callBack != null) callBack.onResult(out.code, out);
            }
        });
    }
    //查询审核接口
    public void checkAudit(final NetWorkMgr.EGNetCallBack callback) {
        // Built and signed on the caller's thread, then posted through doReqForEGNetCall, which
        // sends it unchanged.
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_id", EGSDKImpl.getInstance().getAppId());
        map.put("client_plat", "android");
        map.put("sign", EGUtil.getMd5Sign(map));
        NetWorkMgr.getInstance().doReqForEGNetCall(EGHttpUtil.Method.POST, "https://safeapi.gamehost.example/gameusersdk/app/in_review", map, callback);
    }
    //获取绑定列表
    public void doGetBindInfo(final EGCallback.BindInfoCallback callback) {
        // EGLoginBindMgr.mBindInfo holds the result only on code 0 and is null otherwise; the
        // callback gets the parsed object either way.
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doGetBindInfo....");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                EGUserInfo user = EGSDKImpl.getInstance().getUserInfo();
                Map<String, String> map = new HashMap<String, String>();
                if (user != null) {
                    map.put("uid", user.longUid);
                }
                map.put("sign", EGUtil.getMd5Sign(map));
                String url = "https://safeapi.gamehost.example/gameusersdk/bind/info";
                String getURL = EGHttpUtil.pingGetUrl(url, map);
                String result = EGHttpUtil.doGet(getURL);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doGetBindInfo.." + url + "result " + result);
                BindInfo out = EGParserJson.parseBindInfoJson(result);
                EGLoginBindMgr.getInstance().mBindInfo = (out.getCode() == 0) ? out : null;
                if (callback != null) callback.onBindInfoResult(out.getCode(), out);
            }
        });
    }
    //解绑
    public void doRemoveThirdBind(final String type, final NetWorkMgr.EGNetCallBack callBack) {
        // Signed here because doReqForEGNetCall does not sign; uid is left out when no user is
        // logged in.
        Map<String, String> map = new HashMap<String, String>();
        EGUserInfo user = EGSDKImpl.getInstance().getUserInfo();
        if (user != null) {
            map.put("uid", user.longUid);
        }
        map.put("third_type", type);
        map.put("sign", EGUtil.getMd5Sign(map));

        NetWorkMgr.getInstance().doReqForEGNetCall(EGHttpUtil.Method.POST, "https://safeapi.gamehost.example/gameusersdk/bind/rm", map, callBack);
    }
    //第三方绑定
    private void doThirdBind(final String third_uid, final String third_type, final String third_name, final NetWorkMgr.EGNetCallBack callBack) {
        // Helper for doBindFb and doBindGp. They pass type 2 or 4, the same codes the matching
        // login paths use.
        Map<String, String> map = new HashMap<String, String>();
        EGUserInfo user = EGSDKImpl.getInstance().getUserInfo();
        if (user != null) {
            map.put("uid", user.longUid);
        }
        map.put("third_id", third_uid);
        map.put("third_type", third_type);
        map.put("third_name", third_name);
        map.put("sign", EGUtil.getMd5Sign(map));
        NetWorkMgr.getInstance().doReqForEGNetCall(EGHttpUtil.Method.POST, "https://safeapi.gamehost.example/gameusersdk/bind/third", map, callBack);
    }
    //fb绑定
    public void doBindFb(final NetWorkMgr.EGNetCallBack callback) {
        EGSDKImpl.getInstance().getContext();
        // A failed Fb login calls back with 2 and null. On success, the static token from
        // Fb.FbUserInfo is bound as type 2.
        Fb.getInstance().login(false, new Fb.LoginCallback() {

            @Override
            public void onLoginResult(Fb.FbUserInfo userInfo, int err) {
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "loginFb result:" + err);
                if (err == 0 && userInfo != null && Fb.FbUserInfo.getBtoken() != null && Fb.FbUserInfo.getBtoken().length() > 0) {
                    String uid = Fb.FbUserInfo.getBtoken();
                    doThirdBind(uid, "2", Fb.FbUserInfo.Name, callback);
                } else {
                    callback.onResult(2, null);
                }
            }

        });

    }
    //gp绑定
    public void doBindGp(final NetWorkMgr.EGNetCallBack tmpCallback) {
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "loginFastGoogle....");
        // A non-empty id is bound as type 4 through doThirdBind; any other outcome calls back with
        // 2 and null.
        Gp.getInstance().login(false, new Gp.GpLoginCallback() {

            @Override
            public void OnLoginResult(Gp.GpUserInfo gpUserInfo, int ret) {
                if (ret == 0 && gpUserInfo != null && gpUserInfo.getId() != null && gpUserInfo.getId().length() > 0) {
                    String uid = gpUserInfo.getId();
                    EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "uid = " + uid);
                    doThirdBind(uid, "4", Gp.GpUserInfo.Name, tmpCallback);
                } else {
                    tmpCallback.onResult(2, null);
                }
            }

        });
    }
    //查询游戏游戏圈cpuid
    public void doGetUidFromFB(final String fbids, final EGCallback.GetFbCPUidCallback uidCallback) {
        // fbids is sent as a single string. The map from parseGetFbCpUid is logged by its size and
        // handed to the callback.
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doGetUidFromFB....");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("fb_ids", fbids);
                map.put("app_id", EGSDKImpl.getInstance().getAppId());
                map.put("sign", EGUtil.getMd5Sign(map));
                final String url = "https://safeapi.gamehost.example/gameusersdk/login/cp_uid";
                final String result = EGHttpUtil.doPost(url, map);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, url + "get result.." + result);
                Map<String, String> tmpMap = EGParserJson.parseGetFbCpUid(result);
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "get parsre map.." + tmpMap.size());
                if (uidCallback != null) uidCallback.onGetUidResult(tmpMap);
            }
        });
    }

    public void getFaseLoginGenneId(final EGNetCallBack callback) {
        // The body holds only a sign computed over an otherwise empty map. loginFastDeviceInternal
        // uses the reply's result string as the generated device id.
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "getFaseLoginGenneId .....");
        Map<String, String> map = new HashMap<String, String>();
        map.put("sign", EGUtil.getMd5Sign(map));

        NetWorkMgr.getInstance().doReqForEGNetCall(EGHttpUtil.Method.POST, "https://safeapi.gamehost.example/gameusersdk/login/id/gene", map, callback);
    }

    public void doPostCSFormContent(final String subject, final String content, final EGNetCallBack callback) {
        // Writes directly into EGLoginMgr.mCSFormInfo, so the entries added here, sign included,
        // remain in that shared map after the call. uid is taken from user.uid rather than
        // longUid, and a logged-in user is required.
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "doPostCSFormContent .....");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                EGUserInfo user = EGSDKImpl.getInstance().getUserInfo();
                Map<String, String> map = EGLoginMgr.getInstance().mCSFormInfo;
                map.put("app_id", EGSDKImpl.getInstance().getAppId());
                map.put("uid", user.uid);
                map.put("subject", subject);
                map.put("content", content);
                map.put("phone_model", EGUtil.getLocalInfo());
                map.put("client_plat", "android");
                map.put("sign", EGUtil.getMd5Sign(map));
                String postResult = EGHttpUtil.doPost("https://safeapi.gamehost.example/gameusersdk/feedback", map);
                NetworkResult out = EGParserJson.parserPostJson(postResult);
                if (callback != null) callback.onResult(out.code, out);
            }
        });
    }
}
