/*
 * Drives the form that submits a reading club and loads the club data that the form shows. On its
 * first start it fetches club data once, using type 0 or 1 from the view to pick the endpoint, and
 * stores the result in mInfo. The fragment then calls the getters, which all fall back to null, 0
 * or an empty title until that data has arrived. The fragment fills in the avatar, name, intro,
 * rule, tag and grade fields, and sendCreate checks them. If a local avatar path is set,
 * sendCreate uploads that image first and passes the returned server path on to submitClub.
 * submitClub posts all fields in one JSON body and closes the view.
 */
package com.selmero.reader.group.readingClub.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.model.ReaderClubInfo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.router.Router;

import java.util.ArrayList;
import java.util.List;

public class CreateReadingClubPresenter extends FragmentPresenter<CreateReadingClubFragment> {

    /**
     * Club data from the last successful requestInfo call. Until that call returns, every getter
     * below returns its empty fallback and sendCreate skips the unchanged-form check.
     */
    private ReaderClubInfo mInfo;
    /**
     * Guards onStart so the info request runs only once per presenter, even though the fragment
     * can start many times.
     */
    private boolean isLoad = false;
    /**
     * Local file path of a newly picked image. The upload call passes it on as a file path, and
     * null means no new image.
     */
    protected String avatar;
    protected String name;
    protected String intro;
    protected String rule;
    protected List<JSONObject> selectTags;
    protected JSONObject selectRange;

    public CreateReadingClubPresenter(CreateReadingClubFragment view) {
        super(view);
    }

    public void gotoOpenImages() {
        String url = Router.makePluginUrl("meta_mine") + "/OperPictureFragment";
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        bundle.putBoolean("isShowOutAni", false);
        bundle.putBoolean("isShowInAni", false);
        bundle.putInt("from", 1);
        // 888 is the request code passed to startUrl along with the destination URL and the bundle
        // flags.
        startUrl(url, bundle, 888);
    }

    /**
     * Validates the fields in a fixed order and shows a toast for the first one that fails. An
     * avatar is required only when type is 0.
     */
    public void sendCreate() {
        if (TextUtils.isEmpty(avatar) && getView().type == 0) {
            PluginRely.showToast("请添加头像");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            PluginRely.showToast("请添加名称");
            return;
        }
        if (TextUtils.isEmpty(intro)) {
            PluginRely.showToast("请添加简介");
            return;
        }
        if (TextUtils.isEmpty(rule)) {
            PluginRely.showToast("请添加规则");
            return;
        }

        if (getView().type == 1) {
            // In edit mode, a submit with nothing changed is refused. A null avatar means no new
            // image was picked, and a null tag or grade selection counts as unchanged. Without the
            // club's info there is nothing to compare with.
            if (mInfo != null && avatar == null &&
                    name.equals(mInfo.getName()) &&
                    intro.equals(mInfo.getIntro()) &&
                    rule.equals(mInfo.getSpeechRules())) {
                if (selectTags == null || selectTags.equals(mInfo.getSelectTags())) {
                    if (selectRange == null || selectRange.equals(mInfo.getGrade())) {
                        PluginRely.showToast("请修改后再提交");
                        return;
                    }
                }
            }
        }

        getView().showProgressDialog("提交中...");
        // With no new image the form is posted at once, and the server keeps whatever avatar it
        // already has.
        if (TextUtils.isEmpty(avatar)) {
            submitClub(null);
        } else {
            Fetcher.Build<NetInfo<JSONObject>> build = new Fetcher.Build()
                    .setPathName(avatar)//传入文件路径
                    .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<JSONObject>>() {//回调

                        @Override
                        public void showView(NetInfo<JSONObject> data, boolean isCache) {
                            // The progress dialog stays open on success because submitClub takes
                            // over the same dialog and closes it later.
                            PluginRely.showToast("上传成功");
                            Log.e("测试上传", data.getData().toString());
                            // The uploaded file's server path arrives under "path" in the response
                            // data, and that path is what gets submitted as the avatar.
                            submitClub(data.getData().getString("path"));
                        }

                        @Override
                        public void showError(int code, String msg) {
                            getView().hideProgressDialog();
                            PluginRely.showToast(msg);
                        }
                    });
            build.build(content -> JSONObject.parseObject(content, new TypeReference<NetInfo<JSONObject>>() {
            }))
                    .upload(UrlManager.getBasePath() + "/api/front/file/upload");
        }
    }

    /**
     * Builds the JSON body for editParty. The id is added only when the view has one, and avatar,
     * grade and tags are added only when set. Leaving a key out lets those fields stay as they are
     * on the server.
     */
    private void submitClub(String avatarPath) {
        JSONObject object = new JSONObject();
        if (getView().id != null) {
            object.put("id", getView().id);
        }
        if (!TextUtils.isEmpty(avatarPath)) {
            object.put("avatar", avatarPath);
        }
        object.put("name", name);
        object.put("intro", intro);
        object.put("speechRules", rule);
        if (selectRange != null) {
            // Only the "grade" value of the chosen grade object is sent. For example, a selection
            // of {"grade":3,"name":"…"} puts "grade":3 into the body.
            object.put("grade", selectRange.get("grade"));
        }
        if (selectTags != null) {
            object.put("tags", selectTags);
        }
        Fetcher.Build<NetInfo<Object>> build = new Fetcher.Build()
                .setDefHeadContent()
                .setJsonParams(object.toJSONString())
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Object>>() {

                    @Override
                    public void showView(NetInfo<Object> data, boolean isCache) {
                        getView().hideProgressDialog();
                        PluginRely.showToast(data.getMsg());
                        // RESULT_OK is set only on success, so the screen that opened this one can
                        // tell a saved club from a failed submit.
                        getView().setResult(Activity.RESULT_OK);
                        getView().finish();
                    }

                    @Override
                    public void showError(int code, String msg) {
                        getView().hideProgressDialog();
                        PluginRely.showToast(msg);
                        // On failure the view still closes, but without RESULT_OK.
                        getView().finish();
                    }
                });
        build.build(content -> JSONObject.parseObject(content, new TypeReference<NetInfo<Object>>() {
        }))
                .fetch_Post(UrlManager.getBasePath() + "/api/front/reading/editParty");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isLoad) {
            isLoad = true;
            requestInfo(getView().type);
        }
    }

    /**
     * Type 0 fetches from the restrict endpoint with no parameters. Type 1 fetches the club with
     * the view's id from partyInfo. Either way, the result replaces mInfo before the view is told
     * to redraw.
     */
    public void requestInfo(int type) {
        getView().showProgressDialog("加载中...");
        Fetcher.Build<NetInfo<ReaderClubInfo>> build = new Fetcher.Build()
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<ReaderClubInfo>>() {

                    @Override
                    public void showView(NetInfo<ReaderClubInfo> data, boolean isCache) {
                        getView().hideProgressDialog();
                        mInfo = data.getData();
                        // showView runs only after mInfo is set, so the getters it calls see the
                        // new data.
                        getView().showView();
                    }

                    @Override
                    public void showError(int code, String msg) {
                        getView().hideProgressDialog();
                        PluginRely.showToast(msg);
                    }
                });

        if (type == 1) {
            build.setParams("id", getView().id)
                    .setParams("tabs", "false")
                    .setParams("reference", "true");
        }

        build.build(content -> JSONObject.parseObject(content, new TypeReference<NetInfo<ReaderClubInfo>>() {
        }))
                .fetch(UrlManager.getBasePath() + (type == 0 ? "/api/front/reading/restrict" : "/api/front/reading/partyInfo"));
    }

    /**
     * Type 0 gives the default intro and any other type gives the default rule. It returns an
     * empty string before the data has loaded.
     */
    public CharSequence getTitleContent(int type) {
        if (mInfo == null) {
            return "";
        }
        return type == 0 ? mInfo.getDefaultIntro() : mInfo.getDefaultRule();
    }

    public String getIcon() {
        if (mInfo == null) {
            return null;
        }
        return mInfo.getAvatar();
    }

    public String getName() {
        if (mInfo == null) {
            return null;
        }
        return mInfo.getName();
    }

    public String getIntro() {
        if (mInfo == null) {
            return null;
        }
        return mInfo.getIntro();
    }

    /**
     * Falls back to the default rule description when the club has no speech rules or has empty
     * ones.
     */
    public String getRule() {
        if (mInfo == null) {
            return null;
        }
        String rule = mInfo.getSpeechRules();
        if (!TextUtils.isEmpty(rule)) {
            return rule;
        }
        return mInfo.getDefaultRuleDes();
    }

    public List<JSONObject> allTags() {
        if (mInfo == null) {
            return null;
        }
        return mInfo.getTags();
    }

    /**
     * On the first call after loading, copies the server's selected tags into a new list kept in
     * the selectTags field. Later calls return that same list, so any change the caller makes to
     * it is what sendCreate compares and submits.
     */
    public List<JSONObject> selectTags() {
        if (mInfo == null) {
            return null;
        }
        if (this.selectTags != null) {
            return this.selectTags;
        }
        List<JSONObject> selectTags = mInfo.getSelectTags();//获取被选中的

        if (this.selectTags == null) {
            this.selectTags = new ArrayList<>();
        }
        if (selectTags != null) {
            this.selectTags.addAll(selectTags);
        }

        return this.selectTags;
    }

    public List<JSONObject> getGrades() {
        if (mInfo == null) {
            return null;
        }
        return mInfo.getGrades();
    }

    /**
     * Prefers the club's own grade and falls back to the default grade when the club has none.
     */
    public JSONObject getGrade() {
        if (mInfo == null) {
            return null;
        }
        return mInfo.getGrade() != null ? mInfo.getGrade() : mInfo.getDefaultGrade();
    }

    /**
     * Returns 0 until the info has loaded.
     */
    public int selectTagNum() {
        if (mInfo == null) {
            return 0;
        }
        return mInfo.getMaxTagsNum();
    }

    protected void gotoAgreement() {
        Intent intent = new Intent();
        intent.putExtra("href", UrlManager.getBaseH5Path() + "/pages/ricktext/index?scene=30&wx=true");
        intent.putExtra("title", "协议");
        intent.putExtra("newActivity", true);
        intent.putExtra("requestCode", 777);
        // The intent carries the H5 page address, a title, a new-activity flag and request code
        // 777, and is handed to PluginRely.jump with 8.
        PluginRely.jump(8, intent);
    }
}
