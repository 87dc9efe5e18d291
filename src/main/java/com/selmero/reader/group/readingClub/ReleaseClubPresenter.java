/*
 * Collects a reading-club post from the fragment and sends it to the createTrends endpoint as
 * either an image post or a book post. release() reads the input text and then takes one of two
 * paths. Picked image Uris go to a pool thread, which copies each one into a local jpg and uploads
 * it. Otherwise the picked books' ids are joined. Both paths end in releaseClub(), which builds
 * the JSON body, posts it and closes the screen on success; the text, images and bookIds fields
 * carry state from release() through the upload thread back to the main thread.
 */
package com.selmero.reader.group.readingClub;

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
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.util.FileUtil;
import com.selmero.reader.util.ThreadUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class ReleaseClubPresenter extends FragmentPresenter<ReleaseClubFragment> {
    /**
     * Type codes sent with a post; releaseClub starts from NOTES_TRENDS and replaces it when
     * images or book ids are present.
     */
    private static final String IMAGE_TEXT = "10";
    private static final String BOOKS_TRENDS = "20";
    private static final String NOTES_TRENDS = "30";

    private String text = null;
    private String bookIds = null;
    private String images = null;

    /**
     * Bound to the main looper so the background upload can hand its result back to the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ReleaseClubPresenter(ReleaseClubFragment view) {
        super(view);
    }

    public void openBooks(ReaderClubInfo info) {
        Intent intent = new Intent();
        // A missing club info falls back to party id 1, the same default releaseClub uses for
        // partyId.
        intent.putExtra("href", UrlManager.getBaseH5Path() + "/pages/party/choicebooks?partyId=" + (info == null ? 1L : info.getId()) + "&wx=true");
        intent.putExtra("title", info == null ? "选择" : info.getName());
        intent.putExtra("title", "选书");
        intent.putExtra("carryTitle", false);
        intent.putExtra("isShowTitle", false);
        intent.putExtra("newActivity", true);
        intent.putExtra("requestCode", 777);
        PluginRely.jump(8, intent);
    }

    public void release() {
        text = getView().getInputText();
        // Empty text stops here with a toast, so neither images nor books are sent without text.
        if (TextUtils.isEmpty(text)) {
            PluginRely.showToast("输入文本");
            return;
        }

        // Clears the results of an earlier attempt, so a book post never carries old image paths
        // and an image post never carries old book ids.
        images = bookIds = null;
        List<Uri> images = getView().getAddImagesData();
        // Images take priority: when any image is picked, the books are ignored and the post
        // finishes asynchronously in releaseImages.
        if (images != null && !images.isEmpty()) {
            releaseImages(images);
            return;
        }

        List<String> books = getView().getAddBookData();
        if (books == null || books.isEmpty()) {
            PluginRely.showToast("未选择书籍!");
            return;
        }

        StringBuilder book = new StringBuilder();
        int count = 0;
        // Each entry is a JSON string whose bookId values are joined with commas, e.g.
        // {"bookId":"12"} and {"bookId":"34"} give "12,34".
        for (String data : books) {
            JSONObject json = JSONObject.parseObject(data);
            if (count == 0) {
                book.append(json.getString("bookId"));
            } else {
                book.append(",").append(json.getString("bookId"));
            }
            count++;
        }
        bookIds = book.toString();
        releaseClub(text, null, bookIds);
    }

    private void releaseImages(List<Uri> images) {
        ThreadUtils.getStartThreadPool().execute(() -> {
            StringBuilder request = new StringBuilder();
            for (int i = 0; i < images.size(); i++) {
                String nativePath = toFilePath(images.get(i));
                // Uris that cannot be copied are skipped, so the post carries only images that
                // reached a local file.
                if (nativePath == null) {
                    continue;
                }
                new Fetcher.Build().setPathName(nativePath).setSync(true).setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<JSONObject>>() {
                    @Override
                    public void showView(NetInfo<JSONObject> data, boolean isCache) {
                        // Each returned path is appended with a trailing comma; an upload error
                        // shows its message and adds nothing.
                        request.append(data.getData().get("path")).append(",");
                    }

                    @Override
                    public void showError(int code, String msg) {
                        PluginRely.showToast(msg);
                    }
                }).build(input -> JSONObject.parseObject(input, new TypeReference<NetInfo<JSONObject>>() {
                })).upload(UrlManager.getBasePath() + "/api/front/file/upload");
            }
            // The joined string is read right after the loop, so it relies on setSync(true) having
            // delivered every callback by then; it is also stored in the images field.
            Log.e("上传的images的地址", ReleaseClubPresenter.this.images = request.toString());
            // releaseClub touches the view, so it is posted back to the main thread.
            handler.post(() -> releaseClub(text, ReleaseClubPresenter.this.images, bookIds));
        });


    }

    /**
     * Copies the content Uri into a timestamped jpg under the image save dir. Returns null when
     * the view or context is gone or the copy fails.
     */
    private String toFilePath(Uri data) {
        if (getView() == null || getView().getContext() == null) {
            return null;
        }

        // The file name is the current time in milliseconds plus .jpg, placed under the image save
        // directory.
        File toFile = new File(PathHelper.getImageSaveDirs() + System.currentTimeMillis() + ".jpg");
        try {
            InputStream inputStream = getView().getContext().getContentResolver().openInputStream(data);
            FileUtil.copy(inputStream, toFile.getAbsolutePath());
        } catch (Throwable e) {
            e.printStackTrace();
            // A failed copy gives no path, so no missing or partial file is uploaded.
            return null;
        }

        return toFile.getAbsolutePath();
    }

    private void releaseClub(String txt, String images, String books) {
        // The screen may have been left while the images uploaded.
        if (getView() == null) {
            return;
        }
        ReaderClubInfo info = getView().getInfo();
        JSONObject object = new JSONObject();
        object.put("partyId", String.valueOf(info == null ? 1L : info.getId()));
        object.put("content", txt);
        object.put("type", NOTES_TRENDS);
        if (!TextUtils.isEmpty(images)) {
            object.put("images", images);
            object.put("type", IMAGE_TEXT);
        }
        // This check runs after the images check, so a body with both images and book ids is typed
        // BOOKS_TRENDS.
        if (!TextUtils.isEmpty(books)) {
            object.put("bookId", books);
            object.put("type", BOOKS_TRENDS);
        }

        new Fetcher.Build().setCacheType(CacheMode.NET_ONLY).setDefHeadContent().setJsonParams(object.toJSONString()).setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
            @Override
            public void showError(int code, String msg) {
                PluginRely.showToast(msg);
            }

            @Override
            public void showView(NetInfo<Boolean> data, boolean isCache) {
                // On success the host receives RESULT_OK and the screen closes.
                PluginRely.showToast("发布成功");
                getView().setResult(Activity.RESULT_OK);
                getView().finish();
            }
        }).build(input -> JSONObject.parseObject(input, new TypeReference<NetInfo<Boolean>>() {
        })).fetch_Post(UrlManager.getBasePath() + "/api/front/reading/createTrends");

    }

}
