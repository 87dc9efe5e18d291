// Stand-in for the host app's Config (the host app is absent).
package com.selmero.reader.fetcher;

public class Config {

    public static int queryTenantVisible() {
        return Integer.parseInt(System.getProperty("host.tenantVisible", "2"));
    }
}
