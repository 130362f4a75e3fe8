// Stands in for Play services' Tasks: completed tasks whose listeners run on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Tasks {
    public static <TResult> Task<TResult> forResult(final TResult result) {
        return new Task<TResult>() {
            // The activity is ignored, unlike Play services, which drops the listener when that
            // activity stops.
            @Override
            public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(result);
                    }
                });
                return this;
            }

            @Override
            public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
                return this;
            }

            @Override
            public <X extends Exception> TResult getResult(Class<X> exceptionType) {
                return result;
            }
        };
    }
}
