/*
 * Stand-in for the OneSignal push SDK, which can't be had here (no served 3.x resolves). It has only
 * what TvApps calls and sends nothing: sendTag keeps each tag in `tags`, where a run reads it back,
 * and logs it.
 */
package com.onesignal;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {
    public enum OSInFocusDisplayOption { Notification }

    public static final Map<String, String> tags = new HashMap<>();

    public static class Builder {
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public void init() {
        }
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
        Log.i("OneSignal", "tag " + key + " = " + value);
    }
}
