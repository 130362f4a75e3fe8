/*
 * Runs Google Sign-In through a GoogleApiClient and reports the signed-in account to one caller
 * callback. init builds the client and requests an ID token for the configured server client id.
 * login stores the callback and starts the sign-in activity with request code 9002. The host
 * activity must forward onActivityResult here so that handleSiginResult can read the account and
 * notifyResult can call back. Connection failures go through BaseGameUtils resolution with request
 * code 9001, and onStart and onStop connect and disconnect the client along with the host
 * lifecycle.
 */
package com.rensara.sdk.third.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.google.basegameutils.BaseGameUtils;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Player;

public class Gp implements GoogleApiClient.OnConnectionFailedListener,
		GoogleApiClient.ConnectionCallbacks {
	private static Gp mGp;
	private static final String TAG = "Gp";
	/**
	 * Read from the "server_client_id" string resource in init and passed to requestIdToken, so
	 * that the account carries an ID token for that server.
	 */
	private static String clientId;

	private GoogleApiClient client;
	public GpUserInfo mLastUser;

	private Activity mActivity;
	/**
	 * Set while a resolution started by onConnectionFailed is pending; cleared when its 9001
	 * result arrives or when no resolution could start.
	 */
	public boolean mResolvingConnectionFailure = false;
	private Player currentPlayer;

	/**
	 * When false, login shows a loading dialog, which onActivityResult dismisses on any result.
	 */
	private boolean mSlient = true;

	private GpLoginCallback mLoginCallback;

	public interface GpLoginCallback {
		/**
		 * res is 0 for a successful sign-in and -1 otherwise, and userInfo is null on failure.
		 */
		public void OnLoginResult(GpUserInfo userInfo, int res);
	}

	public static Gp getInstance() {
		if (mGp == null) {
			mGp = new Gp();
		}

		return mGp;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Must run before login, because getGpAccount reads client and mActivity without a null check.
	 * onStart, onStop and revokeAccess skip their work while client is null.
	 */
	public void init(Activity activity) {
		this.mActivity = activity;
		clientId = RUtils.getString(this.mActivity, "server_client_id");
		GoogleSignInOptions opt = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(clientId)
				.requestEmail().build();

		client = new GoogleApiClient.Builder(mActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Auth.GOOGLE_SIGN_IN_API, opt).build();
	}

	@Override
	public void onConnected(Bundle bundle) {
		client.connect();
	}

	@Override
	public void onConnectionSuspended(int i) {
		client.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// A second failure while a resolution is pending only retries the connection instead of
		// opening another resolution screen.
		if (mResolvingConnectionFailure) {
			client.connect();
			return;
		}
		mResolvingConnectionFailure = true;
		if (mActivity != null && client != null) {
			// If BaseGameUtils could not start a resolution, the flag is cleared so that a later
			// failure may try again.
			if (!BaseGameUtils.resolveConnectionFailure(mActivity, client,
					connectionResult, 9001, "There was an issue with sign-in, please try again later.")) {
				mResolvingConnectionFailure = false;
			}
		}
	}

	public void login(boolean slient, GpLoginCallback callback) {
		this.mSlient = slient;
		mLoginCallback = callback;
		getGpAccount();
	}

	private void getGpAccount() {
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(client);
		// The result comes back through onActivityResult with request code 9002.
		mActivity.startActivityForResult(signInIntent, 9002);
		if (!mSlient)
			if (mActivity != null) {
				UiUtil.showLoading(mActivity, "Loading");
			}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		EGUtil.log(mActivity, TAG,
				"onActivityResult" + requestCode + "-----" + resultCode);
		if (mActivity != null) {
			// Dismissed before dispatching on the request code, so the loading dialog from a
			// non-silent login never outlives its result.
			UiUtil.dissmissLoading(mActivity);
		}
		if (requestCode == 9001) {
			mResolvingConnectionFailure = false;
			EGUtil.log(mActivity, TAG,
					"onActivityResult 1 " + requestCode + resultCode);
		} else if (requestCode == 9002) {
			GoogleSignInResult result = Auth.GoogleSignInApi
					.getSignInResultFromIntent(intent);
			handleSiginResult(result);
		} else if (requestCode == 5001) {
			if (resultCode == 10001) {
				if (client != null) {
					client.disconnect();
				}
			}
		} else {
			// Any other request code shows a sign-in error only when the last login type was
			// Google Play and the Fb helper is not waiting on a FEED or REQUEST action. Results
			// that arrive during those pending actions therefore show no error.
			if (mActivity != null && client != null
					&& EGLoginMgr.getInstance().getLastLoginType() == EGLoginMgr.GP_LOGIN_TYPE
					&& Fb.getInstance().pendingAction != Fb.PendingAction.FEED
					&& Fb.getInstance().pendingAction != Fb.PendingAction.REQUEST) {
				BaseGameUtils.showActivityResultError(mActivity, requestCode,
						resultCode, RUtils.getStringId(mActivity,
								"signin_other_error"));
			}
		}
	}

	private void notifyResult(GpUserInfo info, int res) {
		EGUtil.log(mActivity, TAG, "notifyResult:" + res + " user:" + info);
		mLastUser = info;
		// With a null info and no callback registered, nothing is reported, but mLastUser is still
		// cleared.
		if (info == null) {
			if (mLoginCallback != null) {
				EGUtil.log(mActivity, TAG, "Notify OnLoginCallback.onLoginResult");
				mLoginCallback.OnLoginResult(info, -1);
				return;
			}
		} else {
			if (mLoginCallback != null) {
				EGUtil.log(mActivity, TAG, "Notify OnLoginCallback.onLoginResult");
				mLoginCallback.OnLoginResult(info, res);
			}

		}
	}

	private void handleSiginResult(GoogleSignInResult result) {
		if (result != null)
			EGUtil.log(mActivity, TAG, "google getStatus-----:" + result.getStatus()
					+ "---------" + result.isSuccess() + "---------------"
					+ result.getSignInAccount());

		if (result != null && result.isSuccess()) {
			GoogleSignInAccount gsa = result.getSignInAccount();
			// GpUserInfo fields are static, so assigning them here overwrites the values seen
			// through every GpUserInfo reference, including older ones.
			mLastUser = new GpUserInfo();
			try {
				if (gsa != null) {

					mLastUser.Name = gsa.getDisplayName();
					mLastUser.UserId = gsa.getId();
					mLastUser.Idtoken = gsa.getIdToken();
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			EGUtil.log(mActivity, TAG, "name = " + mLastUser.Name + "id = "
					+ mLastUser.UserId);
			notifyResult(mLastUser, 0);
		} else {
			// A null result and an unsuccessful status both report failure with res -1.
			notifyResult(null, -1);
		}
	}

	public void revokeAccess() {
		// Revocation needs a connected client; otherwise the call is skipped without any report.
		if (client != null && client.isConnected()) {
			try {
				Auth.GoogleSignInApi.revokeAccess(client).setResultCallback(
						new ResultCallback<Status>() {
							@Override
							public void onResult(Status status) {
								Log.d(TAG, "revokeAccess:onResult:" + status);
							}
						});
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	public void onStop() {
		if (client != null) {
			client.disconnect();
		}
	}

	public void onStart() {
		if (client != null) {
			client.connect();
		}
	}

	/**
	 * Holds the signed-in Google account's display name, id and ID token for callers of
	 * OnLoginResult.
	 */
	public static class GpUserInfo {
		/**
		 * Static fields: all instances share one name, id and token, holding the values from the
		 * most recent successful sign-in that returned an account.
		 */
		public static String Name;
		public static String UserId;
		public static String Idtoken;

		public String getIdtoken() {
			return Idtoken;
		}

		public String getId() {
			return UserId;
		}
	}
}
