/*
 * Checks how the loader's component manager routes plugin activity intents to proxy activities.
 * The plug-in's config sets each activity's launch mode, the declared proxies decide which
 * numbered proxy exists, and the shadowTranslucentTheme extra picks between an opaque and a
 * transparent proxy; anything without a match falls back to UpPluginProxyHelper's default proxies.
 */
package com.galdarix.uhome.upshadow.pluginloader;

import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.RUNTIME;
import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.declareProxies;
import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.load;
import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.loadExample;
import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.proxyOf;
import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.tencent.shadow.core.loader.infos.ContainerProviderInfo;
import com.tencent.shadow.core.loader.managers.ComponentManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpComponentManagerTest {

    /**
     * Each test gets a fresh folder, which load needs because it will not copy the apk over an
     * existing one.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void routesPluginActivitiesToProxiesByModeAndTheme() throws Exception {
        // Both the opaque and the transparent singleInstance proxy are declared, so PlayerActivity
        // can reach either one depending on its translucent extra.
        declareProxies("PluginSingleInstanceActivity1", "transparent.PluginSingleInstanceActivity1");
        ComponentManager componentManager = loadExample();

        assertEquals(UpPluginProxyHelper.DEFAULT_PROXY_ACTIVITY, proxyOf(componentManager, "MainActivity", null));
        assertEquals(RUNTIME + "PluginSingleInstanceActivity1", proxyOf(componentManager, "PlayerActivity", null));
        assertEquals(RUNTIME + "transparent.PluginSingleInstanceActivity1", proxyOf(componentManager, "PlayerActivity", "1"));
        Intent hostIntent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.example.host.HomeActivity");
        // The host intent is not a plugin activity's, so conversion returns the very same object,
        // which assertSame checks rather than mere equality.
        assertSame(hostIntent, componentManager.convertPluginActivityIntent(hostIntent));
    }

    @Test
    public void launchModeGoesByListOrderAndOnlyOneIsTranslucent() throws Exception {
        declareProxies("PluginSingleInstanceActivity1", "PluginSingleTaskActivity1");
        ComponentManager componentManager = load(start(), folder.getRoot(),
                "{'singleInstance': ['com.example.plugin.AllModesActivity'],"
                        + " 'singleTask': ['com.example.plugin.AllModesActivity', 'com.example.plugin.TaskAndTopActivity'],"
                        + " 'singleTop': ['com.example.plugin.AllModesActivity', 'com.example.plugin.TaskAndTopActivity']}");

        // AllModesActivity is listed under every mode yet lands on the singleInstance proxy, the
        // first list, and "0" keeps it opaque.
        assertEquals(RUNTIME + "PluginSingleInstanceActivity1", proxyOf(componentManager, "AllModesActivity", "0"));
        // TaskAndTopActivity is in both singleTask and singleTop and lands on singleTask, the
        // earlier list.
        assertEquals(RUNTIME + "PluginSingleTaskActivity1", proxyOf(componentManager, "TaskAndTopActivity", null));
        // An activity in no list still gets a transparent proxy when asked for one: the default
        // transparent proxy.
        assertEquals(UpPluginProxyHelper.DEFAULT_PROXY_TRANSPARENT_ACTIVITY, proxyOf(componentManager, "MainActivity", "1"));
    }

    @Test
    public void bindsDefaultProxyAndContainerProvider() {
        Application host = RuntimeEnvironment.getApplication();
        // No apk is loaded here, yet binding still works for a plugin component the loader was
        // never told about, giving the default proxy in the host's package.
        ComponentManager componentManager = start().getComponentManager();

        assertEquals(new ComponentName(host, UpPluginProxyHelper.DEFAULT_PROXY_ACTIVITY),
                componentManager.onBindContainerActivity(new ComponentName("com.example.plugin", "com.example.plugin.MainActivity")));
        ContainerProviderInfo provider = componentManager.onBindContainerContentProvider(null);
        assertEquals("com.tencent.shadow.core.runtime.container.PluginContainerContentProvider", provider.className);
        // The authority derives from the host package: a host package p gives
        // p.contentprovider.authority.dynamic.
        assertEquals(host.getPackageName() + ".contentprovider.authority.dynamic", provider.authority);
    }
}
