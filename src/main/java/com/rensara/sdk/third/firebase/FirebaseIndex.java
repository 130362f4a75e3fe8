/*
 * Publishes the current screen to Firebase App Indexing and records a view user action around it.
 * initIndex stores the title and derives APP_URI from the host URL plus the article id read from
 * the activity's launch intent. onStart then adds that page to the index and starts a view action,
 * and onStop ends the same view action. Both lifecycle methods do nothing unless a VIEW intent
 * with data has supplied an article id.
 */
package com.rensara.sdk.third.firebase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;

public class FirebaseIndex {
	private static FirebaseIndex mFirebaseIndex;
	private static final String TAG = "FirebaseIndex";

	private String hostUrl;
	private String mTitle;
	private String mDescription;
	private String APP_URI;

	private Activity mActivity;
	private Uri BASE_URL;
	private GoogleApiClient mClient;
	/**
	 * Last path segment of the deep link that opened the activity; it stays null when no VIEW
	 * intent has been seen, which turns indexing off.
	 */
	private String articleId;

	public static FirebaseIndex getInstance() {
		if (mFirebaseIndex == null) {
			mFirebaseIndex = new FirebaseIndex();
		}
		return mFirebaseIndex;
	}

	public void initIndex(String hostUrl, String title, Activity mActivity) {
		this.mActivity = mActivity;
		this.mTitle = title;
		this.hostUrl = hostUrl;
		// read the article id from the launch intent before it is used in the URI
        onNewIntent(mActivity.getIntent());
		BASE_URL = Uri.parse(hostUrl);
		// Example: launch data whose path ends in "/items/42" gives articleId "42", so APP_URI is
		// hostUrl with "42" appended as a new path segment.
		APP_URI = BASE_URL.buildUpon().appendPath(articleId).build().toString();
	}

	/**
	 * Only ACTION_VIEW intents with data change articleId. Any other intent leaves the previous
	 * value in place, including one from an earlier initIndex, since the instance is shared.
	 */
	protected void onNewIntent(Intent intent) {
		String action = intent.getAction();
		Uri data = intent.getData();

		if (Intent.ACTION_VIEW.equals(action) && data != null) {
            articleId = data.getLastPathSegment();
		}
	}

	public void onStart() {
		if(articleId != null) {
			Indexable article = new Indexable.Builder().setName(mTitle)
					.setUrl(APP_URI).build();
			Task<Void> task = FirebaseAppIndex.getInstance().update(article);
			// The Tasks API removes listeners bound to mActivity when that activity stops, so
			// results that arrive after that point are not logged.
			task.addOnSuccessListener(mActivity, new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					Log.d(TAG,
							"App Indexing API: Successfully added " + mTitle
									+ " to index");
				}
			});
			task.addOnFailureListener(mActivity, new OnFailureListener() {
				@Override
				public void onFailure(Exception exception) {
					Log.e(TAG,
							"App Indexing API: Failed to add " + mTitle
									+ " to index. " + exception.getMessage());
				}
			});
			Task<Void> task2 = FirebaseUserActions.getInstance().start(
					Actions.newView(mTitle, APP_URI));
			task2.addOnSuccessListener(mActivity, new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					Log.d(TAG,
							"App Indexing API: Successfully started view action on "
									+ mTitle);
				}
			});
			task2.addOnFailureListener(mActivity, new OnFailureListener() {
				@Override
				public void onFailure(Exception exception) {
					Log.e(TAG,
							"App Indexing API: Failed to start view action on "
									+ mTitle + ". " + exception.getMessage());
				}
			});
		}
	}

	public void onStop() {
		// Uses the same title and APP_URI as onStart, so the ended action matches the one that was
		// started.
		if(articleId != null) {
			Task<Void> task = FirebaseUserActions.getInstance().end(
					Actions.newView(mTitle, APP_URI));
			task.addOnSuccessListener(mActivity, new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					Log.d(TAG,
							"App Indexing API: Successfully ended view action on "
									+ mTitle);
				}
			});
			task.addOnFailureListener(mActivity, new OnFailureListener() {
				@Override
				public void onFailure(Exception exception) {
					Log.e(TAG,
							"App Indexing API: Failed to end view action on "
									+ mTitle + ". " + exception.getMessage());
				}
			});
		}
	}
}
