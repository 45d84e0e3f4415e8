// Stand-in for Tencent Shadow's ComponentManager, which no registry here serves.
package com.tencent.shadow.core.loader.managers;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.shadow.core.loader.infos.ContainerProviderInfo;

import java.util.HashSet;
import java.util.Set;

public abstract class ComponentManager {

    private final Set<ComponentName> pluginActivities = new HashSet<>();

    public abstract ComponentName onBindContainerActivity(ComponentName component);

    public abstract ContainerProviderInfo onBindContainerContentProvider(ComponentName component);

    public void addPluginActivity(ComponentName component) {
        pluginActivities.add(component);
    }

    /**
     * A plugin activity's intent becomes a new intent aimed at its container, with the plugin
     * intent's extras under "CM_EXTRAS_BUNDLE"; any other intent is returned as it is.
     */
    public Intent convertPluginActivityIntent(Intent pluginIntent) {
        ComponentName component = pluginIntent.getComponent();
        if (component == null || !pluginActivities.contains(component)) {
            return pluginIntent;
        }
        // Only the plugin's extras travel with the container intent in this stub, while Shadow's
        // also adds a loader bundle naming the plugin class.
        Intent containerIntent = new Intent();
        containerIntent.setComponent(onBindContainerActivity(component));
        Bundle extras = pluginIntent.getExtras();
        if (extras != null) {
            containerIntent.putExtra("CM_EXTRAS_BUNDLE", extras);
        }
        return containerIntent;
    }
}
