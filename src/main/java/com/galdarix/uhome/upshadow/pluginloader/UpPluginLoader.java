/*
 * Extends Shadow's plugin loader with this package's component manager and registers the activity
 * tracker on the host Application. Before each plugin load, it reads that plugin's launch-mode
 * config so proxy selection knows which activities need special proxies.
 */
package com.galdarix.uhome.upshadow.pluginloader;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.tencent.shadow.core.common.InstalledApk;
import com.tencent.shadow.core.loader.ShadowPluginLoader;
import com.tencent.shadow.core.loader.exceptions.LoadPluginException;
import com.tencent.shadow.core.loader.managers.ComponentManager;

import java.util.concurrent.Future;

public class UpPluginLoader extends ShadowPluginLoader {

    private ComponentManager componentManager;

    public UpPluginLoader(Context hostAppContext) {
        super(hostAppContext);
        componentManager = new UpComponentManager(hostAppContext);
        // If the application context is not an Application, the cast throws and the exception is
        // only printed. Nothing is tracked then, so proxy slots are never treated as live.
        try {
            Context applicationContext = hostAppContext.getApplicationContext();
            ((Application) applicationContext).registerActivityLifecycleCallbacks(UpPluginActivityLifecycle.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ComponentManager getComponentManager() {
        return componentManager;
    }

    @Override
    public Future<?> loadPlugin(InstalledApk installedApk) throws LoadPluginException {
        if (installedApk != null) {
            Log.d("UpPluginLoader", "loadPlugin installedApk.apkPath = " + installedApk.apkFilePath);
        }
        // Runs before the superclass load, so the launch-mode lists are filled before any of this
        // plugin's activity intents are converted.
        UpPluginProxyHelper.loadPluginJson(installedApk);
        return super.loadPlugin(installedApk);
    }

}
