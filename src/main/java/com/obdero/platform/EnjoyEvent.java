/*
 * Decides which game milestones become analytics events and sends them through sendEvent.
 * sendEvent calls Fb directly and forwards to the AppsFlyer module through PlatformMgr.call.
 * One-time events are guarded by boolean flags in the app's private SharedPreferences. Day-based
 * events count whole 24-hour periods since a first-seen time stored there too. The singleton needs
 * init before any other call, since every preference read goes through mActivity; init itself
 * reports Firstopen.
 */
package com.obdero.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.rensara.sdk.third.facebook.Fb;
import com.obdero.platform.api.PlatformMgr;
import com.obdero.platform.api.Request;

import java.util.Date;
import java.util.Locale;

/**
 * 事件分析类
 */
public class EnjoyEvent {
    private static EnjoyEvent mInstance = null;
    public static final String LocalKeyFirstOpen = "is_first_open";
    public static final String LocalKeyLv38 = "is_send_lv38";
    public static final String LocalKeyLv69 = "is_send_lv69";
    public static final String LocalKeyDay2 = "is_send_day2";
    public static final String LocalKeyDay7 = "is_send_day7";
    public static final String LocalKeyFirstLv = "first_lv";
    public static final String LocalKeyFirstLoginDay = "first_login_day";
    private Activity mActivity = null;

    public static EnjoyEvent getInstance() {
        if (null == mInstance) {
            // Created lazily on first use; the one instance keeps the activity passed to init.
            mInstance = new EnjoyEvent();
        }
        return mInstance;
    }

    public void init(Activity activity) {
        this.mActivity = activity;
        //首次打开游戏
        onCallReportEvent(new Request("EventName=Firstopen"));
    }

    /**
     * Returns true only the first time for a key: the flag is set and committed synchronously
     * before returning, so later calls return false, even after a restart. Callers put it last in
     * && so the flag is spent only when the other conditions hold.
     */
    public boolean isFirstKey(String key) {
        SharedPreferences sp = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
        if (!sp.getBoolean(key, false)) {
            SharedPreferences.Editor ed = sp.edit();
            ed.putBoolean(key, true);
            ed.commit();
            return true;
        } else
            return false;
    }

    /*
     *字符串转整型
     */
    public int stringToInt(String s) {
        int i = 0;
        try {
            // Null or non-numeric text throws NumberFormatException and yields 0, which
            // onCallReportLevelUp treats as an unset level.
            i = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * 上报事件--负责Facebook和AppsFlyer的上报
     */
    public void onCallReportEvent(Request req) {
        String EventName = req.get("EventName");
        // Unknown event names are ignored. Only Firstopen is limited to once per install;
        // ResFinish and Tutorial_Complete are sent on every call.
        if (EventName.equals("Firstopen") ) {
            if (isFirstKey(LocalKeyFirstOpen)) { //只上报一次
                sendEvent(EventName, true, true);
            }
        } else if (EventName.equals("ResFinish")) {
            sendEvent(EventName, true, true);

        } else if (EventName.equals("Tutorial_Complete")) { //完成新手引导
            sendEvent(EventName, true, true);
        }
    }

    /**
     * 上报玩家升级信息
     */
    public void onCallReportLevelUp(Request req) {
        SharedPreferences sp = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
        // 0 means no level is stored yet. The first reported level becomes the baseline, so a
        // milestone counts only when crossed after it. A first RoleLv of 12, then 40 on day 1,
        // sends Lv38; a first report of 40 never does. A parse failure stores 0, so the baseline
        // stays unset.
        int first_lv = sp.getInt(LocalKeyFirstLv, 0);
        int curLv = stringToInt(req.get("RoleLv"));
        if (first_lv == 0) {//第一次上报玩家等级
            SharedPreferences.Editor ed = sp.edit();
            ed.putInt(LocalKeyFirstLv, curLv);
            ed.commit();
            first_lv = curLv;
        }
        if (first_lv < 38 && curLv >= 38) { //首次升到38级
            // Lv38 counts only within the first 24 hours. Lv69 counts only from 24 to 72 hours
            // after the first-seen time.
            if (isDay1() && isFirstKey(LocalKeyLv38)) {
                sendEvent("Lv38", true, true);
            }
        }
        if (first_lv < 69 && curLv >= 69) {//首次升到69级
            if ((isDay2() || isDay3()) && isFirstKey(LocalKeyLv69)) {
                sendEvent("Lv69", true, true);
            }
        }
    }

    /*
     *上报玩家登录信息
     */
    public void onCallReportLogin(Request req) {
        //记录首次进入游戏的时间,后续根据进入游戏的具体天数判断是否要上报相关事件
        if (isDay2() && isFirstKey(LocalKeyDay2)) {
            // Login milestones go only to the Fb side, with isReportAF false.
            sendEvent("D2", true, false);
        }
        if (isDay7() && isFirstKey(LocalKeyDay7)) {
            sendEvent("D7", true, false);
        }
    }

    /***
     * 充值提交订单成功事件
     */
    public void eventPurchase(double money, String productId, String skuName) {
        // Compares in rounded cents instead of testing doubles for equality. 5.99 parsed as a
        // float is about 5.98999977; times 100 it rounds to 599 and selects MonthCard. 59.99 gives
        // 5999 for YearCard. Any other price sends only the purchase reports above.
        long price = Math.round(money * 100);
        Fb.getInstance().logPurchase(money, "USD");

        // %f writes six decimals with a point in any locale, e.g. 5.99 becomes "Revenue=5.990000".
        String strParams = String.format(Locale.US, "Revenue=%f|Currency=USD|Quantity=1|ContentId=%s", money, productId);
        // The keys Revenue, Currency, Quantity and ContentId match those read by
        // AppsFlyer.onCallReportPurchasEvent; currency is fixed to USD and quantity to 1.
        PlatformMgr.getInstance().call("AppsFlyer", "ReportPurchasEvent", strParams);

        if (price == 599) {//月卡
            sendEvent("MonthCard", true, true);
        } else if (price == 5999) {//年卡
            sendEvent("YearCard", true, true);
        }
    }

    /**
     * 通用事件上报接口
     *
     * @param eventName        事件名字
     * @param isReportFacebook 是否要上报到Facebook
     * @param isReportAF       是否要上报到AppsFlyer
     */
    private void sendEvent(String eventName, boolean isReportFacebook, boolean isReportAF) {
        if (isReportFacebook) {
            Fb.getInstance().logEvent(eventName);
        }
        //AppsFlyer上报
        if (isReportAF) {
            // The parameter string holds only the event name, in the key=value form that
            // AppsFlyer.onCallReportEvent reads.
            PlatformMgr.getInstance().call("AppsFlyer", "ReportEvent", "EventName=" + eventName);
        }
    }

    /**
     * 获取玩家首次进入游戏时间
     */
    public long getFirstDayMillisecond() {//直接取系统时间
        SharedPreferences sp = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
        // The first day check of any kind stores the current time, so day 1 starts at that check,
        // not at install. Later calls return the stored value.
        long time = sp.getLong(LocalKeyFirstLoginDay, 0);
        if (time == 0) {//第一次记录，存为第1天
            Date date = new Date();
            time = date.getTime();
            SharedPreferences.Editor ed = sp.edit();
            ed.putLong(LocalKeyFirstLoginDay, time);
            ed.commit();
        }
        return time;
    }

    /**
     * 当前的天数跟首次登录天数差值
     *
     * @param iDay 差值
     */
    public boolean dayDiff(int iDay) {
        long firstDay = getFirstDayMillisecond();
        Date date = new Date();
        long now = date.getTime();
        // Counts whole 24-hour periods (86,400,000 ms), not calendar days. First seen at 23:00 and
        // checked at 22:00 the next evening gives 0, so isDay1 is still true.
        long between_days = (now - firstDay) / (1000 * 3600 * 24);
        int diff = (int) between_days;//日期差值
        return diff == iDay;
    }

    //日期差值为0
    public boolean isDay1() {
        return dayDiff(0);
    }

    //日期差值为1
    public boolean isDay2() {
        return dayDiff(1);
    }

    //日期差值为2
    public boolean isDay3() {
        return dayDiff(2);
    }

    //日期差值为6
    public boolean isDay7() {
        // Day numbers are one more than the diff, since diff 0 is the first day; day 7 begins 144
        // hours after the first-seen time.
        return dayDiff(6);
    }
}
