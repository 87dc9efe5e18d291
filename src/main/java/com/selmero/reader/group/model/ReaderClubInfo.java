/*
 * Holds one reading club's data as a mutable bean that extends ReaderClubConfig: identity and
 * tenant, display text and images, tabs, creator, member count, the viewer's membership flags, and
 * loosely typed fastjson grade and tag data. Each field has a plain getter and setter with no
 * checks, so lists and JSON objects are stored and returned as the same references.
 */
package com.selmero.reader.group.model;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.model.bean.AuthorUser;
import com.selmero.reader.model.bean.ChannelPage;

import java.util.List;

/**
 * 基本圈子信息
 */
public class ReaderClubInfo extends ReaderClubConfig {

    /**
     * id and tenantId are primitives, so an unset value reads as 0 and cannot be told apart from a
     * real 0.
     */
    private long id;
    private long tenantId;
    private String avatar;          //头像
    private String banner;          // banner背景图
    private String name;            //圈子名称
    private String tenantName;      //租户名称<品牌名称>
    /**
     * May be null if never set; callers iterate it directly.
     */
    private List<ChannelPage> tabs;
    private String intro;           //简介
    private String partyNo;         //读书会编号
    private String speechRules;
    /**
     * The creator id is a String, unlike the numeric club id, so compare it as text.
     */
    private String userId;          //创建者 ID
    private int userNumber;         //成员人数
    /**
     * The accessors are isJoin() and setJoin, so bean-style tools name this property join, not
     * isJoin; isMaster likewise maps to master.
     */
    private boolean isJoin;         //是否加入
    private boolean isMaster;       //是否圈主
    private boolean official;       // 是否官方

    private AuthorUser author;
    /**
     * Untyped JSON, so readers must know its keys themselves, and a missing key gives null rather
     * than failing here.
     */
    private JSONObject grade;
    private List<JSONObject> selectTags;

    public AuthorUser getAuthor() {
        return author;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBanner() {
        return banner;
    }

    public JSONObject getGrade() {
        return grade;
    }

    public long getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }

    public String getPartyNo() {
        return partyNo;
    }

    public List<JSONObject> getSelectTags() {
        return selectTags;
    }

    public String getSpeechRules() {
        return speechRules;
    }

    public List<ChannelPage> getTabs() {
        return tabs;
    }

    public long getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserNumber() {
        return userNumber;
    }

    public boolean isJoin() {
        return isJoin;
    }

    public boolean isMaster() {
        return isMaster;
    }

    public boolean isOfficial() {
        return official;
    }

    public void setAuthor(AuthorUser author) {
        this.author = author;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setGrade(JSONObject grade) {
        this.grade = grade;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * Sets the isJoin field even though the parameter is named join.
     */
    public void setJoin(boolean join) {
        isJoin = join;
    }

    public void setMaster(boolean master) {
        isMaster = master;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOfficial(boolean official) {
        this.official = official;
    }

    public void setPartyNo(String partyNo) {
        this.partyNo = partyNo;
    }

    public void setSelectTags(List<JSONObject> selectTags) {
        this.selectTags = selectTags;
    }

    public void setSpeechRules(String speechRules) {
        this.speechRules = speechRules;
    }

    public void setTabs(List<ChannelPage> tabs) {
        this.tabs = tabs;
    }

    public void setTenantId(long tenantId) {
        this.tenantId = tenantId;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * No range check, so a negative count is stored as given.
     */
    public void setUserNumber(int userNumber) {
        this.userNumber = userNumber;
    }
}
