package com.obsatra.messengerhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void finishingTheTutorialWithoutTheListenerOpensNotificationAccess() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = activity.findViewById(com.codemybrainsout.onboarder.R.id.vp_pager);
        assertEquals(5, pager.getAdapter().getCount());
        TextView finish = activity.findViewById(com.codemybrainsout.onboarder.R.id.btn_skip);
        assertEquals(activity.getString(R.string.turn_on_notification_access), finish.getText().toString());

        activity.onFinishButtonPressed();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", next.getAction());
        assertEquals(activity.getString(R.string.turn_on_notification_access_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(ContantsClass.TUTORIAL, false));
        assertTrue(activity.isFinishing());
    }
}
