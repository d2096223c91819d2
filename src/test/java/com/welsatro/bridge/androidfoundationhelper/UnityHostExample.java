/*
 * Acts as the Unity host for a manual run. It publishes a Robolectric activity as
 * UnityPlayer.currentActivity and constructs each helper class so it takes that activity. It then
 * prints every public static no-argument method's result in name order, followed by the two
 * queries that need arguments. Finally it registers an AppFrontBackHelper listener, cycles the
 * activity so onBack and onFront are printed, and unregisters.
 */
package com.welsatro.bridge.androidfoundationhelper;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The start: plays Unity's part under Robolectric and calls the plug-in by class and method name.
 * mvn -q test -Dtest=UnityHostExample -Dcategory="Facebook Ads"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playUnity() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        UnityPlayer.currentActivity = controller.get();
        // The category for isMoneyUser comes from the -Dcategory property, defaulting to the same
        // value the tests match.
        String category = System.getProperty("category", "Facebook Ads");

        for (String name : new String[]{"com.welsatro.bridge.androidfoundationhelper.DeviceHelper",
                "com.telvirix.welsatro.nativebridge.DeviceHelper"}) {
            Class<?> helper = Class.forName(name);
            helper.getConstructor().newInstance();
            System.out.println("== " + name);
            Method[] methods = helper.getMethods();
            // getMethods returns no fixed order, so sorting by name keeps the printout stable from
            // run to run.
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method method : methods) {
                // Methods that take arguments are skipped here; isNetworkConnected and isMoneyUser
                // are called below with explicit parameter types.
                if (Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 0) {
                    System.out.println(method.getName() + "=" + method.invoke(null));
                }
            }
            System.out.println("isNetworkConnected=" + helper.getMethod("isNetworkConnected", android.content.Context.class)
                    .invoke(null, UnityPlayer.currentActivity));
            System.out.println("isMoneyUser(" + category + ")=" + helper.getMethod("isMoneyUser", String.class)
                    .invoke(null, category));
        }

        AppFrontBackHelper appFrontBackHelper = new AppFrontBackHelper();
        appFrontBackHelper.register(new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                System.out.println("onFront");
            }

            @Override
            public void onBack() {
                System.out.println("onBack");
            }
        });
        // With only this activity started, stopping it is expected to print onBack, and restarting
        // it to print onFront.
        controller.pause().stop();
        controller.restart().resume();
        appFrontBackHelper.unRegister();
    }
}
