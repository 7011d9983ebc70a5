// Stand-in for the Facebook Android SDK's CallbackManager: not the real SDK. It hands an
// activity result to the handler registered for its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** What a stand-in screen's result is handed to. */
    interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    final class Impl implements CallbackManager {
        private final Map<Integer, ResultHandler> handlers = new HashMap<>();

        public void register(int requestCode, ResultHandler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler = handlers.get(requestCode);
            if (handler == null) {
                return false;
            }
            handler.onResult(resultCode, data);
            return true;
        }
    }
}
