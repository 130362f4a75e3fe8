/*
 * Turns server JSON responses into result objects and shared payment state, and builds JSON
 * request strings from maps and lists. Most parsers first check for the "Disconnet" sentinel,
 * which stands for a lost connection. They then read a string "code", where 0 means success, and
 * only then read the nested "result" or "data" object. Several parsers also write into the
 * EGPayMgr singleton's mPayInfo map and paylist, the static NetWorkMgr.egpoint, or stored
 * preferences, so callers read those values after the parser returns. Most failures are turned
 * into an error code or an empty result instead of being thrown.
 */
package com.rensara.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.ActInfo;
import com.rensara.sdk.bean.AdvInfo;
import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.ThirdPayTypeName;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 解析response 的json 返回的NertWorkResult
 *
 */
public class EGParserJson {

    /**
     * Log tag used by every EGUtil.log call in this class.
     */
    private static String TAG = EGParserJson. class.getSimpleName();

    /**
     * Parses a generic GET response into a NetworkResult. On code 0 it copies whichever of several
     * scalar fields are present into retu.result, and stores price, weight, pre-goods data and the
     * sorted pay-channel list into EGPayMgr as side effects. A null response and any exception
     * both end in serverErr().
     */
    public static NetWorkMgr.NetworkResult parserGetResult(String response) {
        NetWorkMgr.NetworkResult retu = new NetWorkMgr.NetworkResult();
        if (response != null) {

            if ("Disconnet".equals(response)) {
                retu.networkErr();
                return retu;
            }
            try {
                JSONObject json = new JSONObject(response);
                // The code is read as a string, since org.json turns a numeric code into text, and
                // converted with EGUtil.str2Int, passing -1 as the default.
                retu.code = EGUtil.str2Int(json.getString("code"), -1);
                if (retu.code == 0) {
                    if (json.has("result")) {
                        JSONObject json1 = json.getJSONObject("result");
                        // Each of the following fields overwrites retu.result, so the last one
                        // present wins, in the order egPoint, price, times, url, third_pay,
                        // is_open_print_screen. For example, a result holding both price and url
                        // returns the url, while the price is still saved as server_price.
                        if (json1.has("egPoint")) {
                            retu.result = json1.getString("egPoint");
                            // Also cached in the static NetWorkMgr.egpoint so other code can read
                            // the point balance without this result object.
                            NetWorkMgr.egpoint = retu.result;
                        }
                        if (json1.has("price")) {
                            retu.result = json1.getString("price");
                            // 保存scu价格
                            EGPayMgr.getInstance().mPayInfo.put("server_price",retu.result);
                        }
                        if (json1.has("times")) {
                            retu.result = json1.getString("times");
                        }

                        if (json1.has("url")) {
                            retu.result = json1.getString("url");
                        }
                        //需要三方支付时,第三方支付渠道
                        if (json1.has("third_pay")) {
                            retu.result = json1.getString("third_pay");
                        }
                        if (json1.has("is_open_print_screen")) {
                            // Concatenating with "" turns the int flag into a string because
                            // result holds text.
                            retu.result = json1.getInt("is_open_print_screen") + "";
                        }
                        //这边可能没有服务返回的 weight
                        if (json1.has("weight")) {
                            // These mPayInfo writes happen before paylist is parsed, so they stay
                            // stored even if a later step throws and the method reports serverErr.
                            EGPayMgr.getInstance().mPayInfo.put("weight",json1.getString("weight"));
                        }

                        if (json1.has("pre_goods_price")) {
                            EGPayMgr.getInstance().mPayInfo.put("pre_goods_price",json1.getString("pre_goods_price"));
                        }

                        if (json1.has("pre_goods_name")) {
                            EGPayMgr.getInstance().mPayInfo.put("pre_goods_name",json1.getString("pre_goods_name"));
                        }

                        //把服务返回的paylist 列表保存到 EGPayMgr
                        if (json1.has("paylist")){
                            // The raw paylist text is kept under payliststr even when it is "not"
                            // or fails to parse below.
                            EGPayMgr.getInstance().mPayInfo.put("payliststr",json1.getString("paylist"));

                            String paylist = json1.getString("paylist");

                            // The literal "not" marks an absent channel list; in that case
                            // EGPayMgr.paylist is left as it was.
                            if (!paylist.equals("not")){
                                ArrayList<ThirdPayTypeName> list = new ArrayList<>();
                                JSONArray array = new JSONArray(paylist);
                                for(int i=0 ;i<array.length();i++){
                                    JSONObject object = array.getJSONObject(i);
                                    // Every entry must carry all six fields. A missing one throws,
                                    // the catch reports serverErr, and paylist is not replaced
                                    // because the assignment below is never reached.
                                    list.add(new ThirdPayTypeName(object.getInt("paytype_id"), object.getString("icon"), object.getString("name"), object.getInt("app_id"), object.getInt("priority"), object.getDouble("sale")));
                                }

                                // The list is logged before and after sorting so the effect of the
                                // priority order shows in the log.
                                for(ThirdPayTypeName name : list){
                                    EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, name.toString());
                                }

                                // Orders channels by ascending priority value, so the entry with
                                // the smallest priority number ends up first in EGPayMgr.paylist.
                                Collections.sort(list, new Comparator<ThirdPayTypeName>() {
                                    @Override
                                    public int compare(ThirdPayTypeName name, ThirdPayTypeName t1) {
                                        return (name.priority > t1.priority) ? 1 : -1;
                                    }
                                });

                                for(ThirdPayTypeName name : list){
                                    EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, name.toString());
                                }

                                EGPayMgr.getInstance().paylist = list;
                            }
                        }
                    }
                } else {
                    // On a non-zero code the server's reason text becomes the result. If reason is
                    // missing, getString throws and the outcome is serverErr instead.
                    retu.result = json.getString("reason");
                }
            } catch (Exception e) {
                // Exceptions come from malformed JSON, missing required keys or a non-numeric
                // paylist field. Side effects applied before the failure are not undone.
                retu.serverErr();
            }
        } else {
            retu.serverErr();
        }
        return retu;
    }


    /**
     * Parses the response of a payment-order request that returns a redirect URL in "data" instead
     * of "result". Codes 0, 1 and 2 are all treated as acceptable.
     */
    public static NetWorkMgr.NetworkResult parserGetResultforPaypal(String response) {
        NetWorkMgr.NetworkResult retu = new NetWorkMgr.NetworkResult();
        if (response != null) {

            if ("Disconnet".equals(response)) {
                retu.networkErr();
                return retu;
            }
            try {
                JSONObject json = new JSONObject(response);
                String code = json.getString("code");
                retu.code = EGUtil.str2Int(code, -1);
                if (retu.code == 0 || retu.code == 1 || retu.code == 2) {
                    if (json.has("data")) {
                        JSONObject json1 = json.getJSONObject("data");
                        if (json1.has("url")) {
                            // The URL is set first. If orderId is then missing, getString throws
                            // and the whole call ends in serverErr even though a URL was read.
                            retu.result = json1.getString("url");
                            // The order id is stored so a later status check can refer to this
                            // order.
                            EGPayMgr.getInstance().mPayInfo.put("paypal_or_stripe_orderid",json1.getString("orderId"));
                        }
                    }
                } else {
                    // The raw code is echoed into the message; for example, code "7" yields
                    // "server error 7".
                    retu.result = "server error " + code;
                }
            } catch (Exception e) {
                retu.serverErr();
            }
        } else {
            retu.serverErr();
        }
        return retu;
    }



    /**
     * Parses the response of a POST that creates an order. On code 0 the result is the orderId, or
     * a review or android_id value when present, and the order's price and message are saved in
     * mPayInfo.
     */
    public static NetWorkMgr.NetworkResult parserPostJson(String response) {
        NetWorkMgr.NetworkResult retu = new NetWorkMgr.NetworkResult();
        if (response != null) {
            if ("Disconnet".equals(response)) {
                retu.networkErr();
                return retu;
            }
            try {
                JSONObject json = new JSONObject(response);
                String code = json.getString("code");
                retu.code = EGUtil.str2Int(code, -1);
                if (retu.code == 0) {
                    if (json.has("result")) {
                        JSONObject json1 = json.getJSONObject("result");
                        if (json1.has("orderId")) {
                            retu.result = json1.getString("orderId");
                            // Price and msg are saved only when an orderId accompanies them.
                            if (json1.has("price")) {
                                EGPayMgr.getInstance().mPayInfo.put("goods_price",json1.getString("price"));
                            }
                            if (json1.has("msg")) {
                                EGPayMgr.getInstance().mPayInfo.put("alipay_msg",json1.getString("msg"));
                            }
                        }
                        //需要审核完成发货
                        if (json1.has("review")) {
                            // review and android_id are checked after orderId, so either one
                            // replaces the order id in result when present.
                            retu.result = json1.getString("review");
                        }
                        if (json1.has("android_id")) {
                            retu.result = json1.getString("android_id");
                        }
                    }
                } else {
                    // Same reason handling as in parserGetResult.
                    retu.result = json.getString("reason");
                }
            } catch (Exception e) {
                retu.serverErr();
            }
        } else {
            retu.serverErr();
        }
        return retu;
    }

    /**
     * Stores the key from a successful response under the preference name "googleKey". An empty
     * key leaves any previously stored key untouched. Nothing is returned; failures are only
     * logged.
     */
    public static void  parserGoogleKeyJson(String response, Activity contex) {

        try {

            JSONObject json = new JSONObject(response);
            String code = json.getString("code");
            // Integer.valueOf throws on a non-numeric code; the catch below handles this, together
            // with JSON errors, by logging the same failure message.
            if (Integer.valueOf(code) == 0){
                JSONObject result = json.getJSONObject("result");
                String key = result.getString("key");
                if (!TextUtils.isEmpty(key)){
                    EGPreference.saveCfg(contex, "googleKey", key);
                }
            }else {
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "google key get fail");
            }

        } catch (Exception e) {
            e.printStackTrace();
            EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "google key get fail");
        }

    }



    /**
     * Saves each server-sent configuration pair into preferences through EGPreference.saveCfg,
     * keyed by paramKey. Exceptions are swallowed silently, so pairs saved before a failing entry
     * stay saved and the rest are skipped.
     */
    public static void parserSyncCfg(String response, Activity contex) {
        try {
            JSONObject reJson = new JSONObject(response);
            // Unlike most parsers here, the code is read with getInt, so a non-numeric code throws
            // and is silently ignored.
            int code = reJson.getInt("code");
            if (code != 0) {
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "parseCfg code " + code);
                return;
            }

            JSONObject result = reJson.getJSONObject("result");

            JSONArray paramInfoList = result.getJSONArray("paramInfoList");
            if (paramInfoList != null && paramInfoList.length() > 0) {
                int count = paramInfoList.length();
                for (int i = 0; i < count; i++) {
                    JSONObject json = paramInfoList.getJSONObject(i);
                    String paramKey = json.getString("paramKey");
                    // Values arrive URL-encoded and are decoded as UTF-8; for example, "a%20b" and
                    // "a+b" both become "a b".
                    String paramValue = URLDecoder.decode(json.getString("paramValue"), "UTF-8");

                    // Pairs with an empty key or an empty decoded value are skipped, so an
                    // existing stored value for that key is kept.
                    if (paramKey != null && paramValue != null && paramKey.length() > 0 && paramValue.length() > 0){
                        EGPreference.saveCfg(contex, paramKey, paramValue);
                    }
                }
            } else {

                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "parseCfg pairs null");
                // An empty parameter list explicitly sets thirdpay to "no".
                EGPreference.saveCfg(contex, "thirdpay", "no");
            }
        } catch (Exception e) {
        }

    }

    // 各种response 返回
    public static EGUserInfo parserLoginJson(String response) {

        // clear() resets the object so that fields not filled in below keep their cleared state.
        EGUserInfo info = new EGUserInfo();
        info.clear();

        if ("Disconnet".equals(response)) {
            // A lost connection is reported with StateCodeUtil.NO_NETWORK rather than -1, so
            // callers can tell it apart from a parse error.
            info.code = StateCodeUtil.NO_NETWORK;
            return info;
        }

        try {
            JSONObject login = new JSONObject(response);
            info.code = EGUtil.str2Int(login.getString("code"), -1);
            if (info.code == 0) {
                // Every userinfo field read below is required except username; a missing one
                // throws and the catch turns the result into code -1.
                JSONObject result = login.getJSONObject("result");
                JSONObject user = result.getJSONObject("userinfo");

                String isBindEmail = user.getString("isBindEmail");
                String isBindEgAccount = user.getString("isBindEgAccount");
                String isRegistEvent = user.getString("isRegistEvent");
                String isVisitor = user.getString("isVisitor");
                String shortUid = user.getString("shortUid");
                String longUid = user.getString("uid");
                String account = null;
                if (user.has("username")) {
                    account = user.getString("username");
                }
                String token = user.getString("accessToken");

                // Account data is copied only when shortUid is non-empty. Otherwise the result
                // keeps code 0 but holds cleared user fields.
                if (shortUid != null && shortUid.length() > 0) {
                    if (account != null && account.length() > 0) {
                        info.account = account;
                    } else {
                        info.account = null;
                    }
                    info.longUid = longUid;
                    info.uid = shortUid;
                    info.token = token;

                    // Each flag is true only for the exact string "1"; any other value, such as
                    // "0" or "true", gives false.
                    if (isBindEmail != null && isBindEmail.contentEquals("1")) {
                        info.emailBound = true;
                    } else {
                        info.emailBound = false;
                    }

                    if (isBindEgAccount != null && isBindEgAccount.contentEquals("1")) {
                        info.accountBound = true;
                    } else {
                        info.accountBound = false;
                    }

                    if (isRegistEvent != null && isRegistEvent.contentEquals("1")) {
                        info.isRegistEvent = true;
                    } else {
                        info.isRegistEvent = false;
                    }

                    // 通过中心isVisitor 来判断是否是游客
                    if (isVisitor != null && isVisitor.contentEquals("1")) {
                        info.isVisitor = true;
                    } else {
                        info.isVisitor = false;
                    }


                }
            }
        } catch (Exception e) {
            // Clearing first drops any fields set before the failure, so a failed parse never
            // returns a half-filled user.
            info.clear();
            info.code = -1;
        }

        return info;
    }


    /**
     * Parses a goods lookup into an EGPayMgr.Purchase, mapping egGoodsId, oneStoreGoodsId and
     * oneStoreGoodsTitle to mEGGoodsId, mPID and mPName.
     */
    public static EGPayMgr.Purchase parserPurchaseJson(String response) {

        EGPayMgr.Purchase result = new EGPayMgr.Purchase();
        result.clear();

        if ("Disconnet".equals(response)) {
            // This parser reports a lost connection as -200 rather than StateCodeUtil.NO_NETWORK.
            result.code = -200;
            return result;
        }

        try {
            JSONObject login = new JSONObject(response);
            result.code = EGUtil.str2Int(login.getString("code"), -1);
            if (result.code == 0) {
                // All three goods keys are required; if any is missing, the catch clears the
                // purchase and sets code -1.
                JSONObject json = login.getJSONObject("result").getJSONObject("oneStoreGood");

                String eg_goods_id = json.getString("egGoodsId");
                String onestore_goods_id = json.getString("oneStoreGoodsId");
                String onestore_goods_title = json.getString("oneStoreGoodsTitle");

                result.mEGGoodsId = eg_goods_id;
                result.mPID = onestore_goods_id;
                result.mPName = onestore_goods_title;
            }
        } catch (Exception e) {
            result.clear();
            result.code = -1;
        }
        return result;
    }

    /**
     * Returns true only for a response whose code is 0. For any other code it shows a toast with
     * the message StateCodeUtil gives for that code and returns false. Invalid JSON also gives
     * false, without a toast.
     */
    public static boolean parserGGJson(String response, Activity contex) {
        if (response.equals("") || TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(response);
            String code = json.getString("code");
            EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "code-----------" + code);
            int codeInt = EGUtil.str2Int(code, -1);
            if (codeInt == 0) {
                return true;
            } else {
                UiUtil.showToast(contex, StateCodeUtil.getStringByCode(contex, codeInt));
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Parses an ad response into AdvInfo, keeping the raw ads array and the list of ad ids in
     * array order.
     */
    public static AdvInfo parseAdvJson(String response) {
        JSONObject json = null;
        AdvInfo advInfo = new AdvInfo();
        List<String> idList = new ArrayList<String>();
        advInfo.clrea();

        if (response == null) {
            advInfo.setCode(-1);
            return advInfo;
        }
        if ("Disconnet".equals(response)) {
            advInfo.setCode(StateCodeUtil.NO_NETWORK);
            return advInfo;
        }
        int code = -1;
        try {
            json = new JSONObject(response);
            code = EGUtil.str2Int(json.getString("code"), -1);
            // The code is set before result is read and is not checked. A response without result
            // or ads, for example {"code":"3"}, throws and ends with code -1, replacing the
            // server's code.
            advInfo.setCode(code);
            JSONObject result = json.getJSONObject("result");
            JSONArray ads = result.getJSONArray("ads");
            advInfo.setJsonArray(ads);
            for (int i = 0; i < ads.length(); i++) {
                // Each ad object must have an id, otherwise the whole parse fails and advInfo is
                // cleared.
                idList.add(ads.getJSONObject(i).getString("id"));
            }
            advInfo.setIdList(idList);
        } catch (JSONException e) {
            e.printStackTrace();
            advInfo.clrea();
            advInfo.setCode(-1);
        }
        return advInfo;
    }

    /**
     * @param advInfo
     * @param advIdlist
     * @return 把 已经显示的广告id list 和 jsonarray拼接 作为下一次请求动态广告的json字符串属性
     */
    public static String jsonForm(AdvInfo advInfo, Map<String, String> advIdlist) {
        // Builds a two-element outer array of the ads array and the shown ids. For example, ads
        // [{...}] and shown keys "7" and "9" give [[{...}],["7","9"]]. The ids follow the map's
        // iteration order and the map values are ignored.
        JSONArray jsonArray = new JSONArray();
        JSONArray jsonArr1 = advInfo.getJsonArray();
        jsonArray.put(jsonArr1);
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "advInfo.getJsonArray()..." + advInfo.getJsonArray());
        JSONArray jsonArr2 = new JSONArray();
        Set<String> keys = advIdlist.keySet();
        for (String key : keys) {
            jsonArr2.put(key);
        }
        jsonArray.put(jsonArr2);
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "jsonForm..." + jsonArray.toString());
        return jsonArray.toString();
    }


    /*
     * 解析josn 获取绑定账号相关信息
     */

    public static BindInfo parseBindInfoJson(String response) {
        // bindInfoMap is the BindInfo's own map, filled in place and then set back onto the same
        // object.
        BindInfo bindInfo = new BindInfo();
        Map<String, String> bindInfoMap = bindInfo.getBindInfoMap();

        if (response == null || "".equals(response)) {
            bindInfo.setCode(-1);
            return bindInfo;
        }
        if ("Disconnet".equals(response)) {
            bindInfo.setCode(StateCodeUtil.NO_NETWORK);
            return bindInfo;
        }

        JSONObject json = null;
        int code = -1;
        try {
            json = new JSONObject(response);
            code = EGUtil.str2Int(json.getString("code"), -1);
            bindInfo.setCode(code);
            // A non-zero code returns at once with an empty bind map.
            if(code != 0){
                return bindInfo;
            }

            if (json.has("result")) {
                JSONObject result = json.getJSONObject("result");
                JSONObject bindInfoJson = result.getJSONObject("bind_info");
                if (bindInfoJson != null) {
                    Iterator<String> it = bindInfoJson.keys();
                    while (it.hasNext()) {
                        String acc_id = it.next();
                        // getString turns non-string values into their text form, so every bound
                        // value ends up as a string.
                        String bind_value = bindInfoJson.getString(acc_id);
                        bindInfoMap.put(acc_id, bind_value);
                    }
                    bindInfo.setBindInfoMap(bindInfoMap);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            bindInfo.setCode(-1);
        }

        return bindInfo;
    }

    /*
     * 根据订单号生成 json
     */
    public static String jsonFromOrderId(Map<String, String> orderIds) {
        // Only the map's keys, the order ids, go into the array; values are ignored. For example,
        // {"A1":"x","B2":"y"} gives ["A1","B2"] in the map's iteration order.
        JSONArray jsonArray = new JSONArray();
        Set<String> keys = orderIds.keySet();
        for (String key : keys) {
            jsonArray.put(key);
        }
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "jsonFromOrderId..." + jsonArray.toString());
        return jsonArray.toString();
    }

    /*
     * 解析check order 返回的json 获取对应的check状态
     */
    public static Map<String, Boolean> parseCheckOrderJson(String response) {
        // Maps each order id to whether its status is "50". A lost connection, empty input, a
        // non-zero code and malformed JSON all return an empty map, so callers cannot tell these
        // cases apart from no orders.
        Map<String, Boolean> orderStatus = new HashMap<String, Boolean>();
        if ("Disconnet".equals(response)) {
            return orderStatus;
        }

        if (response == null || "".equals(response) || TextUtils.isEmpty(response)) {
            return orderStatus;
        }

        try {
            JSONObject json = new JSONObject(response);
            String code = json.getString("code");
            int codeInt = EGUtil.str2Int(code, -1);
            if (codeInt == 0) {
                JSONObject result = json.getJSONObject("result");
                JSONObject statusJson = result.getJSONObject("order_status");
                if (statusJson != null) {
                    Iterator<String> it = statusJson.keys();
                    while (it.hasNext()) {
                        String out_order_id = it.next();
                        String status = statusJson.getString(out_order_id);
                        // Only status "50" counts as true; a numeric 50 also matches because
                        // getString turns it into "50". For example, {"o1":"50","o2":"10"} gives
                        // o1 true and o2 false.
                        if (status != null && "50".equals(status)) {
                            orderStatus.put(out_order_id, true);
                        } else {
                            orderStatus.put(out_order_id, false);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderStatus;
    }

    /*
     * 解析fackbook friends 返回josn 获取所有可邀请好友个数
     */

    public static int parseFbFriendsCount(String response) {
        // -1 means no count is available: null input, no summary object, or a JSON error all
        // return it.
        if (response == null) {
            return -1;
        }

        int count = -1;

        try {
            JSONObject facebookJson = new JSONObject(response);
            if (facebookJson.has("summary")) {
                JSONObject summary = facebookJson.getJSONObject("summary");
                count = summary.getInt("total_count");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    /*
     * 根据好友的fackbook id list生成josn
     */

    public static String jsonFromFbId(List<String> fbIds) {
        // Ids are written in list order as a plain JSON string array.
        JSONArray jsonArray = new JSONArray();
        for (String fbId : fbIds) {
            jsonArray.put(fbId);
        }
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "jsonFromFbId..." + jsonArray.toString());
        return jsonArray.toString();
    }


    /*
     * 解析获取返回的好友fb id 所对应的 cpUid的josn
     */

    public static Map<String, String> parseGetFbCpUid(String response) {
        // Returns a map from each friend id to its cpUid. It is empty on a lost connection, empty
        // input, a non-zero code or malformed JSON.
        Map<String, String> uidMap = new HashMap<String, String>();
        if ("Disconnet".equals(response)) {
            return uidMap;
        }

        if (response == null || "".equals(response) || TextUtils.isEmpty(response)) {
            return uidMap;
        }
        try {
            JSONObject json = new JSONObject(response);
            String code = json.getString("code");
            int codeInt = EGUtil.str2Int(code, -1);
            if (codeInt == 0) {
                JSONObject result = json.getJSONObject("result");
                JSONObject fbIdMapCpUid = result.getJSONObject("fbIdMapCpUid");
                if (fbIdMapCpUid != null) {
                    Iterator<String> it = fbIdMapCpUid.keys();
                    while (it.hasNext()) {
                        String fbId = it.next();
                        String cpUid = fbIdMapCpUid.getString(fbId);
                        uidMap.put(fbId, cpUid);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return uidMap;
    }


    /*
     * 解析获取返回的好活动页面的json
     */

    public static ActInfo parseActPage(String response) {
        // The code is stored from the response; the URL is set only when the code is 0 and
        // finalUrl exists, otherwise it keeps ActInfo's initial value.
        ActInfo actInfo = new ActInfo();

        if ("Disconnet".equals(response)) {
            actInfo.setCode(StateCodeUtil.NO_NETWORK);
            return actInfo;
        }

        if (response == null || "".equals(response) || TextUtils.isEmpty(response)) {
            actInfo.setCode(-1);
            return actInfo;
        }
        try {
            JSONObject json = new JSONObject(response);
            int code = EGUtil.str2Int(json.getString("code"), -1);
            actInfo.setCode(code);
            if (code == 0) {
                JSONObject result = json.getJSONObject("result");
                if (result.has("finalUrl")) {
                    String url = result.getString("finalUrl");
                    actInfo.setUrl(url);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing result object replaces any stored code with -1.
            actInfo.setCode(-1);
        }

        return actInfo;
    }

    /*
     * 把 map 生成 json String
     */
    public static String parseMapJSON(Map<String, Object> parentMap) {
        // Each map entry is put separately, so a value JSONObject rejects, such as a non-finite
        // double, is skipped and the remaining keys are still written.
        JSONObject objectParent = new JSONObject();
        for (String key : parentMap.keySet()) {
            try {
                Object keyValues = parentMap.get(key);
                objectParent.put(key, keyValues);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return objectParent.toString();
    }

}
