/*
 * Acts as the host in the tests: proxy names are registered in Robolectric's package manager, the
 * loader is built through the same factory the host uses, an apk from target/plugin is handed to
 * loadPlugin, and plugin intents are then converted through the loader's component manager to read
 * which proxy class they land on.
 */
package com.galdarix.uhome.upshadow.pluginloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.tencent.shadow.core.common.InstalledApk;
import com.tencent.shadow.core.loader.managers.ComponentManager;
import com.tencent.shadow.dynamic.loader.impl.CoreLoaderFactoryImpl;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The host's part in the tests: declares proxies, starts the loader as the host does and loads the
 * example plug-in apk.
 */
final class PluginHost {

    static final String RUNTIME = "com.galdarix.uhome.upshadow.pluginruntime.";
    static final String PLUGIN = "com.example.plugin.";

    private PluginHost() {
    }

    static void declareProxies(String... names) {
        Application host = RuntimeEnvironment.getApplication();
        for (String name : names) {
            // Each name is prefixed with RUNTIME, so "transparent.PluginSingleTopActivity1"
            // registers RUNTIME + "transparent.PluginSingleTopActivity1"; names already present
            // are not added twice.
            shadowOf(host.getPackageManager()).addActivityIfNotPresent(new ComponentName(host, RUNTIME + name));
        }
    }

    static UpPluginLoader start() {
        return (UpPluginLoader) new CoreLoaderFactoryImpl().build(RuntimeEnvironment.getApplication());
    }

    static ComponentManager loadExample() throws Exception {
        UpPluginLoader loader = start();
        loader.loadPlugin(new InstalledApk("target/plugin/plugin.apk"));
        return loader.getComponentManager();
    }

    /**
     * Loads a copy of the example apk in folder, with config (single quotes for double) beside it
     * unless config is null.
     */
    static ComponentManager load(UpPluginLoader loader, File folder, String config) throws Exception {
        File apk = new File(folder, "plugin.apk");
        // Without a replace option Files.copy throws if plugin.apk already exists, so each folder
        // can be loaded only once.
        Files.copy(Paths.get("target/plugin/plugin.apk"), apk.toPath());
        if (config != null) {
            // Single quotes become double so tests can write JSON inline: {'singleTop': 'oops'} is
            // written as {"singleTop": "oops"}.
            Files.write(new File(folder, "pluginConfig.json").toPath(), config.replace('\'', '"').getBytes());
        }
        loader.loadPlugin(new InstalledApk(apk.getPath()));
        return loader.getComponentManager();
    }

    static String proxyOf(ComponentManager componentManager, String activity, String translucent) {
        Intent intent = new Intent().setClassName("com.example.plugin", PLUGIN + activity);
        if (translucent != null) {
            // The value passes through as given; the tests use "1" to get a transparent proxy and
            // "0" to get an opaque one.
            intent.putExtra("shadowTranslucentTheme", translucent);
        }
        return componentManager.convertPluginActivityIntent(intent).getComponent().getClassName();
    }
}
