// Stands in for Play Install Referrer's client: no store here, so FEATURE_NOT_SUPPORTED unless a test sets referrer details.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    private static ReferrerDetails testDetails;
    private ReferrerDetails details;

    /** For tests only: the details the store reports on the next connection. */
    public static synchronized void setTestReferrerDetails(ReferrerDetails referrerDetails) {
        testDetails = referrerDetails;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Answers only OK or FEATURE_NOT_SUPPORTED and never reports SERVICE_UNAVAILABLE or a
     * disconnect, both of which the real client can report.
     */
    public void startConnection(final InstallReferrerStateListener listener) {
        synchronized (InstallReferrerClient.class) {
            details = testDetails;
        }
        final int code = details == null ? InstallReferrerResponse.FEATURE_NOT_SUPPORTED : InstallReferrerResponse.OK;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallReferrerSetupFinished(code);
            }
        });
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (details == null) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        return details;
    }

    public void endConnection() {
        details = null;
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public interface InstallReferrerResponse {
        int OK = 0;
        int SERVICE_UNAVAILABLE = 1;
        int FEATURE_NOT_SUPPORTED = 2;
    }
}
