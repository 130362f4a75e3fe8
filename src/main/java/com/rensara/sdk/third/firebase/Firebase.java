/*
 * Gives callers one entry point for Firebase analytics events and app indexing by forwarding each
 * call to the FirebaseEvent or FirebaseIndex singleton. initFirebase must run before any log
 * method, because FirebaseEvent only obtains its FirebaseAnalytics instance there. initFireIndex
 * must run before onStart and onStop so that the indexed title and URI exist.
 */
package com.rensara.sdk.third.firebase;

import android.app.Activity;
import android.os.Bundle;

public class Firebase {

	private static Firebase mFirebase;
	private Activity mActivity;

	/**
	 * Lazily creates the one shared instance on the first call; later calls return the same
	 * object.
	 */
	public static Firebase getInstance() {
		if (mFirebase == null) {
			mFirebase = new Firebase();
		}
		return mFirebase;
	}

	public void initFirebase(Activity mActivity) {
		this.mActivity = mActivity;
		FirebaseEvent.getInstance().initFirebase(mActivity);
	}

	public void logJoinGroupEvent(String group_id) {
		FirebaseEvent.getInstance().fireJoinGroupEvent(group_id);
	}

	public void logLevelUpEvent(String character, long level) {
		FirebaseEvent.getInstance().fireLevelUpEvent(character, level);
	}

	public void logPostScoreEvent(String character, long level, long score) {
		FirebaseEvent.getInstance().fireEventPostScore(character, level, score);
	}

	public void logSelectConEvent(String content_type, String item_id) {
		FirebaseEvent.getInstance().fireSelectConEvent(content_type, item_id);
	}

	public void logSpendVisualCurEvent(String item_name,
			String virtual_currency_name, long value) {
		FirebaseEvent.getInstance().fireSpendVisualCurEvent(item_name,
				virtual_currency_name, value);
	}

	public void logTutorialBeginEvent() {
		FirebaseEvent.getInstance().logTutorialBeginEvent();
	}

	public void logTutorialEndEvent() {
		FirebaseEvent.getInstance().logTutorialEndEvent();
	}

	public void logUnlockAchivEvent(String achievement_id) {
		FirebaseEvent.getInstance().logUnlockAchivEvent(achievement_id);
	}

	public void logCustomEvent(String event) {
		FirebaseEvent.getInstance().logCustomEvent(event);
	}

	public void logCustomEvent(String event, Bundle bundle) {
		FirebaseEvent.getInstance().logCustomEvent(event, bundle);
	}

	/**
	 * Builds the indexed URI from url plus the last path segment of the activity's launch intent,
	 * as FirebaseIndex.initIndex does.
	 */
	public void initFireIndex(String url, String title, Activity activity) {
		FirebaseIndex.getInstance().initIndex(url, title, activity);
	}

	/**
	 * Meant to be called from the host activity's matching lifecycle callbacks, so that each view
	 * action started here is ended by onStop.
	 */
	public void onStart() {
		FirebaseIndex.getInstance().onStart();
	}

	public void onStop() {
		FirebaseIndex.getInstance().onStop();
	}

}
