// Stands in for the Facebook SDK's CallbackManager: results here come straight to the registered callbacks, so it handles none.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false, unlike the SDK's manager, which passes results on to the
                    // registered callbacks.
                    return false;
                }
            };
        }
    }
}
