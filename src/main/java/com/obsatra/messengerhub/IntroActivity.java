/*
 * Shows a five-page onboarding flow and, on finishing, sends the user to the notification access
 * settings if MyNotifTracking is not running. The finish button's label is chosen once in onCreate
 * from the same running check that onFinishButtonPressed repeats at press time. Finishing always
 * records the tutorial as seen in the default shared preferences before the activity closes.
 */
package com.obsatra.messengerhub;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.codemybrainsout.onboarder.AhoyOnboarderActivity;
import com.codemybrainsout.onboarder.AhoyOnboarderCard;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AhoyOnboarderActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each card pairs a title and description string with a drawable; all five use white text
        // on the same translucent black background.
        AhoyOnboarderCard ahoyOnboarderCard1 = new AhoyOnboarderCard(getString(R.string.notification_tutorial_title), getString(R.string.notification_tutorial_description), R.drawable.tutorial);

        ahoyOnboarderCard1.setTitleColor(R.color.white);
        ahoyOnboarderCard1.setDescriptionColor(R.color.white);
        ahoyOnboarderCard1.setBackgroundColor(R.color.black_transparent);
        ahoyOnboarderCard1.setIconLayoutParams(800, 800, 80, 10, 10, 10);

        AhoyOnboarderCard ahoyOnboarderCard2 = new AhoyOnboarderCard(getString(R.string.send_message_keyboard_title), getString(R.string.send_message_keyboard), R.drawable.reply);

        ahoyOnboarderCard2.setTitleColor(R.color.white);
        ahoyOnboarderCard2.setDescriptionColor(R.color.white);
        ahoyOnboarderCard2.setBackgroundColor(R.color.black_transparent);
        ahoyOnboarderCard2.setIconLayoutParams(500, 500, 80, 10, 10, 10);

        AhoyOnboarderCard ahoyOnboarderCard3 = new AhoyOnboarderCard(getString(R.string.send_message_predefined_title), getString(R.string.send_message_predefined), R.drawable.predefined);

        ahoyOnboarderCard3.setTitleColor(R.color.white);
        ahoyOnboarderCard3.setDescriptionColor(R.color.white);
        ahoyOnboarderCard3.setBackgroundColor(R.color.black_transparent);
        ahoyOnboarderCard3.setIconLayoutParams(500, 500, 80, 10, 10, 10);

        AhoyOnboarderCard ahoyOnboarderCard4 = new AhoyOnboarderCard(getString(R.string.facebook_setup_title), getString(R.string.facebook_setup_message), R.drawable.fb3);

        ahoyOnboarderCard4.setTitleColor(R.color.white);
        ahoyOnboarderCard4.setDescriptionColor(R.color.white);
        ahoyOnboarderCard4.setBackgroundColor(R.color.black_transparent);
        ahoyOnboarderCard4.setIconLayoutParams(800, 800, 80, 10, 10, 10);

        AhoyOnboarderCard ahoyOnboarderCard5 = new AhoyOnboarderCard(getString(R.string.update_title), getString(R.string.update_message), R.drawable.update);

        ahoyOnboarderCard5.setTitleColor(R.color.white);
        ahoyOnboarderCard5.setDescriptionColor(R.color.white);
        ahoyOnboarderCard5.setBackgroundColor(R.color.black_transparent);
        ahoyOnboarderCard5.setIconLayoutParams(800, 800, 80, 10, 10, 10);

        setGradientBackground();

        // The label is picked only here, so if MyNotifTracking starts while this screen is open
        // the label stays unchanged, while the press handler rechecks.
        if(!isMyServiceRunning(MyNotifTracking.class)) {
            setFinishButtonTitle(getString(R.string.turn_on_notification_access));
        } else {
            setFinishButtonTitle(getString(R.string.finish_button));
        }

        // Pages are shown in the order they are added.
        List<AhoyOnboarderCard> pages = new ArrayList<>();

        pages.add(ahoyOnboarderCard1);
        pages.add(ahoyOnboarderCard2);
        pages.add(ahoyOnboarderCard3);
        pages.add(ahoyOnboarderCard4);
        pages.add(ahoyOnboarderCard5);

        setOnboardPages(pages);
    }

    @Override
    public void onFinishButtonPressed() {
        // Settings are opened only if the service is still absent at press time, yet the TUTORIAL
        // flag below is set either way, so it does not show that access was granted.
        if(!isMyServiceRunning(MyNotifTracking.class)) {
            turnOnNotificationAccess();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // apply writes to disk in the background; the new value is readable in memory at once.
        preferences.edit().putBoolean(ContantsClass.TUTORIAL, true).apply();
        finish();
    }

    public void turnOnNotificationAccess(){
        // The action string is the value of Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, the
        // screen listing apps allowed to read notifications.
        Intent i = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        startActivity(i);
        // Shown after the settings screen is started, so the toast appears over it.
        Toast.makeText(getApplicationContext(), getString(R.string.turn_on_notification_access_toast), Toast.LENGTH_LONG).show();
    }

    /**
     * Matches running services by class name; on Android 8 and later getRunningServices returns
     * only the caller's own services, which still covers MyNotifTracking as a class in this
     * package.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
