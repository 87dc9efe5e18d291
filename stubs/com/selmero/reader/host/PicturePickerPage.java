// Stand-in for the image picker of the "meta_mine" plugin (route /OperPictureFragment; that plugin is
// absent): it lists the pictures on the device and hands back the tapped one's local path as "path".
package com.selmero.reader.host;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class PicturePickerPage extends HostPage {

    /** The device's picture folder: the setting host.picturesDir, else the shared Pictures folder. */
    public static File picturesDir() {
        String dir = System.getProperty("host.picturesDir");
        return dir != null ? new File(dir) : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = column();
        TextView title = new TextView(getContext());
        title.setText("选择图片\n" + getUrl() + "\nfrom: " + getArguments().get("from"));
        title.setTextColor(0xFF333333);
        root.addView(title);
        File[] files = picturesDir().listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(png|jpe?g|webp|gif)"));
        if (files == null || files.length == 0) {
            TextView none = new TextView(getContext());
            none.setText("没有图片");
            root.addView(none);
        } else {
            Arrays.sort(files);
            int size = (int) (64 * getResources().getDisplayMetrics().density);
            for (File file : files) {
                LinearLayout row = new LinearLayout(getContext());
                row.setGravity(Gravity.CENTER_VERTICAL);
                ImageView thumb = new ImageView(getContext());
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                try (FileInputStream in = new FileInputStream(file)) {
                    thumb.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
                } catch (IOException e) {
                    thumb.setImageDrawable(null);
                }
                row.addView(thumb, new LinearLayout.LayoutParams(size, size));
                TextView name = new TextView(getContext());
                name.setText(file.getName());
                name.setTextColor(0xFF333333);
                row.addView(name);
                row.setOnClickListener(v -> finishWith(new Intent().putExtra("path", file.getAbsolutePath())));
                root.addView(row);
            }
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.setBackgroundColor(Color.WHITE);
        scroll.addView(root);
        return scroll;
    }
}
