/*
 * Holds a reader club's settings as one serializable bean: permission flags, numeric limits,
 * default texts and lists of grade, tag and sort entries kept as raw JSON objects. It only stores
 * and returns values, with no validation or derived state. Until a setter runs, the flags read
 * false, the limits read 0 and the object fields read null.
 */
package com.selmero.reader.group.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance works only if the List implementations assigned to grades,
 * tags and sorts can themselves be serialized.
 */
public class ReaderClubConfig implements Serializable {
    private boolean allowComments;
    private boolean allowLike;
    private boolean allowSearch;
    private boolean allowJoin;
    private boolean excuse;
    private boolean allowTrends;
    /**
     * The field keeps the "is" prefix, but its accessors are isHavePassword and setHavePassword,
     * so bean-style tools see a property called havePassword.
     */
    private boolean isHavePassword;
    /**
     * Both limits default to 0 when not set, so readers should not treat 0 as a real maximum
     * without checking.
     */
    private int booksMaxNum;
    private JSONObject defaultGrade;
    private String defaultIntro;
    private String defaultRule;
    private String defaultRuleDes;
    /**
     * Entries stay untyped JSONObjects, so callers read their keys by name and must handle keys
     * that are missing.
     */
    private List<JSONObject> grades;
    private List<JSONObject> tags;
    private List<JSONObject> sorts;
    private int maxTagsNum;

    public boolean isAllowComments() {
        return allowComments;
    }

    public void setAllowComments(boolean allowComments) {
        this.allowComments = allowComments;
    }

    public boolean isAllowLike() {
        return allowLike;
    }

    public void setAllowLike(boolean allowLike) {
        this.allowLike = allowLike;
    }

    public boolean isAllowSearch() {
        return allowSearch;
    }

    public void setAllowSearch(boolean allowSearch) {
        this.allowSearch = allowSearch;
    }

    public boolean isAllowJoin() {
        return allowJoin;
    }

    public void setAllowJoin(boolean allowJoin) {
        this.allowJoin = allowJoin;
    }

    public boolean isExcuse() {
        return excuse;
    }

    public void setExcuse(boolean excuse) {
        this.excuse = excuse;
    }

    public boolean isAllowTrends() {
        return allowTrends;
    }

    public void setAllowTrends(boolean allowTrends) {
        this.allowTrends = allowTrends;
    }

    public boolean isHavePassword() {
        return isHavePassword;
    }

    public void setHavePassword(boolean havePassword) {
        isHavePassword = havePassword;
    }

    public int getBooksMaxNum() {
        return booksMaxNum;
    }

    public void setBooksMaxNum(int booksMaxNum) {
        this.booksMaxNum = booksMaxNum;
    }

    public JSONObject getDefaultGrade() {
        return defaultGrade;
    }

    public void setDefaultGrade(JSONObject defaultGrade) {
        this.defaultGrade = defaultGrade;
    }

    public String getDefaultIntro() {
        return defaultIntro;
    }

    public void setDefaultIntro(String defaultIntro) {
        this.defaultIntro = defaultIntro;
    }

    public String getDefaultRule() {
        return defaultRule;
    }

    public void setDefaultRule(String defaultRule) {
        this.defaultRule = defaultRule;
    }

    /**
     * The getters return the stored list itself and not a copy, so changes made by a caller change
     * this config.
     */
    public List<JSONObject> getGrades() {
        return grades;
    }

    public void setGrades(List<JSONObject> grades) {
        this.grades = grades;
    }

    public List<JSONObject> getTags() {
        return tags;
    }

    public void setTags(List<JSONObject> tags) {
        this.tags = tags;
    }

    public List<JSONObject> getSorts() {
        return sorts;
    }

    public void setSorts(List<JSONObject> sorts) {
        this.sorts = sorts;
    }

    public int getMaxTagsNum() {
        return maxTagsNum;
    }

    public void setMaxTagsNum(int maxTagsNum) {
        this.maxTagsNum = maxTagsNum;
    }

    public String getDefaultRuleDes() {
        return defaultRuleDes;
    }

    public void setDefaultRuleDes(String defaultRuleDes) {
        this.defaultRuleDes = defaultRuleDes;
    }
}
