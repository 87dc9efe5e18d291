/*
 * Publishes a post for a reading club, made of the typed text plus either picked images or
 * selected books, and then closes the screen on success. submit reads the input and resets the
 * shared fields. If images are picked, it hands them to a pool thread that copies each one to a
 * local jpg, uploads it and gathers the returned paths, then posts the send back to the main
 * thread. Otherwise it joins the book ids and sends at once. The content, imageUrls and bookIds
 * fields carry data from submit to the deferred send.
 */
package group8;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.model.ReaderClubInfo;
import com.selmero.reader.group.readingClub.ReleaseClubFragment;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.util.FileUtil;
import com.selmero.reader.util.ThreadUtils;

import java.io.File;
import java.util.List;

public class ReleasePresenter extends FragmentPresenter<ReleaseClubFragment> {
    private String content = null;
    private String bookIds = null;
    private String imageUrls = null;
    /**
     * Bound to the main looper so the send after a background upload runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    public ReleasePresenter(ReleaseClubFragment view) {
        super(view);
    }

    public void jumpToBookSelect(ReaderClubInfo info) {
        Intent intent = new Intent();
        // The partyId falls back to 1 when no club info is passed.
        intent.putExtra("href", UrlManager.getBaseH5Path() + "/pages/party/choicebooks?partyId=" + (null == info ? 1 : info.getId()) + "&wx=true");
        intent.putExtra("title", null == info ? "选择" : info.getName());
        intent.putExtra("title", "选书");
        intent.putExtra("carryTitle", false);
        intent.putExtra("isShowTitle", false);
        intent.putExtra("newActivity", true);
        intent.putExtra("requestCode", 777);
        PluginRely.jump(8, intent);
    }

    public void submit() {
        content = getView().getInputText();
        if (TextUtils.isEmpty(content)) {
            PluginRely.showToast("输入文本");
            return;
        }
        // Clears values from an earlier submit so they do not leak into this post.
        imageUrls = null;
        bookIds = null;

        List<Uri> uris = getView().getAddImagesData();
        if (uris != null && !uris.isEmpty()) {
            // Images win over books: this path returns before the books are read, so bookIds stays
            // null and the send happens later from uploadImages.
            uploadImagesAsync(uris);
            return;
        }

        List<String> books = getView().getAddBookData();
        if (books == null || books.isEmpty()) {
            PluginRely.showToast("未选择书籍!");
            return;
        }
        StringBuilder dataBuilder = new StringBuilder();
        int i = 0;
        // Each entry is a JSON string; only its bookId is kept, comma-joined, so ids "a" and "b"
        // give "a,b".
        for (String bookJson : books) {
            JSONObject object = JSONObject.parseObject(bookJson);
            if (i != 0) {
                dataBuilder.append(",");
            }
            dataBuilder.append(
                    object.getString("bookId")
            );
            i++;
        }
        bookIds = dataBuilder.toString();

        sendWithUploads();
    }

    private void sendWithUploads() {
        sendTrend(content, imageUrls, bookIds);
    }

    private NetInfo parseBoolResponse(String response) {
        return JSONObject.parseObject(response, new TypeReference<NetInfo<Boolean>>() {
        });
    }

    private NetInfo parseJsonResponse(String response) {
        return JSONObject.parseObject(response, new TypeReference<NetInfo<JSONObject>>() {
        });
    }

    /**
     * The type starts as "30", becomes "10" with images and "20" with book ids; the book check
     * runs last, so it wins if both are set.
     */
    private void sendTrend(String content, String imgUrl, String bookId) {
        // The screen may have been left while the images uploaded.
        if (null == getView()) {
            return;
        }
        ReaderClubInfo info = getView().getInfo();
        JSONObject object = new JSONObject();
        object.put("partyId", String.valueOf(null == info ? 1 : info.getId()));
        object.put("content", content);
        object.put("type", "30");
        if (!TextUtils.isEmpty(imgUrl)) {
            object.put("images", imgUrl);
            object.put("type", "10");
        }
        if (!TextUtils.isEmpty(bookId)) {
            object.put("bookId", bookId);
            object.put("type", "20");
        }

        Fetcher.Build builder = new Fetcher.Build()
                .setCacheType(CacheMode.NET_ONLY)
                .setDefHeadContent()
                .setJsonParams(object.toJSONString())
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                    @Override
                    public void showView(NetInfo<Boolean> data, boolean isCache) {
                        PluginRely.showToast("发布成功");
                        // Success returns RESULT_OK to the caller and closes the screen.
                        getView().setResult(Activity.RESULT_OK);
                        getView().finish();
                    }

                    public void showError(int code, String msg) {
                        PluginRely.showToast(msg);
                    }
                });
        // The reply is parsed as NetInfo<Boolean> by parseBoolResponse.
        builder.build(this::parseBoolResponse)
                .fetch_Post(UrlManager.getBasePath() + "/api/front/reading/createTrends");
    }

    private void uploadImagesAsync(List<Uri> urls) {
        // The uploads are built synchronous, so they run on a pool thread rather than the UI
        // thread.
        ThreadUtils.getStartThreadPool().execute(() -> uploadImages(urls));
    }

    private void uploadImages(List<Uri> uris) {
        StringBuilder dataBuilder = new StringBuilder();
        for (int i = 0; i < uris.size(); i++) {
            Uri uri = uris.get(i);
            String cacheFile = copyImageToFile(uri);
            // A Uri that fails to copy is skipped and adds no path.
            if (cacheFile == null) {
                continue;
            }
            Fetcher.Build builder = new Fetcher.Build()
                    .setPathName(cacheFile)
                    .setSync(true)
                    .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<JSONObject>>() {
                        @Override
                        public void showView(NetInfo<JSONObject> data, boolean isCache) {

                            // Each path gets a trailing comma, so two uploads give "p1,p2,".
                            dataBuilder.append(data.getData().get("path")).append(",");
                        }

                        public void showError(int code, String msg) {
                            PluginRely.showToast(msg);
                        }
                    });
            builder.build(this::parseJsonResponse)
                    .upload(UrlManager.getBasePath() + "/api/front/file/upload");
        }
        // Holds only the paths appended by the time the loop ends; if none were, it is empty, and
        // sendTrend then sends a type "30" post with no images.
        imageUrls = dataBuilder.toString();
        Log.e("上传的images的地址", imageUrls);
        // Posted to the main looper so sendWithUploads reads the fields and touches the view on
        // the UI thread.
        handler.post(this::sendWithUploads);
    }

    private String copyImageToFile(Uri uri) {
        // Returns null when the view or its context is gone, which makes the upload loop skip this
        // image.
        if (null == getView() || null == getView().getContext())
            return null;
        // The file name comes from the current time in milliseconds.
        File dstFile = new File(PathHelper.getImageSaveDirs() + System.currentTimeMillis() + ".jpg");
        try {
            FileUtil.copy(
                    getView().getContext().getContentResolver()
                            .openInputStream(uri),
                    dstFile.getAbsolutePath()
            );
        } catch (Throwable e) {
            e.printStackTrace();
            // A failed copy gives no path, so the upload skips it.
            return null;
        }
        return dstFile.getAbsolutePath();
    }
}
