/*
 * Prints, rather than asserts, where the loader sends each example plug-in activity, as a
 * walk-through of the host's side. Four proxy activities go into Robolectric's package manager,
 * the example apk is loaded through the loader factory, and then one intent per plugin activity
 * and one host intent are converted before the container provider is asked for.
 */
package com.galdarix.uhome.upshadow.pluginloader;

import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.PLUGIN;
import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.declareProxies;
import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.loadExample;
import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.proxyOf;

import android.content.Intent;

import com.tencent.shadow.core.loader.infos.ContainerProviderInfo;
import com.tencent.shadow.core.loader.managers.ComponentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part: declares the proxies, starts the loader, loads the example plug-in and prints
 * where each of its activities goes. Run with mvn -B test -Dtest=HostExample.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        declareProxies("PluginSingleInstanceActivity1", "PluginSingleTaskActivity1",
                "PluginSingleTopActivity1", "transparent.PluginSingleTopActivity1");
        ComponentManager componentManager = loadExample();

        for (String activity : new String[]{"MainActivity", "PlayerActivity", "SettingsActivity",
                "DetailActivity", "DialogActivity"}) {
            // Only DialogActivity asks for a translucent proxy, through the shadowTranslucentTheme
            // extra that proxyOf sets when this argument is non-null.
            String translucent = activity.equals("DialogActivity") ? "1" : null;
            System.out.println(PLUGIN + activity + " -> " + proxyOf(componentManager, activity, translucent));
        }
        // A host activity is not among the plugin's activities, so its intent comes back unchanged
        // and its own class name is printed.
        Intent hostIntent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.example.host.HomeActivity");
        System.out.println("com.example.host.HomeActivity -> "
                + componentManager.convertPluginActivityIntent(hostIntent).getComponent().getClassName());

        // Null as the component still yields provider info, as
        // bindsDefaultProxyAndContainerProvider also asserts.
        ContainerProviderInfo provider = componentManager.onBindContainerContentProvider(null);
        System.out.println("content provider: " + provider.className + " authority " + provider.authority);
    }
}
