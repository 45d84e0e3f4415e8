/*
 * Chooses which host proxy activity class stands in for a plugin activity. Each plugin's
 * pluginConfig.json, found beside its apk, is read once. Its singleInstance, singleTask and
 * singleTop arrays feed static name lists. A listed activity gets a numbered proxy (prefix plus n)
 * from a map kept per launch mode and theme. The lookup order is: an existing mapping, then a
 * mapped proxy with no live instance, then the next numbered proxy if the host declares it, and
 * finally the oldest mapping, whose activity is finished. Unlisted activities get a default proxy.
 * All state is static and shared across plugins.
 */
package com.galdarix.uhome.upshadow.pluginloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.shadow.core.common.InstalledApk;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpPluginProxyHelper {

    private static final String TAG = UpPluginProxyHelper.class.getSimpleName();

    public static final String DEFAULT_PROXY_ACTIVITY = "com.galdarix.uhome.upshadow.pluginruntime.PluginDefaultActivity";
    public static final String DEFAULT_PROXY_TRANSPARENT_ACTIVITY = "com.galdarix.uhome.upshadow.pluginruntime.transparent.PluginDefaultActivity";
    private static final String SINGLE_INSTANCE_PROXY_ACTIVITY_PREFIX = "com.galdarix.uhome.upshadow.pluginruntime.PluginSingleInstanceActivity";
    private static final String SINGLE_INSTANCE_PROXY_TRANSPARENT_ACTIVITY_PREFIX = "com.galdarix.uhome.upshadow.pluginruntime.transparent.PluginSingleInstanceActivity";
    private static final String SINGLE_TASK_PROXY_ACTIVITY_PREFIX = "com.galdarix.uhome.upshadow.pluginruntime.PluginSingleTaskActivity";
    private static final String SINGLE_TASK_PROXY_TRANSPARENT_ACTIVITY_PREFIX = "com.galdarix.uhome.upshadow.pluginruntime.transparent.PluginSingleTaskActivity";
    private static final String SINGLE_TOP_PROXY_ACTIVITY_PREFIX = "com.galdarix.uhome.upshadow.pluginruntime.PluginSingleTopActivity";
    private static final String SINGLE_TOP_PROXY_TRANSPARENT_ACTIVITY_PREFIX = "com.galdarix.uhome.upshadow.pluginruntime.transparent.PluginSingleTopActivity";

    /**
     * Apk paths already handled, so a plugin's config is read at most once per path.
     */
    private static List<String> pluginApkFilePathList = new ArrayList<>();
    private static List<String> pluginSingleInstanceActivityNameList = new ArrayList<>();
    private static List<String> pluginSingleTaskActivityNameList = new ArrayList<>();
    private static List<String> pluginSingleTopActivityNameList = new ArrayList<>();
    /**
     * Plugin activity name to proxy class name. Insertion order makes the first entry the oldest
     * assignment, and that entry is the one evicted when the slots run out.
     */
    private static Map<String, String> pluginSingleInstanceActivityProxyMap = new LinkedHashMap<>();
    private static Map<String, String> pluginSingleTaskActivityProxyMap = new LinkedHashMap<>();
    private static Map<String, String> pluginSingleTopActivityProxyMap = new LinkedHashMap<>();
    private static Map<String, String> pluginSingleInstanceTransparentActivityProxyMap = new LinkedHashMap<>();
    private static Map<String, String> pluginSingleTaskTransparentActivityProxyMap = new LinkedHashMap<>();
    private static Map<String, String> pluginSingleTopTransparentActivityProxyMap = new LinkedHashMap<>();

    public static void loadPluginJson(InstalledApk installedApk) {
        if (installedApk == null) {
            return;
        }
        String apkFilePath = installedApk.apkFilePath;
        // The path is recorded even when no config file exists, so a config added later at the
        // same path is not read.
        if (!TextUtils.isEmpty(apkFilePath) && !pluginApkFilePathList.contains(apkFilePath)) {
            pluginApkFilePathList.add(apkFilePath);
            File jsonFile = getPluginJsonFile(apkFilePath);
            if (jsonFile.isFile()) {
                Log.d(TAG, "loadPluginJson " + jsonFile + " is exist");
                String json = readFile(jsonFile);
                updateAllPluginActivityNameList(json);
            }
        }
    }

    private static File getPluginJsonFile(String apkFilePath) {
        File apkFile = new File(apkFilePath);
        // For "/x/plugins/demo.apk" this yields "/x/plugins/pluginConfig.json"; a path with no
        // parent becomes "null/pluginConfig.json".
        String targetPath = apkFile.getParent() + "/pluginConfig.json";
        return new File(targetPath);
    }

    /**
     * Any read error is swallowed, and whatever was read so far, possibly an empty string, is
     * returned. Decoding uses the platform default charset.
     */
    private static String readFile(File file) {
        StringBuilder sb = new StringBuilder();
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file));
            char[] buffer = new char[1024];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
        } catch (Exception ignore) {
            // ignore
        } finally {
            try {
                reader.close();
            } catch (Exception ignore) {
                // ignore
            }
        }
        return sb.toString();
    }

    private static void updateAllPluginActivityNameList(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Expects arrays such as {"singleTop":["a.b.C"]}. optString turns an array value into its
        // JSON text, which is parsed again below. A missing key gives "" and is skipped. A parse
        // error stops the remaining categories, but names already added stay in their lists.
        try {
            JSONObject jsonObject = new JSONObject(json);
            updatePluginActivityNameList(
                    jsonObject.optString("singleInstance", ""),
                    pluginSingleInstanceActivityNameList);
            updatePluginActivityNameList(
                    jsonObject.optString("singleTask", ""),
                    pluginSingleTaskActivityNameList);
            updatePluginActivityNameList(
                    jsonObject.optString("singleTop", ""),
                    pluginSingleTopActivityNameList);
        } catch (Exception e) {
            Log.e(TAG, "updateAllPluginActivityNameList error=" + e);
        }
    }

    private static void updatePluginActivityNameList(String jsonArrayString,
                                                     List<String> pluginActivityNameList) throws Exception {
        if (TextUtils.isEmpty(jsonArrayString) || pluginActivityNameList == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray(jsonArrayString);
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            String pluginActivityName = jsonArray.getString(i);
            Log.d(TAG, "updatePluginActivityNameList jsonArray " + i + "=" + pluginActivityName);
            // Duplicate names, including ones repeated across plugins, are added only once.
            if (!pluginActivityNameList.contains(pluginActivityName)) {
                pluginActivityNameList.add(pluginActivityName);
            }
        }
    }

    /**
     * With a null context or empty name, returns the plain default (or its transparent variant).
     * When a name appears in several lists, singleInstance wins over singleTask, which wins over
     * singleTop. The translucent flag only picks the transparent map and prefix; the name lists
     * are shared by both themes.
     */
    public static String getProxyActivityName(Context context, String pluginActivityName,
                                              boolean isTranslucentTheme) {
        String proxyActivityName = DEFAULT_PROXY_ACTIVITY;
        if (isTranslucentTheme) {
            proxyActivityName = DEFAULT_PROXY_TRANSPARENT_ACTIVITY;
        }
        if (context != null && !TextUtils.isEmpty(pluginActivityName)) {
            if (isTranslucentTheme) {
                if (pluginSingleInstanceActivityNameList.contains(pluginActivityName)) {
                    proxyActivityName = toGetProxyActivityName(
                            context,
                            pluginActivityName,
                            pluginSingleInstanceTransparentActivityProxyMap,
                            SINGLE_INSTANCE_PROXY_TRANSPARENT_ACTIVITY_PREFIX,
                            true
                    );
                } else if (pluginSingleTaskActivityNameList.contains(pluginActivityName)) {
                    proxyActivityName = toGetProxyActivityName(
                            context,
                            pluginActivityName,
                            pluginSingleTaskTransparentActivityProxyMap,
                            SINGLE_TASK_PROXY_TRANSPARENT_ACTIVITY_PREFIX,
                            true
                    );
                } else if (pluginSingleTopActivityNameList.contains(pluginActivityName)) {
                    proxyActivityName = toGetProxyActivityName(
                            context,
                            pluginActivityName,
                            pluginSingleTopTransparentActivityProxyMap,
                            SINGLE_TOP_PROXY_TRANSPARENT_ACTIVITY_PREFIX,
                            true
                    );
                }
            } else {
                if (pluginSingleInstanceActivityNameList.contains(pluginActivityName)) {
                    proxyActivityName = toGetProxyActivityName(
                            context,
                            pluginActivityName,
                            pluginSingleInstanceActivityProxyMap,
                            SINGLE_INSTANCE_PROXY_ACTIVITY_PREFIX,
                            false
                    );
                } else if (pluginSingleTaskActivityNameList.contains(pluginActivityName)) {
                    proxyActivityName = toGetProxyActivityName(
                            context,
                            pluginActivityName,
                            pluginSingleTaskActivityProxyMap,
                            SINGLE_TASK_PROXY_ACTIVITY_PREFIX,
                            false
                    );
                } else if (pluginSingleTopActivityNameList.contains(pluginActivityName)) {
                    proxyActivityName = toGetProxyActivityName(
                            context,
                            pluginActivityName,
                            pluginSingleTopActivityProxyMap,
                            SINGLE_TOP_PROXY_ACTIVITY_PREFIX,
                            false
                    );
                }
            }
            Log.d(TAG, "getProxyActivityName pluginActivityName=" + pluginActivityName
                    + ",proxyActivityName=" + proxyActivityName);
        }
        return proxyActivityName;
    }

    /**
     * Returns the proxy for one launch-mode and theme pool, updating that pool's map as a side
     * effect. Invalid arguments yield the default proxy for the theme.
     */
    private static String toGetProxyActivityName(Context context,
                                                 String targetPluginActivityName,
                                                 Map<String, String> pluginActivityProxyMap,
                                                 String proxyActivityNamePrefix,
                                                 boolean isTranslucentTheme) {
        String defaultProxyActivityName = DEFAULT_PROXY_ACTIVITY;
        if (isTranslucentTheme) {
            defaultProxyActivityName = DEFAULT_PROXY_TRANSPARENT_ACTIVITY;
        }
        if (context == null
                || TextUtils.isEmpty(targetPluginActivityName)
                || pluginActivityProxyMap == null
                || TextUtils.isEmpty(proxyActivityNamePrefix)) {
            return defaultProxyActivityName;
        }

        // An existing mapping is returned as is, even if that proxy currently has a live activity.
        if (pluginActivityProxyMap.containsKey(targetPluginActivityName)) {
            return pluginActivityProxyMap.get(targetPluginActivityName);
        }

        // Slots are numbered from 1 by map size: with 2 mappings, the next candidate is prefix +
        // "3".
        int proxyActivityCount = pluginActivityProxyMap.size();

        String firstPluginActivityName = "";
        String firstProxyActivityName = "";

        boolean isFind = false;
        String proxyActivityName;
        String pluginActivityName;
        Set<Map.Entry<String, String>> entries = pluginActivityProxyMap.entrySet();
        int index = 0;
        for (Map.Entry<String, String> entry : entries) {
            pluginActivityName = entry.getKey();
            proxyActivityName = entry.getValue();
            if (index == 0) {
                firstPluginActivityName = pluginActivityName;
                firstProxyActivityName = proxyActivityName;
            }
            // A mapped proxy whose class has no live, non-finishing activity on the tracker's
            // stack can be taken over by the new plugin activity.
            if (!UpPluginActivityLifecycle.getInstance().isActivityExist(proxyActivityName)
                    && proxyActivityName.startsWith(proxyActivityNamePrefix)) {
                //代理中存在不显示的activity可以被重用
                pluginActivityProxyMap.remove(pluginActivityName);
                // Re-inserting moves the reused proxy to the end of the order, so it is no longer
                // the first one evicted. The loop breaks right after the map changes, so iteration
                // does not continue over the modified map.
                pluginActivityProxyMap.put(targetPluginActivityName, proxyActivityName);
                isFind = true;
                defaultProxyActivityName = proxyActivityName;
                break;
            }
            index++;
        }

        //如果在映射关系里找不到可替代activity，新增
        if (!isFind) {
            proxyActivityCount++;
            proxyActivityName = proxyActivityNamePrefix + proxyActivityCount;
            // Uses a new numbered slot only if the host declares that proxy class; for example,
            // with slots 1 and 2 busy, "…3" must resolve.
            if (isProxyActivityEnabled(context, proxyActivityName)) {
                pluginActivityProxyMap.put(targetPluginActivityName, proxyActivityName);
                defaultProxyActivityName = proxyActivityName;
            } else {
                //宿主中没有更多已注册的代理activity时，重用第一个并关闭其旧页面
                if (!pluginActivityProxyMap.isEmpty()) {
                    // When no further slot is declared, the oldest mapping gives its proxy to the
                    // new activity. On the very first request with slot 1 undeclared, the map is
                    // empty and the default proxy is returned.
                    pluginActivityProxyMap.remove(firstPluginActivityName);
                    pluginActivityProxyMap.put(targetPluginActivityName, firstProxyActivityName);

                    // Finishes the earliest tracked instance of that proxy class so the reused
                    // slot can host the new page.
                    UpPluginActivityLifecycle.getInstance().destroyActivity(firstProxyActivityName);

                    defaultProxyActivityName = firstProxyActivityName;
                }
            }
        }
        return defaultProxyActivityName;
    }

    /**
     * Resolves an explicit intent for the class through the package manager. A non-null result is
     * treated as the proxy being available in the host; a null context or empty name gives false.
     */
    private static boolean isProxyActivityEnabled(Context context, String proxyActivityName) {
        boolean isEnabled = false;
        if (context != null && !TextUtils.isEmpty(proxyActivityName)) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent();
            intent.setClassName(context, proxyActivityName);
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                isEnabled = true;
            }
        }
        return isEnabled;
    }

}
