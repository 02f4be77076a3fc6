package com.obsatra.messengerhub.ChatlogExtracter;

public class Commons {
    public static final String BUNDLE_ANDROID_TITLE = "android.title";
    public static final String BUNDLE_ANDROID_TEXT = "android.text";

    /**
     * Preference key, set once the watch asks for a chat log (the watch app's second version).
     */
    public static final String secondVersionActivationKey = "second_version_activated";
}
