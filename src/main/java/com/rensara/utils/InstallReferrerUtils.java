/*
 * Connects to the Play install-referrer service and forwards the referrer string, the click and
 * install-begin times and the instant flag to NetWorkMgr.install_referrer_list. init only starts
 * the asynchronous connection. All the work happens in the listener callback, which reads the
 * referrer once and then ends the connection.
 */
package com.rensara.utils;

import android.app.Activity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.rensara.sdk.mgr.NetWorkMgr;

/**
 * Reads the Play install referrer once and reports it (NetWorkMgr.install_referrer_list marks
 * "first_install" when the server took it). Any other answer is retried on the next launch.
 */
public class InstallReferrerUtils {

    private static final String TAG = "InstallReferrerUtils";
    private static InstallReferrerUtils mInstance;

    public static InstallReferrerUtils getInstance() {
        if (mInstance == null) {
            mInstance = new InstallReferrerUtils();
        }
        return mInstance;
    }

    public void init(final Activity activity) {
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(activity).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                EGUtil.log(activity, TAG, "onInstallReferrerSetupFinished " + responseCode);
                if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
                    return;
                }
                try {
                    ReferrerDetails details = client.getInstallReferrer();
                    // Both timestamps are passed in seconds as the referrer API gives them, and
                    // the instant flag is sent as 1 or 0.
                    NetWorkMgr.getInstance().install_referrer_list(activity, details.getInstallReferrer(),
                            details.getReferrerClickTimestampSeconds(), details.getInstallBeginTimestampSeconds(),
                            details.getGooglePlayInstantParam() ? 1 : 0);
                } catch (Exception e) {
                    // A failure to read or report is only logged, and endConnection still runs
                    // after the catch.
                    EGUtil.log(activity, TAG, "getInstallReferrer failed " + e);
                }
                client.endConnection();
            }

            // Left empty, so a dropped connection is not retried in this process.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
