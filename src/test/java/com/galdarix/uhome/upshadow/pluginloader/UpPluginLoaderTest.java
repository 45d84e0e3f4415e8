/*
 * Checks how loading reads pluginConfig.json beside the apk: a missing key or a malformed entry is
 * skipped without losing the others, a missing file leaves every activity on the default proxy,
 * and loading the same apk path again ignores a config written later.
 */
package com.galdarix.uhome.upshadow.pluginloader;

import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.RUNTIME;
import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.declareProxies;
import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.load;
import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.proxyOf;
import static com.galdarix.uhome.upshadow.pluginloader.PluginHost.start;
import static org.junit.Assert.assertEquals;

import com.tencent.shadow.core.common.InstalledApk;
import com.tencent.shadow.core.loader.managers.ComponentManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpPluginLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Job 2; the missing singleInstance key is skipped and the malformed singleTop after it keeps singleTask. */
    @Test
    public void loadReadsConfigBesideApkAndHandsApkOn() throws Exception {
        declareProxies("PluginSingleTaskActivity1");
        // singleInstance is absent and singleTop is a string rather than a list, yet the
        // singleTask entry still routes TaskOnlyActivity.
        ComponentManager componentManager = load(start(), folder.getRoot(),
                "{'singleTask': ['com.example.plugin.TaskOnlyActivity'], 'singleTop': 'oops'}");

        assertEquals(RUNTIME + "PluginSingleTaskActivity1", proxyOf(componentManager, "TaskOnlyActivity", null));
        // MainActivity is in no list, so it stays on the default proxy.
        assertEquals(UpPluginProxyHelper.DEFAULT_PROXY_ACTIVITY, proxyOf(componentManager, "MainActivity", null));
    }

    @Test
    public void missingConfigRoutesNothingAndApkPathIsReadOnce() throws Exception {
        declareProxies("PluginSingleInstanceActivity1");
        UpPluginLoader loader = start();
        // A null config writes no pluginConfig.json, so the apk is loaded with nothing beside it.
        ComponentManager componentManager = load(loader, folder.getRoot(), null);
        assertEquals(UpPluginProxyHelper.DEFAULT_PROXY_ACTIVITY, proxyOf(componentManager, "MainActivity", null));

        Files.write(new File(folder.getRoot(), "pluginConfig.json").toPath(),
                "{\"singleInstance\": [\"com.example.plugin.MainActivity\"]}".getBytes());
        // Same loader and same path, now with a config naming MainActivity singleInstance; routing
        // stays on the default proxy, so the second load does not reread the config.
        loader.loadPlugin(new InstalledApk(new File(folder.getRoot(), "plugin.apk").getPath()));
        assertEquals(UpPluginProxyHelper.DEFAULT_PROXY_ACTIVITY, proxyOf(componentManager, "MainActivity", null));
    }
}
