/*
 * Gives the host its plugin loader: build wraps the host's application context in a new
 * UpPluginLoader on every call.
 */
package com.tencent.shadow.dynamic.loader.impl;

import android.content.Context;

import com.galdarix.uhome.upshadow.pluginloader.UpPluginLoader;
import com.tencent.shadow.core.loader.ShadowPluginLoader;

/**
 * The loader's start: the host creates this class by name and builds the plugin loader with it.
 */
public class CoreLoaderFactoryImpl implements CoreLoaderFactory {

    @Override
    public ShadowPluginLoader build(Context hostAppContext) {
        return new UpPluginLoader(hostAppContext);
    }
}
