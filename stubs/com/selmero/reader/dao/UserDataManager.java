// Stand-in for the host app's UserDataManager (the host app is absent).
package com.selmero.reader.dao;

import com.alibaba.fastjson.JSON;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.model.bean.ChannelPage;

public class UserDataManager {
    private static UserDataManager instance;

    private final User user;
    private final Tenant tenant;

    private UserDataManager() {
        user = new User();
        user.setUserId(Long.parseLong(System.getProperty("host.userId", "10001")));
        user.setNickName(System.getProperty("host.userName", "读者"));
        user.setAppId(System.getProperty("host.appId", "app-10001"));
        user.setCertified(Boolean.parseBoolean(System.getProperty("host.certified", "false")));
        tenant = new Tenant();
        tenant.setTenantId(System.getProperty("host.tenantId", "1"));
        String json = System.getProperty("host.metaGroupJson");
        if (json != null && !json.isEmpty()) {
            tenant.setMetaGroupJson(JSON.parseArray(json, ChannelPage.class));
        }
    }

    public static synchronized UserDataManager getInstance() {
        if (instance == null) {
            instance = new UserDataManager();
        }
        return instance;
    }

    public Tenant getCurrentTenant() {
        return tenant;
    }

    public User getCurrentUser() {
        return user;
    }

    public long getUserId() {
        return user.getUserId();
    }

    public void daoUpdate(int type) {
        // The user lives in memory only, so there is nothing further to save.
    }
}
