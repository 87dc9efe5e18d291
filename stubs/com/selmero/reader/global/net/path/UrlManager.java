// Stand-in for the host app's UrlManager (the host app is absent).
package com.selmero.reader.global.net.path;

public class UrlManager {

    public static String getBasePath() {
        return System.getProperty("group.server", "http://127.0.0.1:8787");
    }

    public static String getBaseH5Path() {
        return getBasePath() + "/h5";
    }

    public static String getBiPath(String tenantId, String appId) {
        return getBaseH5Path() + "/bi?tenantId=" + tenantId + "&appId=" + appId;
    }
}
