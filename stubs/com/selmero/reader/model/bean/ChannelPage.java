// Stand-in for the host app's ChannelPage (the host app is absent).
package com.selmero.reader.model.bean;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.selmero.reader.mvp.FragmentWrapper;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ChannelPage implements Serializable {
    public String name;
    public String type;
    public String channelId;
    public int type2;
    public String tab;
    @JSONField(serialize = false, deserialize = false)
    public transient FragmentWrapper mFragmentClient;
    private List<JSONObject> childTabs;

    public ChannelPage() {
    }

    public ChannelPage(String name, String type) {
        this.name = name;
        this.type = type;
        this.channelId = type;
    }

    public ChannelPage(String name, String type, int type2) {
        this(name, type);
        this.type2 = type2;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
        if (channelId == null) {
            channelId = type;
        }
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getType2() {
        return type2;
    }

    public void setType2(int type2) {
        this.type2 = type2;
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public List<JSONObject> getChildTabs() {
        return childTabs;
    }

    public void setChildTabs(List<JSONObject> childTabs) {
        this.childTabs = childTabs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChannelPage)) {
            return false;
        }
        ChannelPage other = (ChannelPage) o;
        return type2 == other.type2 && Objects.equals(name, other.name) && Objects.equals(type, other.type)
                && Objects.equals(channelId, other.channelId) && Objects.equals(tab, other.tab);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type, channelId, type2, tab);
    }
}
