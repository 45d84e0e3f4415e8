package com.galdarix.uhome.upshadow.pluginloader;

public final class R {
    private R() {
    }

}
