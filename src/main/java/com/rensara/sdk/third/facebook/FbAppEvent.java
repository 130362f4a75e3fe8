/*
 * Static helpers that log app events, each call creating a new AppEventsLogger for the given
 * context. A registration event stores its method in "fb_registration_method", logs it as a
 * completed registration and also records a count through SDKCount. logRegEventByType maps a
 * numeric account type to a method name and also hands the same bundle to FirebaseEvent. The
 * remaining helpers log levels, tutorial completion, purchases and named events.
 */
package com.rensara.sdk.third.facebook;

import android.content.Context;
import android.os.Bundle;

import com.rensara.event.SDKCount;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.third.firebase.FirebaseEvent;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FbAppEvent {
    private static final String TAG = "FbAppEvent";

    /**
     * Creates a new logger on every call; no logger is kept between calls.
     */
    public static AppEventsLogger getLogger(Context context) {
        return AppEventsLogger.newLogger(context);
    }

    public static Bundle getBundle() {
        return new Bundle();
    }

    public static void logRegEventWithParams(Context mContext, String mRegWay) {
        AppEventsLogger logger = getLogger(mContext);
        Bundle bundle = getBundle();
        logRegEvent(logger, bundle, mRegWay);
    }

    private static void logRegEvent(AppEventsLogger logger, Bundle bundle, String mRegWay) {
        bundle.putString("fb_registration_method", mRegWay);
        logger.logEvent("fb_mobile_complete_registration", bundle);
        // The count key joins the prefix and the method directly, for example "fb_sign_up" and
        // "Google" give "fb_sign_upGoogle".
        SDKCount.saveSdkCount(EGSDKImpl.getInstance().getContext(), "fb_sign_up" + mRegWay);
    }


    /**
     * Parses thirdAccountType as an integer: 1 logs "Device", 2 logs "Facebook" and 4 logs
     * "Google". 0, 3, 5, 6 and any other value log nothing, a null type is skipped, and
     * non-numeric text makes Integer.valueOf throw NumberFormatException.
     */
    public static void logRegEventByType(EGUserInfo thirdData) {
        AppEventsLogger logger = FbAppEvent.getLogger(EGSDKImpl.getInstance().getContext());
        Bundle bundle = FbAppEvent.getBundle();
        if (thirdData.thirdAccountType != null) {
            int thirdType = Integer.valueOf(thirdData.thirdAccountType).intValue();
            switch (thirdType) {
                case 0:
                    break;
                case 1:
                    logLoginEvent(logger, bundle, "Device");
                    break;
                case 2:
                    logLoginEvent(logger, bundle, "Facebook");
                    break;
                case 3:
                    break;
                case 4:
                    logLoginEvent(logger, bundle, "Google");
                    break;
                case 5:
                    break;
                case 6:
                    break;
            }
        }
    }

    private static void logLoginEvent(AppEventsLogger logger, Bundle bundle, String mRegType) {
        logRegEvent(logger, bundle, mRegType);
        // Receives the bundle after logRegEvent has put fb_registration_method into it.
        FirebaseEvent.getInstance().fireLogRegByType(mRegType, bundle);
    }


    public static void loggerLevel(Context mContext, int mLevel) {
        AppEventsLogger logger = getLogger(mContext);
        // The level number is passed as the event's value to sum.
        logger.logEvent("fb_mobile_level_achieved", (double) mLevel);
    }

    public static void loggerTutorial(Context mContext) {
        AppEventsLogger logger = getLogger(mContext);
        logger.logEvent("fb_mobile_tutorial_completion");
    }

    public static void logPurchase(Context mContext, double mMoney, String mCurrencyStr) {
        AppEventsLogger logger = getLogger(mContext);
        // BigDecimal.valueOf goes through the double's string form, so 0.99 stays 0.99 rather than
        // picking up binary rounding digits.
        BigDecimal amount = BigDecimal.valueOf(mMoney);
        // Expects an ISO 4217 code such as "USD"; Currency.getInstance throws
        // IllegalArgumentException for unknown codes.
        Currency currency = Currency.getInstance(mCurrencyStr);
        logger.logPurchase(amount, currency);
    }

    public static void logEvent(Context mContext, String mEvent) {

        AppEventsLogger logger = getLogger(mContext);
        logger.logEvent(mEvent);

    }

    public static void logEvent(Context mContext, String eventName, Bundle bundle) {
        AppEventsLogger logger = getLogger(mContext);
        logger.logEvent(eventName, bundle);
    }

}
