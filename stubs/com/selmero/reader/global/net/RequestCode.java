// Stand-in for the host app's RequestCode (the host app is absent).
package com.selmero.reader.global.net;

public enum RequestCode {
    USER_NO_VERIFICATION(4001);

    public final int code;

    RequestCode(int code) {
        this.code = code;
    }
}
