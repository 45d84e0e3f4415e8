/*
 * Checks the activity tracking that starting the loader registers with the host's Application: a
 * stack of live activities in creation order, pruned on resume and destroy, and looked up by class
 * name. getInstance returns one shared object, so Twin keeps class-name lookups clear of other
 * tests' activities.
 */
package com.galdarix.uhome.upshadow.pluginloader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Stack;

@RunWith(RobolectricTestRunner.class)
public class UpPluginActivityLifecycleTest {

    /** An activity class that no other test creates. */
    public static class Twin extends Activity {
    }

    /** Jobs 1 and 5: the start registers the tracking with the host's Application. */
    @Test
    public void startTracksActivitiesCreatedAfterIt() {
        PluginHost.start();
        // Created after start, so the registered callbacks already see it.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        assertTrue(UpPluginActivityLifecycle.getInstance().getActivityStack().contains(activity));
    }

    @Test
    public void resumeDropsActivitiesAboveItAndDestroyRemovesIt() {
        PluginHost.start();
        Stack<Activity> stack = UpPluginActivityLifecycle.getInstance().getActivityStack();
        ActivityController<Activity> bottom = Robolectric.buildActivity(Activity.class).create();
        Activity above = Robolectric.buildActivity(Activity.class).create().get();

        // Resuming bottom removes above, which was created later, leaving bottom on top even
        // though above was never destroyed.
        bottom.start().resume();
        assertFalse(stack.contains(above));
        assertSame(bottom.get(), stack.peek());
        bottom.pause().stop().destroy();
        assertFalse(stack.contains(bottom.get()));
    }

    @Test
    public void destroyActivityFinishesOnlyTheOldestAndFinishingCountsAsAbsent() {
        PluginHost.start();
        UpPluginActivityLifecycle lifecycle = UpPluginActivityLifecycle.getInstance();
        Activity older = Robolectric.buildActivity(Twin.class).create().get();
        Activity newer = Robolectric.buildActivity(Twin.class).create().get();

        // With two Twins alive, only the older one, lower in the stack, is finished.
        lifecycle.destroyActivity(Twin.class.getName());
        assertTrue(older.isFinishing());
        assertFalse(newer.isFinishing());
        assertTrue(lifecycle.isActivityExist(Twin.class.getName()));
        newer.finish();
        // Once newer is finishing too, no Twin is reported, even though neither has been
        // destroyed.
        assertFalse(lifecycle.isActivityExist(Twin.class.getName()));
    }
}
