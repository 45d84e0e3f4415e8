/*
 * Maps plugin components onto host containers for the Shadow loader. Every plugin activity is
 * bound to the default proxy activity. Content providers go to one container provider whose
 * authority is built from the host package name. An activity intent is first converted by the
 * superclass, then retargeted to a proxy class that UpPluginProxyHelper picks from the plugin
 * activity's class name and a translucent-theme flag carried in the converted intent's extras
 * bundle.
 */
package com.galdarix.uhome.upshadow.pluginloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.shadow.core.loader.infos.ContainerProviderInfo;
import com.tencent.shadow.core.loader.managers.ComponentManager;

public class UpComponentManager extends ComponentManager {

    private static final String TAG = UpComponentManager.class.getSimpleName();
    /**
     * Host context, used to qualify proxy class names and to build the provider authority from the
     * package name.
     */
    private Context context;

    public UpComponentManager(Context context) {
        this.context = context;
    }

    @Override
    public ComponentName onBindContainerActivity(ComponentName component) {
        return new ComponentName(context, UpPluginProxyHelper.DEFAULT_PROXY_ACTIVITY);
    }

    @Override
    public ContainerProviderInfo onBindContainerContentProvider(ComponentName component) {
        // For a host package "a.b", the authority becomes "a.b.contentprovider.authority.dynamic",
        // whatever plugin component is asked for.
        return new ContainerProviderInfo(
                "com.tencent.shadow.core.runtime.container.PluginContainerContentProvider",
                context.getPackageName() + ".contentprovider.authority.dynamic"
        );
    }


    @Override
    public Intent convertPluginActivityIntent(Intent pluginIntent) {
        Log.d(TAG, "convertPluginActivityIntent pluginIntent=" + pluginIntent);
        String pluginActivityName = null;
        ComponentName pluginComponentName = pluginIntent.getComponent();
        // An intent without an explicit component leaves the name null, and the helper then falls
        // back to a default proxy.
        if (pluginComponentName != null) {
            pluginActivityName = pluginComponentName.getClassName();
        }
        boolean isTranslucentTheme = false;
        Intent proxyIntent = super.convertPluginActivityIntent(pluginIntent);
        // Retargeting happens only when the superclass produced a different intent from the one
        // passed in; otherwise the intent is returned as it came.
        if (!pluginIntent.equals(proxyIntent)) {
            Bundle bundle = proxyIntent.getBundleExtra("CM_EXTRAS_BUNDLE");
            if (bundle != null) {
                String shadowTranslucentTheme = bundle.getString("shadowTranslucentTheme");
                // Only the exact string "1" marks the theme translucent; a missing bundle, a
                // missing key or any other value keeps the opaque proxies.
                if ("1".equals(shadowTranslucentTheme)) {
                    isTranslucentTheme = true;
                }
            }
            Log.d(TAG, "convertPluginActivityIntent isTranslucentTheme=" + isTranslucentTheme);
            String proxyActivityName = UpPluginProxyHelper.getProxyActivityName(context, pluginActivityName, isTranslucentTheme);
            proxyIntent.setClassName(context, proxyActivityName);
        }
        Log.d(TAG, "convertPluginActivityIntent proxyIntent=" + proxyIntent);
        return proxyIntent;
    }

}
