/*
 * Opens web pages the server supplies in PageActivity. openActivityPage sends the game's extras as
 * JSON and opens the returned url, or shows the error for the code. openAdvertise skips when the
 * review flag is "yes". Otherwise it fetches the ad list, opens the first ad whose id is not yet
 * recorded, records it, and reports 0, 1 or 2 on the UI thread. openPage posts the activity start
 * to the UI thread because it is called from request callbacks.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.rensara.sdk.activity.PageActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.AdvInfo;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Web pages the server offers: activity pages built from the game's values, and ads shown once
 * each. Both open in PageActivity.
 */
public class AdvMgr {

    private static final String TAG = "AdvMgr";
    private static AdvMgr mInstance;

    public static AdvMgr getInstance() {
        if (mInstance == null) {
            mInstance = new AdvMgr();
        }
        return mInstance;
    }

    public void openActivityPage(Map<String, Object> extras) {
        // The activity is taken when the call starts and is used later in the callback.
        final Activity activity = EGSDKImpl.getInstance().getContext();
        NetWorkMgr.getInstance().doGetPage(EGParserJson.parseMapJSON(extras), new EGCallback.ActCallBack() {
            @Override
            public void getActUrl(int code, String url) {
                // A success code with an empty url also falls to the toast, showing the text for
                // code 0.
                if (code == 0 && !TextUtils.isEmpty(url)) {
                    openPage(activity, url);
                } else {
                    UiUtil.showToast(activity, StateCodeUtil.getStringByCode(activity, code));
                }
            }
        });
    }

    /**
     * Shows the first ad not shown before, unless the app is in review. The callback gets 0 when
     * an ad opened, 1 when there was none to show and 2 when the request failed.
     */
    public void openAdvertise(final Activity activity, final EGSDK.LoadWebCallback callback) {
        // While in review, the callback gets 1 at once on the calling thread, and no request is
        // made.
        if ("yes".equals(EGPreference.getAdisInReview(activity))) {
            if (callback != null) callback.onLoadWebResult(1);
            return;
        }
        NetWorkMgr.getInstance().getAdvertiseData(new EGCallback.AdvCallback() {
            @Override
            public void onAdvResult(int code, AdvInfo advInfo) {
                // The result starts at 1 for a good reply and becomes 0 only if an ad opens. For
                // example, a good reply whose ids were all shown gives 1, and any failing code
                // gives 2.
                int result = code == 0 ? 1 : 2;
                if (code == 0) {
                    Map<String, String> shown = EGPreference.getAdvAllKey(activity);
                    // The id list and the JSON array are read at the same index, so entry i of
                    // each must describe the same ad. A missing object at i is skipped.
                    for (int i = 0; i < advInfo.getIdList().size(); i++) {
                        String id = advInfo.getIdList().get(i);
                        JSONObject ad = advInfo.getJsonArray().optJSONObject(i);
                        if (!shown.containsKey(id) && ad != null && !TextUtils.isEmpty(ad.optString("url"))) {
                            // The ad is recorded before its page is posted, so it counts as shown
                            // even if the page never opens.
                            EGPreference.setAdvId(activity, id, ad.toString());
                            openPage(activity, ad.optString("url"));
                            result = 0;
                            break;
                        }
                    }
                }
                EGUtil.log(activity, TAG, "openAdvertise " + code + " result " + result);
                final int webResult = result;
                // When this runs on a worker thread, the callback is queued after openPage's post,
                // so the page start comes first.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onLoadWebResult(webResult);
                    }
                });
            }
        });
    }

    private void openPage(final Activity activity, final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, PageActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
            }
        });
    }
}
