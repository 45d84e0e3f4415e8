package com.galdarix.uhome.upshadow.pluginruntime;

/** Stand-in for a numbered proxy that the host's runtime declares. */
public class PluginSingleTopActivity2 extends android.app.Activity {
}
