/*
 * Shared UI helpers for toasts, a loading dialog and alert dialogs, with most work posted to the
 * activity's UI thread. Loading dialogs are tracked in two places: mDialog holds the newest one,
 * and list holds every one not yet dismissed. Each dialog removes itself from list when dismissed.
 * dissmissLoading closes the newest dialog and then every other one still showing. isFinish is the
 * package-private guard that this class and PermissionUtils check before building a dialog on an
 * activity.
 */
package com.rensara.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGLoginBindMgr;
import com.rensara.sdk.mgr.EGSDKMgr;

import java.util.ArrayList;
import java.util.ListIterator;

public class UiUtil {

	/**
	 * Newest loading dialog. Each showLoading call overwrites it, so earlier dialogs can be
	 * reached only through list.
	 */
	private static Dialog mDialog = null;
	/**
	 * Loading dialogs not yet dismissed. Entries are added after show and removed by each dialog's
	 * dismiss listener, both on the UI thread.
	 */
	private static ArrayList<Dialog> list = new ArrayList<>();

	private static final String TAG = "UiUtil";

	/**
	 * Resolves msgId on the calling thread, then hands off to the String overload, which posts to
	 * the UI thread.
	 */
	public static void showToast(Activity activity, int msgId) {
		if (activity == null) {
			return;
		}
		String msg = activity.getResources().getString(msgId);
		showToast(activity, msg);
	}

	/**
	 * Posts to the UI thread so it can be called from a background thread. A null activity is
	 * ignored.
	 */
	public static void showToast(final Activity context, final String info) {
		if (context == null) {
			return;
		}
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Builds a new dialog on every call, using the EGThemeDialog style, the eg_progress_dialog
	 * layout and the eg_progress_text view, all resolved by name. The text is drawn in white.
	 * Repeated calls stack up dialogs; each one goes into list after it is shown and becomes the
	 * new mDialog.
	 */
	public static void showLoading(final Activity mActivity, final String dialogString, final boolean cancelable) {
		if(isFinish(mActivity)){
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int theme_id = mActivity.getResources().getIdentifier("EGThemeDialog", "style", mActivity.getPackageName());
				mDialog = new Dialog(mActivity, theme_id);
				int view_id = mActivity
						.getResources()
						.getIdentifier("eg_progress_dialog", "layout",
								mActivity.getPackageName());
				mDialog.setContentView(view_id);

				int textID = mActivity.getResources().getIdentifier("eg_progress_text", "id", mActivity.getPackageName());
				TextView progress_text = (TextView)mDialog.findViewById(textID);
				mDialog.setCancelable(cancelable);
				// Keeps list limited to open dialogs, whether a dialog was closed by the user
				// (when cancelable) or by dissmissLoading.
				mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						list.remove(dialog);
					}
				});
				progress_text.setText(dialogString);
				progress_text.setTextColor(Color.WHITE);
				mDialog.show();
				list.add(mDialog);
			}
		});
	}
	/**
	 * Returns true for a null, finishing or destroyed activity.
	 */
	static boolean isFinish(Activity activity){
		if(activity == null ||  activity.isFinishing() || activity.isDestroyed()){
			return true;
		}
		return false;
	}
	/**
	 * Delegates with cancelable set to true.
	 */
	public static void showLoading(final Activity activity, final String message) {
		if(isFinish(activity)){
			return;
		}
		showLoading(activity, message, true);
	}

	/**
	 * Uses the eg_string_user_login_loading text.
	 */
	public static void showLoading(final Activity mActivity) {
		if(isFinish(mActivity)){
			return;
		}
		showLoading(mActivity,  RUtils.getString(mActivity,"eg_string_user_login_loading"));
	}

	/**
	 * Does nothing unless the newest dialog exists and is showing. In that case, on the UI thread,
	 * it dismisses that dialog, clears mDialog, and then dismisses and removes every other dialog
	 * in list that is still showing. For example, three stacked loaders all close in one call. Any
	 * exception is swallowed.
	 */
	public static void dissmissLoading(final Activity activity) {
		if (activity == null) {
			return;
		}
		if(isFinish(activity)){
			return;
		}
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (mDialog != null) {
								mDialog.dismiss();
							}

							// Removing here is harmless if the dismiss listener has already
							// removed the same dialog.
							list.remove(mDialog);
							mDialog = null;
							if (list.size() > 0) {
								// Removes through the iterator rather than list.remove, so the
								// loop does not throw ConcurrentModificationException.
								ListIterator<Dialog> mIterator = list.listIterator();
								while (mIterator.hasNext()) {
									Dialog mDialog = mIterator.next();
									if (mDialog != null && mDialog.isShowing()) {
										mDialog.dismiss();
										mIterator.remove();
									}
								}
							}
						} catch (Exception e) {
						}
					}
				});
			}
		}
	}


	/**
	 * One-button alert. Pressing the button dismisses it and, when isFinishActivity is true, also
	 * finishes the activity. It runs on the calling thread without runOnUiThread, and any
	 * exception while building or showing is swallowed.
	 */
	private static void showAlertDialog(final Activity activity, String msg, final boolean isFinishActivity) {
		try {
			if(isFinish(activity)){
				return;
			}
			final AlertDialog dialog = new AlertDialog.Builder(activity,RUtils.getStyleId(activity,"Theme.AppCompat.Light.Dialog.Alert"))
					.setMessage(msg)
					.setPositiveButton(RUtils.getString(activity, "eg_string_alter_tips_confirm"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (isFinishActivity) {
						EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "know the google play acc not availe...");
						activity.finish();
					} else {
						EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "know the remove bound tips...");
					}
				}
			})
					.create();
			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * On API levels above HONEYCOMB and below KITKAT, only the navigation bar is hidden. KITKAT
	 * and later also add IMMERSIVE_STICKY, so a swipe shows the bar only briefly. HONEYCOMB and
	 * earlier are left unchanged.
	 */
	public static void hideBottomUiMenu(Activity activity) {
		//隐藏最下方 home键栏
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			View v = activity.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//for new api versions.
			View decorView = activity.getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	/**
	 * The activity is finished after the user acknowledges.
	 */
	public static void showGpConnetFail(final Activity activity) {
		showAlertDialog(activity, RUtils.getString(activity, "eg_string_gp_no_account_tip_message"), true);
	}

	/**
	 * Acknowledging only dismisses the dialog.
	 */
	public static void showRmBindTips(final Activity activity) {
		showAlertDialog(activity, RUtils.getString(activity, "eg_new_string_remove_bind_dialog_tips"), false);
	}
	/**
	 * 游戏内游客绑定时提示
	 */
	public static void showTipsGuestBound(final Activity activity, final String msg) {
		// The confirm button opens the login entry view when EGLoginBindMgr reports a game guest
		// login, without dismissing this dialog. Otherwise it only dismisses.
		if(isFinish(activity)){
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int themeId = RUtils.getStyleId(activity,"Theme.AppCompat.Light.Dialog.Alert");
				final AlertDialog dialog = new AlertDialog.Builder(activity, themeId)
						.setMessage(msg)
						.setPositiveButton(RUtils.getString(activity, "eg_string_alter_tips_confirm"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (EGLoginBindMgr.getInstance().isGameGuestLogin) {
							EGSDKMgr.getInstance().showLoginEntryView();
						} else {
							dialog.dismiss();
						}
					}
				})
						.create();
				dialog.show();
			}
		});
	}

	/**
	 * Asks the user how to handle a WebView SSL error: continue calls proceed, while the other
	 * button or releasing Back calls cancel. Reacting only on ACTION_UP means one Back press
	 * cancels once, and returning true consumes the key.
	 */
	public static void showSslErroDialog(final Activity activity, final SslErrorHandler mHandler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(RUtils.getString(activity, "eg_new_ssl_erro_tips"));
		builder.setPositiveButton(RUtils.getString(activity, "eg_new_ssl_erro_contunie_btn"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mHandler.proceed();
			}
		});
		builder.setNegativeButton(RUtils.getString(activity, "eg_string_user_permission_dilog_nag_onece"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mHandler.cancel();
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					mHandler.cancel();
					dialog.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
