/*
 * Checks that ActivityStackManager reports the most recently created live activity as the top one,
 * and that destroying activities uncovers the ones beneath. The top activity read before any test
 * activity is built is the baseline that must return once both are gone.
 */
package com.lb.library;

import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackManagerTest {

    @Test
    public void topActivityIsTheLastCreatedOneStillAlive() {
        AndroidUtil.init(RuntimeEnvironment.getApplication(), 0);
        ActivityStackManager stack = ActivityStackManager.getInstance();
        // Screens that earlier tests left open stay below the two made here.
        Activity before = stack.getTopActivity();

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create();
        assertSame(second.get(), stack.getTopActivity());

        // The newer activity is destroyed first to check removal from the top; destroying the
        // older one afterwards must bring back the baseline.
        second.destroy();
        assertSame(first.get(), stack.getTopActivity());

        first.destroy();
        assertSame(before, stack.getTopActivity());
    }
}
