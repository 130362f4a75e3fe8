/*
 * Continuation that takes a finished task's Bundle result and hands it, with the held zzs object,
 * to a static zzs helper.
 */
package com.google.firebase.iid;

import android.os.Bundle;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

final class zzt implements Continuation {
    private final zzs zzbs;

    zzt(zzs services) {
        this.zzbs = services;
    }

    @Override
    public final Object then(Task task) throws Exception {
        // getResult rethrows an IOException the task failed with, so the caller sees it.
        return zzs.access$1300(this.zzbs, (Bundle) task.getResult(IOException.class));
    }
}
