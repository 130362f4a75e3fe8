/*
 * Sends Firebase Analytics events, each built from a Bundle of standard parameters, and after
 * every send records a fixed counter key through SDKCount. Every logging method uses
 * mFirebaseAnalytics, which is only assigned in initFirebase, so that call must come first. The
 * counters are saved against mActivity, which initFirebase also sets. The sign-up path is the
 * exception and uses the context from EGSDKImpl instead.
 */
package com.rensara.sdk.third.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.rensara.event.SDKCount;
import com.rensara.sdk.api.EGSDKImpl;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEvent {
	private static final String TAG = "FirebaseEvent";

	private static FirebaseEvent mFirebaseEvent;

	private Activity mActivity;

	/**
	 * Created once; repeated initFirebase calls replace mActivity but keep this first analytics
	 * instance.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;

	public static FirebaseEvent getInstance() {

		if (mFirebaseEvent == null) {
			mFirebaseEvent = new FirebaseEvent();
		}

		return mFirebaseEvent;
	}

	/**
	 * Returns the analytics object so that callers can also log directly; calling again with
	 * another activity only updates mActivity.
	 */
	public FirebaseAnalytics initFirebase(Activity mActivity) {
		this.mActivity = mActivity;
		if (mFirebaseAnalytics == null) {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
		}
		return mFirebaseAnalytics;
	}

	/**
	 * Sign-up through the SDK's own account type; the counter key becomes
	 * "firebase_sign_upEGAccount".
	 */
	public void firelogRegEventByAcc() {
		fireLogRegByType("EGAccount", new Bundle());
	}

	/**
	 * param is modified in place: the sign-up method is added to whatever the caller already put
	 * in it. The counter key appends type directly, so type "Guest" gives "firebase_sign_upGuest".
	 */
	public void fireLogRegByType(String type, Bundle param) {
		param.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, type);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, param);
		SDKCount.saveSdkCount(EGSDKImpl.getInstance().getContext(),
				"firebase_sign_up" + type);
	}

	public void fireJoinGroupEvent(String group_id) {
		Bundle param = new Bundle();
		param.putString(FirebaseAnalytics.Param.GROUP_ID, group_id);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.JOIN_GROUP, param);
		SDKCount.saveSdkCount(mActivity, "firebase_join_group");
	}

	public void fireLevelUpEvent(String character, long level) {
		Bundle param = new Bundle();
		param.putString(FirebaseAnalytics.Param.CHARACTER, character);
		param.putLong(FirebaseAnalytics.Param.LEVEL, level);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, param);
		SDKCount.saveSdkCount(mActivity, "firebase_level_up");
	}

	public void fireEventPostScore(String character, long level, long score) {
		Bundle param = new Bundle();
		param.putString(FirebaseAnalytics.Param.CHARACTER, character);
		param.putLong(FirebaseAnalytics.Param.LEVEL, level);
		param.putLong(FirebaseAnalytics.Param.SCORE, score);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.POST_SCORE, param);
		SDKCount.saveSdkCount(mActivity, "firebase_post_score");
	}

	public void fireSelectConEvent(String content_type, String item_id) {
		Bundle param = new Bundle();
		param.putString(FirebaseAnalytics.Param.CONTENT_TYPE, content_type);
		param.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,
				param);
		SDKCount.saveSdkCount(mActivity, "firebase_select_content");
	}

	public void fireSpendVisualCurEvent(String item_name,
			String virtual_currency_name, long value) {
		final Bundle param = new Bundle();
		param.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
		param.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME,
				virtual_currency_name);
		param.putLong(FirebaseAnalytics.Param.VALUE, value);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY,
				param);
		SDKCount.saveSdkCount(mActivity, "firebase_spend_virtual_currency");
	}

	/**
	 * Tutorial events carry no parameters, so a null Bundle is passed.
	 */
	public void logTutorialBeginEvent() {
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, null);
		SDKCount.saveSdkCount(mActivity, "firebase_tutorial_begin");
	}

	public void logTutorialEndEvent() {
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
		SDKCount.saveSdkCount(mActivity, "firebase_tutorial_complete");
	}

	public void logUnlockAchivEvent(String achievement_id) {
		final Bundle param = new Bundle();
		param.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, achievement_id);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT,
				param);
		SDKCount.saveSdkCount(mActivity, "firebase_unlock_achievement");
	}

	/**
	 * Both custom-event overloads count under the same key "firebase_event_name", so the counter
	 * does not tell event names apart.
	 */
	public void logCustomEvent(String event) {
		mFirebaseAnalytics.logEvent(event, null);
		SDKCount.saveSdkCount(mActivity, "firebase_event_name");
	}

	/**
	 * bundle may be null, which sends the event without parameters, as the single-argument
	 * overload does.
	 */
	public void logCustomEvent(String event, Bundle bundle) {
		mFirebaseAnalytics.logEvent(event, bundle);
		SDKCount.saveSdkCount(mActivity, "firebase_event_name");
	}
}
