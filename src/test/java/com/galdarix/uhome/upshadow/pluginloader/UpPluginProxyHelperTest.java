/*
 * Walks one singleTop pool of two numbered proxies through its life: a mapping stays while its
 * proxy shows an activity, a free proxy goes to the next activity, a full pool evicts the oldest
 * mapping by finishing the activity shown in it, and proxies whose activity is finishing are
 * reused.
 */
package com.galdarix.uhome.upshadow.pluginloader;

import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.RUNTIME;
import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.declareProxies;
import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.load;
import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.proxyOf;
import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galdarix.uhome.upshadow.pluginruntime.PluginSingleTopActivity1;
import com.galdarix.uhome.upshadow.pluginruntime.PluginSingleTopActivity2;
import com.tencent.shadow.core.loader.managers.ComponentManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One pool scenario: the proxy maps outlive a test, so it runs in one test on singleTop alone. */
@RunWith(RobolectricTestRunner.class)
public class UpPluginProxyHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void proxiesAreKeptTakenOverClaimedAndEvicted() throws Exception {
        String first = RUNTIME + "PluginSingleTopActivity1";
        String second = RUNTIME + "PluginSingleTopActivity2";
        declareProxies("PluginSingleTopActivity1", "PluginSingleTopActivity2");
        ComponentManager componentManager = load(start(), folder.getRoot(), "{'singleTop': ["
                + "'com.example.plugin.DetailActivity', 'com.example.plugin.DialogActivity', 'com.example.plugin.TopOnlyActivity']}");

        // No translucent singleTop proxy is declared.
        assertEquals(UpPluginProxyHelper.DEFAULT_PROXY_TRANSPARENT_ACTIVITY, proxyOf(componentManager, "DetailActivity", "1"));

        // DetailActivity claims the first free proxy, and nothing shows in it yet.
        assertEquals(first, proxyOf(componentManager, "DetailActivity", null));
        Activity shownInFirst = Robolectric.buildActivity(PluginSingleTopActivity1.class).create().get();
        // Once an activity of PluginSingleTopActivity1 exists, DetailActivity keeps that mapping
        // rather than moving.
        assertEquals(first, proxyOf(componentManager, "DetailActivity", null));
        // DialogActivity cannot take the first proxy, which is now showing, so it gets the second.
        assertEquals(second, proxyOf(componentManager, "DialogActivity", null));
        Activity shownInSecond = Robolectric.buildActivity(PluginSingleTopActivity2.class).create().get();

        // Both proxies show and no third is declared: the oldest mapping gives up its proxy.
        assertEquals(first, proxyOf(componentManager, "TopOnlyActivity", null));
        // Eviction finishes only the activity in the proxy that was taken over and leaves the
        // other one alone.
        assertTrue(shownInFirst.isFinishing());
        assertFalse(shownInSecond.isFinishing());

        // The first proxy's activity is gone, then the second's is finishing.
        assertEquals(first, proxyOf(componentManager, "DetailActivity", null));
        shownInSecond.finish();
        // A finishing activity frees its proxy, so TopOnlyActivity, whose first proxy
        // DetailActivity has just taken back, moves to the second.
        assertEquals(second, proxyOf(componentManager, "TopOnlyActivity", null));
    }
}
