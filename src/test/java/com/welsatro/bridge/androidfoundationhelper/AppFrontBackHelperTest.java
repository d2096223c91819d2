/*
 * Drives Robolectric activity lifecycles through AppFrontBackHelper and records each listener
 * callback in a list. It checks three things: going to the background is reported only once no
 * activity stays started, a restart reports the front, and unRegister stops all further reports.
 */
package com.welsatro.bridge.androidfoundationhelper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 10: onBack when the last started activity stops, onFront when one starts again. */
@RunWith(RobolectricTestRunner.class)
public class AppFrontBackHelperTest {

    @Test
    public void reportsBackAndFrontUntilUnregistered() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // The helper is registered while currentActivity points at the first activity, as it would
        // inside Unity.
        UnityPlayer.currentActivity = first.get();
        final List<String> calls = new ArrayList<>();
        AppFrontBackHelper appFrontBackHelper = new AppFrontBackHelper();
        appFrontBackHelper.register(new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                calls.add("onFront");
            }

            @Override
            public void onBack() {
                calls.add("onBack");
            }
        });

        // Built after register, so two activities are started when the first one stops.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        // The second activity is still started, so no callback is expected yet.
        assertEquals(new ArrayList<String>(), calls);
        second.pause().stop();
        assertEquals(Arrays.asList("onBack"), calls);
        // restart brings the activity back through onStart, which is expected to report the front
        // once.
        second.restart().resume();
        assertEquals(Arrays.asList("onBack", "onFront"), calls);

        appFrontBackHelper.unRegister();
        // After unRegister, a full stop and restart must add nothing to the list.
        second.pause().stop();
        second.restart();
        assertEquals(Arrays.asList("onBack", "onFront"), calls);
    }
}
