/*
 * Wraps the Facebook SDK for one host activity, covering login, link sharing, screenshot sharing,
 * game-request invites and app-event logging. The login, feed and request entry points each set
 * pendingAction and then call getToken. getToken either reuses the current access token or starts
 * a read-permission login, whose callback fetches the profile with a Graph "me" request;
 * handleUserInfoByPendingAction then sends the result to the step that matches the pending action.
 * Results go back through the LoginCallback, FeedCallback or InviteCallback stored on the shared
 * singleton, so a later call replaces the callback of an earlier one. init must run before any
 * login or share, and the host must forward onActivityResult, onCreate and onSaveInstanceState.
 */
package com.rensara.sdk.third.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.UiUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fb {

    /**
     * Static and set by feed; handleFbShare reads its "Url" entry as the link to share.
     */
    private static Map<String, String> mFeedInfo;
    private static Fb mFb;
    private static final String TAG = "Fb";
    /**
     * Bundle key under which onSaveInstanceState stores the name of pendingAction and onCreate
     * reads it back.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.rensara.sdk.third.fb.any:PendingAction";
    /**
     * Cleared at the start of each profile callback and replaced with a new FbUserInfo when the
     * profile arrives; notifyResult overwrites it with whatever user it reports.
     */
    public FbUserInfo mLastUser;
    AccessToken mToken;
    private Activity mActivity;
    private LoginCallback mLoginCallback;
    private FeedCallback mFeedCallback;
    private InviteCallback mInviteCallback;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private Map<String, String> mRequestInfo;
    /**
     * Set from the limit argument of login; when false, getUserInfoByToken shows a loading
     * indicator that the profile callback dismisses.
     */
    private boolean mLoginSilent = true;
    /**
     * Only a snapshot taken at construction; onCancel and the profile callback read the value
     * again from EGLoginMgr before using it.
     */
    private boolean autoLogin = EGLoginMgr.getInstance().isAutoLogin();
    /**
     * Decides where a token or profile result is routed; login, feed and request set it before
     * calling getToken.
     */
    public PendingAction pendingAction = PendingAction.NONE;
    /**
     * Registered with LoginManager in init. Every outcome except an auto-login cancel ends in
     * getUserInfoByToken, which reports failure when mToken is null.
     */
    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult loginResult) {
            Fb.this.mToken = loginResult.getAccessToken();
            EGUtil.log(mActivity, TAG, "onSuccess token:" + mToken);
            getUserInfoByToken();
        }

        @Override
        public void onError(FacebookException exception) {
            EGUtil.log(mActivity, TAG, "onError:" + exception.getLocalizedMessage());
            // Clearing the token makes getUserInfoByToken take the handleTokenIsNull path, which
            // reports -1 to the callback that matches pendingAction.
            mToken = null;
            getUserInfoByToken();
        }

        @Override
        public void onCancel() {
            EGUtil.log(mActivity, TAG, "onCancel" + " == " + pendingAction + "autoLogin==" + autoLogin);
            autoLogin = EGLoginMgr.getInstance().isAutoLogin();
            // When a pending login is cancelled with auto-login on, auto-login is switched off and
            // the SDK login is started again instead of reporting failure.
            if(autoLogin && pendingAction == PendingAction.LOGIN) {
                EGLoginMgr.getInstance().setAutoLogin(false);
                EGSDK.getInstance().login();
            } else {
                // mToken is left unchanged here, so a token that isHasToken cached earlier still
                // leads to a profile fetch, while null leads to a failure report.
                getUserInfoByToken();
            }
        }
    };

    /**
     * Creates the single shared instance on the first call and returns it on every later call.
     */
    public static Fb getInstance() {
        if (mFb == null)
            mFb = new Fb();
        return mFb;
    }

    /**
     * Only swaps the activity used for logging, UI-thread posts and login; shareDialog stays bound
     * to the activity given to init.
     */
    public void setActivity(Activity activity){
        mActivity = activity;
    }

    public void init(Activity activity) {
        mActivity = activity;
        // The SDK is initialised before the callback manager is created and the callbacks are
        // registered with it.
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        AppEventsLogger.activateApp(mActivity.getApplication());
        callbackManager = CallbackManager.Factory.create();
        // Login results reach loginCallback only when the host forwards its activity results to
        // onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        initShare(activity, callbackManager);
    }


    /**
     * Maps share outcomes to the FeedCallback codes 0 for success, -1 for error and -2 for cancel.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            EGUtil.log(mActivity, TAG, "Canceled");
            if (mFeedCallback != null)
                mFeedCallback.onFeedResult(-2);
        }

        @Override
        public void onError(FacebookException error) {
            if (mFeedCallback != null)
                mFeedCallback.onFeedResult(-1);
            EGUtil.log(mActivity, TAG, String.format("Error: %s", error.toString()));
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            EGUtil.log(mActivity, TAG, "Success!" + result.getPostId());
            if (mFeedCallback != null)
                mFeedCallback.onFeedResult(0);
        }
    };

    private void initShare(Activity activity, CallbackManager callbackManager) {
        shareDialog = new ShareDialog(activity);
        // Uses the same callbackManager as login, so a single onActivityResult forward serves both
        // login and share results.
        shareDialog.registerCallback(callbackManager, shareCallback);
    }

    private void getToken() {
        EGUtil.log(mActivity, TAG, "1. getToken");
        // A usable cached token skips the login UI. Otherwise the login runs on the UI thread and
        // its result arrives later at loginCallback.
        if (isHasToken()) {
            EGUtil.log(mActivity, TAG, "1. getToken cached");
            getUserInfoByToken();
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EGUtil.log(mActivity, TAG, "1. getToken by logInWithPublishPermissions");
                    // Asks only for public_profile; the auto-login retry in the profile callback
                    // also asks for email.
                    LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
                }
            });
        }
    }

    /**
     * Overwrites mToken with the current access token even when it returns false. A token counts
     * only if it is non-null and unexpired and either a login is pending or the token grants
     * public_profile. For example, during FEED a valid token without public_profile returns false
     * and triggers a new login.
     */
    private boolean isHasToken() {
        mToken = AccessToken.getCurrentAccessToken();
        if (mToken != null && !mToken.isExpired()) {
            if (pendingAction == PendingAction.LOGIN || hasPublishPermission()) {
                return true;
            }
        }
        return false;
    }

    /**
     * FEED failures go to the feed callback and REQUEST failures to the invite callback. Every
     * other action is reported as a failed login.
     */
    private void handleTokenIsNull() {
        // The user is cleared before any callback runs, so handlers see no stale profile.
        mLastUser = null;
        switch (pendingAction) {
            case FEED:
                if (mFeedCallback != null)
                    mFeedCallback.onFeedResult(-1);
                break;
            case REQUEST:
                if (mInviteCallback != null)
                    mInviteCallback.onInviteResut(-1);
                break;
            case NONE:
            case LOGIN:
            case POST_PHOTO:
            case POST_STATUS_UPDATE:
            default:
                // notifyResult with a null user always gives the login callback -1.
                notifyResult(null, -1);
        }
        EGUtil.log(mActivity, TAG, "2. getUserInfoByToken null");
    }

    private void getUserInfoByToken() {
        EGUtil.log(mActivity, TAG, "2. getUserInfoByToken");
        // A null token fails at once. Otherwise the profile is fetched asynchronously, and all
        // further routing happens in the completion callback below.
        if (mToken == null) {
            handleTokenIsNull();
            return;
        }
        //show loading if mLoginSilent=false
        if (mLoginSilent == false && mActivity != null)
            UiUtil.showLoading(mActivity, "Loading");

        EGUtil.log(mActivity, TAG, "2. getUserInfoByToken token_for_business");

        GraphRequest request = GraphRequest.newMeRequest(
                mToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject object, GraphResponse response) {
                        EGUtil.log(mActivity, TAG, "2. getUserInfoByToken requestme ok");
                        autoLogin = EGLoginMgr.getInstance().isAutoLogin();

                        // Dismissed whenever an activity is set, whether or not the loading
                        // indicator was shown.
                        if (mActivity != null)
                            UiUtil.dissmissLoading(mActivity);
                        //Use a new mLastUser for setting name and id and token
                        mLastUser = null;
                        // No profile and no auto-login: the failure is reported as for a null token.
                        if (object == null) {


                            // With auto-login on and a login pending, a missing profile leads to
                            // one more login asking for public_profile and email. Its result comes
                            // back through loginCallback.
                            if (autoLogin && pendingAction == PendingAction.LOGIN) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EGUtil.log(mActivity, TAG, "1. getToken by logInWithPublishPermissions");

                                        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
                                    }
                                });
                            } else {
                                handleTokenIsNull();
                            }
                        } else {
                            EGUtil.log(mActivity, TAG, "got user info:" + object.toString());
                            // Name, FbId and Btoken are static members of FbUserInfo, so every
                            // FbUserInfo instance reads the same values.
                            mLastUser = new FbUserInfo();
                            // optString yields an empty string when a field is absent, so a
                            // partial profile still counts as success here.
                            mLastUser.Name = object.optString("name");
                            mLastUser.FbId = object.optString("id");

                            handleUserInfoByPendingAction();

                        }
                    }
                }
        );
        request.executeAsync();
    }

    private void handleUserInfoByPendingAction() {

        EGUtil.log(mActivity, TAG, "3. handleUserInfoByPendingAction");
        // NONE, POST_PHOTO and POST_STATUS_UPDATE do nothing, so no callback fires for them once a
        // profile arrives.
        switch (pendingAction) {
            case FEED:
                handleFbShare(mLastUser);
                break;
            case LOGIN:
                getUserInfoAndNotify();
                break;
            case REQUEST:
                hanlderRequest(mLastUser);
                break;
            case POST_PHOTO:
                break;
            case POST_STATUS_UPDATE:
                break;
            default:
                break;
        }
    }

    /**
     * A second Graph call fetches token_for_business using the current access token rather than
     * mToken. On success Btoken is stored and the user is reported with 0; a Graph error or a
     * missing field reports the user with -1.
     */
    private void getUserInfoAndNotify() {
        Bundle params = new Bundle();
        params.putString("fields", "token_for_business");

        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {

                        EGUtil.log(mActivity, TAG, "response = " + response.toString());
                        if (response.getError() == null) {
                            try {
                                // getString throws JSONException when the field is absent, and the
                                // catch below turns that into -1.
                                mLastUser.Btoken = response.getJSONObject().getString("token_for_business");
                                notifyResult(mLastUser, 0);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                notifyResult(mLastUser, -1);
                            }
                        } else {
                            notifyResult(mLastUser, -1);
                        }
                    }
                }
        ).executeAsync();
    }

    private void handleFbShare(FbUserInfo user) {
        boolean can = ShareDialog.canShow(ShareLinkContent.class);
        // Fails with -1 when there is no user, no feed info, or the dialog cannot show link
        // content.
        if (user == null || mFeedInfo == null || can == false) {
            if (mFeedCallback != null)
                mFeedCallback.onFeedResult(-1);

            EGUtil.log(mActivity, TAG, "feed failed. " + user + "/" + mFeedInfo + "/" + can);
            return;
        }
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            EGUtil.log(mActivity, TAG, "feed can show now");

            final ShareLinkContent.Builder shareBuilder = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(mFeedInfo.get("Url")));
            EGUtil.log(mActivity, TAG, " Url=" + mFeedInfo.get("Url"));

            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Shown on the UI thread; the outcome arrives through shareCallback.
                    shareDialog.show(shareBuilder.build());
                }
            });

        }
    }

    private void hanlderRequest(FbUserInfo user) {
        // Without a profile or stored request data the invite fails with -1.
        if (user == null || mRequestInfo == null) {
            EGUtil.log(mActivity, TAG, "request failed");

            if (mInviteCallback != null)
                mInviteCallback.onInviteResut(-1);

            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                EGUtil.log(mActivity, TAG, "request dialog now");
                String tos = mRequestInfo.get("ToIds");
                String type = mRequestInfo.get("ActionType");
                String objectid = mRequestInfo.get("ObjectId");
                GameRequestContent.Builder builder = new GameRequestContent.Builder();
                if (tos != null)
                    builder.setTo(tos);
                // Null ActionType chooses TURN, "askfor" chooses ASKFOR and "send" chooses SEND,
                // while any other text leaves the type unset. Because request stores only Message
                // and ToIds, ActionType is null on that path and TURN is chosen.
                if (type != null) {
                    if (type.contentEquals("askfor"))
                        builder.setActionType(GameRequestContent.ActionType.ASKFOR);
                    else if (type.contentEquals("send"))
                        builder.setActionType(GameRequestContent.ActionType.SEND);
                } else
                    builder.setActionType(GameRequestContent.ActionType.TURN);

                if (objectid != null)
                    builder.setObjectId(objectid);

                builder.setMessage(mRequestInfo.get("Message"));

            }
        });

    }

    //get user info and token
    public void login(boolean limit, LoginCallback callback) {
        // limit becomes mLoginSilent, so true suppresses the loading indicator. LOGIN is set
        // before getToken because isHasToken then accepts any unexpired token.
        EGUtil.log(mActivity, TAG, "login");
        mLoginSilent = limit;
        mLoginCallback = callback;
        pendingAction = PendingAction.LOGIN;
        getToken();
    }

    /**
     * The callback is stored at once, but the request data and pendingAction are set only when the
     * posted runnable runs on the UI thread.
     */
    public void request(final String message, final String toIds, InviteCallback callback) {
        EGUtil.log(mActivity, TAG, "message=" + message);

        mInviteCallback = callback;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRequestInfo = new HashMap<String, String>();
                mRequestInfo.put("Message", message);
                mRequestInfo.put("ToIds", toIds);
                pendingAction = PendingAction.REQUEST;
                getToken();
            }
        });
    }

    //just check token then feed
    public void feed(final Map<String, String> info, FeedCallback callback) {
        // The callback is stored at once; the feed info and pendingAction are set on the UI
        // thread, just before getToken runs.
        mFeedCallback = callback;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFeedInfo = info;
                pendingAction = PendingAction.FEED;
                getToken();
            }
        });

    }

    /**
     * Skips the token check and leaves pendingAction alone; a screenshot that cannot be taken
     * reports -4.
     */
    public void sceenShotToShare(FeedCallback mFeedCallBack) {
        mFeedCallback = mFeedCallBack;
        Bitmap mBitmap = scennShot();
        if (mBitmap == null) {
            if (mFeedCallBack != null) {
                mFeedCallBack.onFeedResult(-4);
            }
            return;
        }
        fbShareImg(mBitmap);
    }

    /**
     * Returns null when there is no activity or it is finishing. Otherwise it enables and builds
     * the decor view's drawing cache before returning that cached bitmap.
     */
    private Bitmap scennShot() {
        if (mActivity == null || mActivity.isFinishing()) {
            return null;
        }
        View view = mActivity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        return view.getDrawingCache();
    }

    /**
     * 调用FB 分享图片
     *
     * @param bitmap 待分享的图片
     */
    private void fbShareImg(Bitmap bitmap) {
        // Returns without any callback when the activity is missing or finishing.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // 1.判断有无facebook
        if (!EGUtil.isFbExist(mActivity)) {
            if (mFeedCallback != null) {
                // 3 (NOT_INSTALLED)说明没有安装FB
                mFeedCallback.onFeedResult(-3);
            }
            return;
        }
        // 2.创建一个SharePhoto
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        // 3.是否可以分享图片的判断条件
        if (!ShareDialog.canShow(SharePhotoContent.class)) {
            // When photo sharing is unavailable the feed fails with -1.
            if (mFeedCallback != null) {
                mFeedCallback.onFeedResult(-1);
            }
            return;
        }
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        // Shown on the calling thread, unlike the link share, which is posted to the UI thread;
        // the result arrives through shareCallback.
        shareDialog.show(content);
    }


    public void onCreate(Bundle savedInstanceState) {
        // Restores the action saved by onSaveInstanceState; a missing or empty name leaves
        // pendingAction as it was.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            if (!TextUtils.isEmpty(name)) {
                try {
                    pendingAction = PendingAction.valueOf(name);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EGUtil.log(mActivity, TAG, "onActivityResult");
        // Activity results that arrive before init are ignored.
        if (callbackManager == null) {
            return;
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {
        EGUtil.log(mActivity, TAG, "onSaveInstanceState");
        // Stored by enum name so that onCreate can turn it back into a value with valueOf.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    /**
     * Records the user in mLastUser and reports to the login callback. A null user always yields
     * -1 whatever the status, while a non-null user passes the status through.
     */
    private void notifyResult(FbUserInfo user, int status) {
        EGUtil.log(mActivity, TAG, "notifyResult:" + status + " user:" + user);
        mLastUser = user;
        if (user == null) {
            if (mLoginCallback != null) {
                EGUtil.log(mActivity, TAG, "Notify OnLoginCallback.onLoginResult");
                mLoginCallback.onLoginResult(user, -1);
            }
        } else {
            EGUtil.log(mActivity, TAG, "Goet user.code:" + status + " user.name:" + user.Name + " user.token:" + user.Btoken);
            if (mLoginCallback != null) {
                EGUtil.log(mActivity, TAG, "Notify OnLoginCallback.onLoginResult");
                mLoginCallback.onLoginResult(user, status);
            }
        }

    }


    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // True only when a current access token exists and its granted permissions include
        // public_profile.
        return accessToken != null && accessToken.getPermissions().contains("public_profile");
    }


    public enum PendingAction {
        NONE,
        LOGIN,
        REQUEST,
        FEED,
        POST_STATUS_UPDATE,
        POST_PHOTO
    }


    public interface FeedCallback {
        /**
         * 0 is successful;
         * -1 is failed;
         * -2 is cancel;
         * -3 (NOT_INSTALLED) Facebook is not installed;
         * -4 screenshot failed
         */
        public void onFeedResult(int code);
    }

    public interface InviteCallback {
        public void onInviteResut(int code);
    }

    public interface LoginCallback {
        public void onLoginResult(FbUserInfo user, int code);
    }

    /**
     * All fields and the getter are static, so values set for the last user are visible through
     * the class itself.
     */
    public static class FbUserInfo {
        public static String Name;
        public static String FbId;
        public static String Btoken;

        public static String getBtoken() {
            return Btoken;
        }
    }

    /**
     * The logging methods forward to FbAppEvent with mActivity as the context, so setActivity or
     * init must have run first.
     */
    public void loggerLevel(int mLevel) {
        FbAppEvent.loggerLevel(mActivity, mLevel);
    }

    public void loggerTutorial() {
        FbAppEvent.loggerTutorial(mActivity);
    }

    public void logPurchase(double mMoney, String mCurrencyString) {
        FbAppEvent.logPurchase(mActivity, mMoney, mCurrencyString);
    }

    public void logEvent(String mEvent) {
        FbAppEvent.logEvent(mActivity, mEvent);
    }

    public void logEvent(String mEvent, Bundle bundle) {
        // Logs the event name under the tag "tag**" before forwarding the event and its bundle.
        EGUtil.log(mActivity, "tag**", "eventName---------" + mEvent);
        FbAppEvent.logEvent(mActivity, mEvent, bundle);
    }

}
