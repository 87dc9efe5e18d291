// Stand-in for the host app's AccountPermissionManager (the host app is absent).
package com.selmero.reader.dao;

import com.selmero.reader.global.rely.PluginRely;

import java.util.Arrays;

public class AccountPermissionManager {
    private static final AccountPermissionManager INSTANCE = new AccountPermissionManager();

    public static AccountPermissionManager getInstance() {
        return INSTANCE;
    }

    public boolean identityRunFunction(String function) {
        if (UserDataManager.getInstance().getCurrentUser() == null || isDenied(function)) {
            PluginRely.showToast("暂无权限");
            return false;
        }
        return true;
    }

    public boolean runFunction(String function) {
        return identityRunFunction(function);
    }

    private boolean isDenied(String function) {
        String denied = System.getProperty("host.deniedFunctions", "");
        return Arrays.asList(denied.split(",")).contains(function);
    }
}
