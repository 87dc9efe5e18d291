// Stand-in for the host app's Tenant (the host app is absent).
package com.selmero.reader.dao.bean;

import com.selmero.reader.model.bean.ChannelPage;

import java.util.List;

public class Tenant {
    private String tenantId;
    private List<ChannelPage> metaGroupJson;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public List<ChannelPage> getMetaGroupJson() {
        return metaGroupJson;
    }

    public void setMetaGroupJson(List<ChannelPage> metaGroupJson) {
        this.metaGroupJson = metaGroupJson;
    }
}
