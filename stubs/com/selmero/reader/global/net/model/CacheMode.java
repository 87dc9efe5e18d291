// Stand-in for the host app's CacheMode (the host app is absent).
package com.selmero.reader.global.net.model;

public enum CacheMode {
    NET_ONLY
}
