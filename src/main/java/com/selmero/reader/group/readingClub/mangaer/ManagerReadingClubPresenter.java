/*
 * Carries out the club management actions: dissolving the club through a POST and opening the
 * three management screens. Both public methods do nothing when the fragment's clubInfo is null.
 * dissolution finishes the fragment with RESULT_OK on success. gotoOther builds the chosen screen,
 * passes the club id as a string argument, starts it, and then records a click event for the
 * chosen element.
 */
package com.selmero.reader.group.readingClub.mangaer;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.readingClub.create.CreateReadingClubFragment;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.ui.fragment.common.CommonListFragment;

public class ManagerReadingClubPresenter extends FragmentPresenter<ManagerReadingClubFragment> {
    public ManagerReadingClubPresenter(ManagerReadingClubFragment v) {
        super(v);
    }

    public void dissolution() {
        if (getView().clubInfo == null)
            return;

        // The dialog covers the request and is hidden in both callbacks.
        getView().showProgressDialog("加载中...");
        JSONObject object = new JSONObject();
        object.put("partyId", getView().clubInfo.getId());
        new Fetcher.Build<NetInfo<Boolean>>()
                .setDefHeadContent()
                .setJsonParams(object.toJSONString())
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                    @Override
                    public void showView(NetInfo<Boolean> data, boolean isCache) {
                        getView().hideProgressDialog();
                        // RESULT_OK before finish lets the caller tell the club was dissolved; the
                        // Boolean in the response is not checked.
                        getView().setResult(Activity.RESULT_OK);
                        getView().finish();
                    }

                    public void showError(int code, String errorMsg) {
                        getView().hideProgressDialog();
                        PluginRely.showToast(errorMsg);
                    }
                })
                .build(jsonString -> JSONObject.parseObject(jsonString, new TypeReference<NetInfo<Boolean>>() {
                }))
                .fetch_Post(UrlManager.getBasePath() + "/api/front/reading/dismissParty");
    }

    /**
     * Types outside 1 to 3 open nothing, and since trackPoint stays null, nothing is tracked
     * either.
     */
    public void gotoOther(int type) {
        if (getView().clubInfo == null)
            return;
        String trackPoint = null;
        //编辑资料
        if (type == 1) {
            trackPoint = "editProfile";
            CreateReadingClubFragment clubFragment = new CreateReadingClubFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            // Passed as a string because the receiving screens read "id" with getString.
            bundle.putString("id", String.valueOf(getView().clubInfo.getId()));
            clubFragment.setArguments(bundle);
            startFragment(clubFragment);
        }
        //成员管理
        if (type == 2) {
            trackPoint = "memberManage";
            CommonListFragment fragment = new CommonListFragment();
            // The list fragment's behaviour comes entirely from this presenter, set before
            // arguments and before the fragment starts, since the presenter reads the arguments in
            // onCreate.
            fragment.setPresenter(new ManagerUserPresenter(fragment));
            Bundle bundle = new Bundle();
            bundle.putString("id", String.valueOf(getView().clubInfo.getId()));
            bundle.putString("showTitleText", "读书会成员");
            fragment.setArguments(bundle);
            startFragment(fragment);
        }
        //书单管理
        if (type == 3) {
            trackPoint = "bookListManage";
            CommonListFragment fragment = new CommonListFragment();
            // Reuses the same generic list fragment, now with the book list presenter, which reads
            // "id" as the club id.
            fragment.setPresenter(new ManagerBookListPresenter(fragment));
            Bundle bundle = new Bundle();
            bundle.putString("id", String.valueOf(getView().clubInfo.getId()));
            bundle.putString("showTitleText", "书单管理");
            fragment.setArguments(bundle);
            startFragment(fragment);
        }

        if (trackPoint != null) {
            // Tracked after navigation, with the fragment's page tag and the element name chosen
            // above.
            BuryingPointAPI.trackClick(new JsonObject().put("page", getView().getPageTag()).put("element", trackPoint));
        }
    }
}
