/*
 * Checks the SDK's web screens: the user centre, opened by the game's UCenter call after a guest
 * login, and the terms page. Tests inspect the screen's WebView through its Robolectric shadow.
 * That shadow loads nothing, so visit and loaded push history entries and fire the WebViewClient's
 * page callbacks the way a device engine would. The tests cover the user's query parameters, back
 * navigation, the page-script interface, link handling, the certificate prompt and the file
 * chooser.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obdero.gameimpl.hero.Hero;
import com.obdero.platform.api.PlatformMgr;
import com.rensara.sdk.activity.Center;
import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.utils.RUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The SDK's web pages: the user centre (history, file upload) and the terms page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * Compared with the query stripped, because the query carries per-user values that are checked
     * one by one.
     */
    private static final String HOME = "https://center.gamestudio.example/index.php/user";
    private Hero hero;

    @Before
    public void setUp() {
        SdkRun.begin();
        hero = SdkRun.startHero();
    }

    @After
    public void tearDown() {
        SdkRun.stopHero();
    }

    @Test
    public void userCenterNeedsALoginAndOpensTheUsersPage() {
        // Without a login, the call must only toast and start no activity.
        PlatformMgr.call("UCenter", "");
        SdkRun.idle();
        assertEquals(RUtils.getString(hero, "eg_string_check_no_login"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hero).getNextStartedActivity());

        Center center = openCenter();
        Uri url = Uri.parse(shadowOf(webView(center)).getLastLoadedUrl());
        EGUserInfo user = EGLoginMgr.getInstance().mUserInfo;
        // The base address is compared without its query; each parameter must equal the matching
        // field of the logged-in user.
        assertEquals(HOME, url.buildUpon().clearQuery().build().toString());
        assertEquals(user.longUid, url.getQueryParameter("uid"));
        assertEquals(user.uid, url.getQueryParameter("cp_uid"));
        assertEquals(user.token, url.getQueryParameter("token"));
        assertEquals("yes", url.getQueryParameter("is_center"));
    }

    @Test
    public void backStepsBackInTheCentreThenCloses() {
        Center center = openCenter();
        WebView web = webView(center);
        // The first page is pushed into history before the second, so back has an earlier entry to
        // return to.
        visit(web, shadowOf(web).getLastLoadedUrl());
        visit(web, "https://center.gamestudio.example/index.php/user/bind");

        // The first back is handled inside the WebView, returning to the home page and leaving the
        // centre open.
        assertTrue(pressBack(center));
        assertEquals(HOME, Uri.parse(web.getUrl()).buildUpon().clearQuery().build().toString());
        assertFalse(center.isFinishing());
        // After the page callbacks for the current page, a back with no earlier entry must close
        // the centre.
        loaded(web, web.getUrl());
        assertTrue(pressBack(center));
        assertTrue(center.isFinishing());
    }

    @Test
    public void pageScriptGoesBackReloadsAndCloses() {
        Center center = openCenter();
        WebView web = webView(center);
        // The object pages reach as eg_user, called here the way page script would call it.
        EGCenterPlugin egUser = (EGCenterPlugin) shadowOf(web).getJavascriptInterface("eg_user");
        visit(web, shadowOf(web).getLastLoadedUrl());
        visit(web, "https://center.gamestudio.example/index.php/user/orders");
        egUser.goBack();
        egUser.reload();
        // The plugin's calls take effect only after the looper runs; reload must have been invoked
        // exactly once.
        SdkRun.idle();
        assertEquals(HOME, Uri.parse(web.getUrl()).buildUpon().clearQuery().build().toString());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertFalse(center.isFinishing());
        // With no history left, goBack from script closes the centre.
        egUser.goBack();
        SdkRun.idle();
        assertTrue(center.isFinishing());
    }

    @Test
    public void otherSchemesGoToTheirAppAndAnUntrustedCertificateAsksThePlayer() {
        Center center = openCenter();
        WebView web = webView(center);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link on the same site stays in the WebView (false). A mail link is taken over (true)
        // and sent out as an ACTION_VIEW intent with the same data.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://center.gamestudio.example/index.php/user/help"));
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@gamestudio.example"));
        Intent mail = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:help@gamestudio.example", mail.getDataString());

        final boolean[] proceeded = {false};
        // Only proceed is overridden, so the test sees whether the player's answer let the load
        // continue.
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://center.gamestudio.example/"));
        SdkRun.idle();
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt's message must be the SDK's certificate tip, and its positive button must
        // call proceed.
        assertEquals(RUtils.getString(center, "eg_new_ssl_erro_tips"), ((TextView) asked.findViewById(android.R.id.message)).getText().toString());
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkRun.idle();
        assertTrue(proceeded[0]);
    }

    @Test
    @Config(shadows = DeviceFileChooser.class)
    public void fileChooserAnswersThePageWithThePickedFileOrNone() {
        Center center = openCenter();
        WebView web = webView(center);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<Uri[]>();
        // Collects each value the page is answered with, in order.
        ValueCallback<Uri[]> page = answers::add;
        Uri photo = Uri.parse("content://media/external/images/media/12");

        assertTrue(chrome.onShowFileChooser(web, page, new Chooser()));
        ShadowActivity.IntentForResult asked = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(Center.REQUEST_SELECT_FILE, asked.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        // The first answer is RESULT_OK with a content Uri and must reach the page as a
        // one-element array.
        shadowOf(center).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(photo));

        chrome.onShowFileChooser(web, page, new Chooser());
        // The second answer is a cancel with no data and must reach the page as null, so the page
        // is never left waiting.
        shadowOf(center).receiveResult(shadowOf(center).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertEquals(2, answers.size());
        assertEquals(photo, answers.get(0)[0]);
        assertNull(answers.get(1));
    }

    @Test
    @Config(qualifiers = "de")
    public void termsPageIsInTheDevicesLanguage() {
        // openURL starts the terms screen from the game activity, and the screen is built from
        // that intent.
        EGSDK.getInstance().openURL();
        Intent intent = shadowOf(hero).getNextStartedActivity();
        DisclaimersNewActivity terms = Robolectric.buildActivity(DisclaimersNewActivity.class, intent).setup().get();
        assertEquals("https://center.gamestudio.example/index.php/html?lang=de",
                shadowOf(webView(terms)).getLastLoadedUrl());
    }

    private Center openCenter() {
        SdkRun.loginAsSavedGuest();
        // Clears intents left over from the login, so started finds the Center intent.
        shadowOf(hero).clearNextStartedActivities();
        PlatformMgr.call("UCenter", "");
        return Robolectric.buildActivity(Center.class, SdkRun.started(hero, Center.class)).setup().get();
    }

    private static WebView webView(Activity page) {
        // Center and DisclaimersNewActivity both name their WebView the same, so one lookup serves
        // both.
        return page.findViewById(RUtils.getViewId(page, "eg_new_center_webview"));
    }

    /** The host's part: the WebView engine shows a page, as the page's own link would lead it. */
    private static void visit(WebView web, String url) {
        shadowOf(web).pushEntryToHistory(url);
        loaded(web, url);
    }

    private static void loaded(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Started before finished, in the order a device engine reports a page.
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
    }

    private static boolean pressBack(Activity page) {
        // Returns whether the screen handled the back key.
        return page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The device WebView's reading of a chooser result (Robolectric's WebView has no engine for it). */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class DeviceFileChooser {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Returns a one-element array only for RESULT_OK with data holding a Uri; any other
            // answer gives null.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[] {data.getData()} : null;
        }
    }

    /** What a page's <input type="file"> asks for. */
    private static class Chooser extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[] {"image/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        }
    }
}
