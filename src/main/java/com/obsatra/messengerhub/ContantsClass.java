/*
 * Holds the action strings and notification id that Holder uses for its foreground service, plus
 * the preference key IntroActivity sets on finishing.
 */
package com.obsatra.messengerhub;

public class ContantsClass {
    /**
     * Holder.onStartCommand matches these exactly with equals.
     */
    public interface ACTION {
        public static String STARTFOREGROUND_ACTION = "com.obsatra.messengerhub.startforeground";
        public static String STOPFOREGROUND_ACTION = "com.obsatra.messengerhub.stopforeground";
    }

    public interface NOTIFICATION_ID {
        public static int FOREGROUND_SERVICE = 1312;
    }

    public static String TUTORIAL = "tutorial1";
    public static String PURCHASE = "purchase";
}
