// Stand-in for the Facebook SDK's CallbackManager (Facebook login is a sign-in service not
// available here). The login stand-in (LoginManager) answers its registered callback directly on
// the main looper, so there is no activity result to route: onActivityResult handles nothing.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
