/* Stand-in for the Facebook SDK's CallbackManager: routes an activity result to the callback registered for its request code. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface CallbackManager {

    /** True when a callback was registered for requestCode and got the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** Turns a RESULT_OK answer into the callback's result; throws FacebookException when it holds none. */
    interface ResultReader<RESULT> {
        RESULT read(Intent data);
    }

    /**
     * An "error" extra gives onError with its text, RESULT_OK gives onSuccess with what the reader
     * makes of the Intent, anything else onCancel.
     */
    class Impl implements CallbackManager {
        private final Map<Integer, Registration<?>> registrations = new ConcurrentHashMap<Integer, Registration<?>>();

        public <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
            registrations.put(requestCode, new Registration<RESULT>(callback, reader));
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Registration<?> registration = registrations.get(requestCode);
            if (registration == null)
                return false;
            registration.deliver(resultCode, data);
            return true;
        }

        private static class Registration<RESULT> {
            private final FacebookCallback<RESULT> callback;
            private final ResultReader<RESULT> reader;

            Registration(FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
                this.callback = callback;
                this.reader = reader;
            }

            void deliver(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra("error");
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else {
                    RESULT result;
                    try {
                        result = reader.read(data);
                    } catch (FacebookException e) {
                        callback.onError(e);
                        return;
                    }
                    callback.onSuccess(result);
                }
            }
        }
    }
}
