// Stand-in for Tencent Shadow's InstalledApk, which no registry here serves.
package com.tencent.shadow.core.common;

public class InstalledApk {

    public final String apkFilePath;

    public InstalledApk(String apkFilePath) {
        this.apkFilePath = apkFilePath;
    }
}
