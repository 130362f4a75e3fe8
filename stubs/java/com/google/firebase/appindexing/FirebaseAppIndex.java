// Stands in for Firebase App Indexing's index: an update completes at once.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAppIndex {
    private static final FirebaseAppIndex instance = new FirebaseAppIndex();

    public static FirebaseAppIndex getInstance() {
        return instance;
    }

    public Task<Void> update(Indexable... indexables) {
        // The indexables are ignored; nothing reaches Firebase's on-device index.
        return Tasks.forResult(null);
    }
}
