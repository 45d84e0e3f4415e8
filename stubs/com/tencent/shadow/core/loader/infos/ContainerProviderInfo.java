// Stand-in for Tencent Shadow's ContainerProviderInfo, which no registry here serves.
package com.tencent.shadow.core.loader.infos;

public class ContainerProviderInfo {

    public final String className;
    public final String authority;

    public ContainerProviderInfo(String className, String authority) {
        this.className = className;
        this.authority = authority;
    }
}
