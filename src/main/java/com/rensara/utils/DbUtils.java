/*
 * Sends the purchase orders stored on the device to the pay server in one batch. UploadAll reads
 * every PurchaseOrder row through DBFlow and turns the rows into a JSON array. It signs the
 * request with EGUtil.getMd5Sign, posts it through EGHttpUtil, and deletes the rows only when the
 * server answers with success.
 */
package com.rensara.utils;

import android.app.Activity;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.PurchaseOrder;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    private static final String TAG = "DbUtils";

    /**
     * Posts every stored PurchaseOrder row on a worker thread and deletes the rows the server took
     * (code 0).
     */
    public static void UploadAll(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // One list serves both the JSON and the deletes, so a row inserted while the
                    // request is in flight stays stored for the next call.
                    List<PurchaseOrder> orders = SQLite.select().from(PurchaseOrder.class).queryList();
                    JSONArray array = new JSONArray();
                    for (PurchaseOrder order : orders) {
                        JSONObject item = new JSONObject();
                        item.put("order_id", order.order_id);
                        item.put("google_order_id", order.google_order_id);
                        item.put("status", order.status);
                        item.put("app_id", order.app_id);
                        item.put("create_time", order.create_time);
                        item.put("paysuccess_time", order.paysuccess_time);
                        array.put(item);
                    }
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("app_id", EGSDKImpl.getInstance().getAppId());
                    map.put("orders", array.toString());
                    // The sign is computed over app_id and orders before it is added, so the
                    // posted map holds three keys.
                    map.put("sign", EGUtil.getMd5Sign(map));
                    String result = EGHttpUtil.doPost("https://safeapi.gamehost.example/gamepaysdk/purchase_order/upload_all", map);
                    EGUtil.log(activity, TAG, "UploadAll " + orders.size() + " " + result);
                    // A network failure answers the disconnect marker, which is not JSON. new
                    // JSONObject then throws, control goes to the catch, and every row is kept.
                    if (new JSONObject(result).optInt("code", -1) == 0) {
                        for (PurchaseOrder order : orders) {
                            order.delete();
                        }
                    }
                } catch (Exception e) {
                    EGUtil.log(activity, TAG, "UploadAll failed " + e);
                }
            }
        }).start();
    }
}
