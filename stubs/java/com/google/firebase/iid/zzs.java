// Stands in for firebase-iid's internal zzs, only the accessor zzt calls: it hands the reply bundle on.
package com.google.firebase.iid;

import android.os.Bundle;

final class zzs {
    static Object access$1300(zzs services, Bundle bundle) {
        return bundle;
    }
}
