// Stand-in for Tencent Shadow's ShadowPluginLoader, which no registry here serves.
package com.tencent.shadow.core.loader;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.shadow.core.common.InstalledApk;
import com.tencent.shadow.core.loader.exceptions.LoadPluginException;
import com.tencent.shadow.core.loader.managers.ComponentManager;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public abstract class ShadowPluginLoader {

    private final Context hostAppContext;

    public ShadowPluginLoader(Context hostAppContext) {
        this.hostAppContext = hostAppContext;
    }

    public abstract ComponentManager getComponentManager();

    /**
     * Reads the plugin's activities from its apk and registers them with the component manager.
     */
    public Future<?> loadPlugin(InstalledApk installedApk) throws LoadPluginException {
        PackageInfo packageInfo = hostAppContext.getPackageManager()
                .getPackageArchiveInfo(installedApk.apkFilePath, PackageManager.GET_ACTIVITIES);
        if (packageInfo == null) {
            throw new LoadPluginException("cannot read " + installedApk.apkFilePath);
        }
        if (packageInfo.activities != null) {
            for (ActivityInfo activity : packageInfo.activities) {
                getComponentManager().addPluginActivity(new ComponentName(activity.packageName, activity.name));
            }
        }
        // This stub returns a future that is already done, while Shadow's loadPlugin runs its
        // loading on an executor and returns that pending future.
        return CompletableFuture.completedFuture(null);
    }
}
