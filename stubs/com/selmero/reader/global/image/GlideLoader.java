// Stand-in for the host app's GlideLoader (the host app is absent).
package com.selmero.reader.global.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.selmero.reader.callback.GlideLoadListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/** Loads local images only (a path or file:// url); anything else shows a plain placeholder. */
public class GlideLoader {
    private static final int PLACEHOLDER = 0xFFE0E0E0;

    public static void setCover(ImageView view, String url) {
        show(view, decodeFile(url), 0, false);
    }

    public static void setCover(ImageView view, Uri uri) {
        Bitmap bitmap = null;
        if (uri != null && "content".equals(uri.getScheme())) {
            try (InputStream in = view.getContext().getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
                bitmap = null;
            }
        } else if (uri != null) {
            bitmap = decodeFile(uri.toString());
        }
        show(view, bitmap, 0, false);
    }

    public static void setBookCover(ImageView view, String url) {
        show(view, decodeFile(url), 0, false);
    }

    public static void setCoverCircle(ImageView view, String url) {
        show(view, decodeFile(url), 0, true);
    }

    public static void setCoverCircleRadius(ImageView view, String url, int radius) {
        show(view, decodeFile(url), radius, false);
    }

    public static void setCoverCircleRadius(ImageView view, String url, int borderWidth, int radius) {
        show(view, decodeFile(url), radius, false);
    }

    public static void downloadImage(String url, GlideLoadListener<Bitmap> listener) {
        Bitmap bitmap = decodeFile(url);
        Runnable deliver = () -> {
            if (bitmap != null) {
                listener.onResponse(bitmap, url, false);
            } else {
                listener.onError(new FileNotFoundException("no local image for " + url), url);
            }
        };
        if (listener.thread()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }

    private static Bitmap decodeFile(String url) {
        if (url == null) {
            return null;
        }
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        if (!path.startsWith("/") || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    private static void show(ImageView view, Bitmap bitmap, int radius, boolean circle) {
        if (view == null) {
            return;
        }
        if (bitmap == null) {
            view.setImageDrawable(new ColorDrawable(PLACEHOLDER));
        } else if (circle || radius > 0) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
            if (circle) {
                drawable.setCircular(true);
            } else {
                drawable.setCornerRadius(radius);
            }
            view.setImageDrawable(drawable);
        } else {
            view.setImageBitmap(bitmap);
        }
    }
}
