// Stand-in for the host app's GridImageView (the host app is absent).
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of square cells, one per item, each made and bound by the OnViewCallback; an optional
 * add cell follows the items while fewer than the maximum are shown.
 */
public class GridImageView<D, V extends View> extends ViewGroup {
    private final List<D> images = new ArrayList<>();
    private OnViewCallback<V, D> callback;
    private boolean nine = true;
    private int maxLength = 9;
    private boolean showAdd;
    private int radii;
    private int margin;

    public interface OnViewCallback<V, D> {
        V call();

        void bindV(V view, D item, int index, int size);

        default View callAdd() {
            return null;
        }
    }

    public GridImageView(Context context) {
        this(context, null);
    }

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        margin = (int) (4 * getResources().getDisplayMetrics().density);
    }

    /** true: always three columns; false: one, two or three columns by the item count. */
    public GridImageView<D, V> set9(boolean nine) {
        this.nine = nine;
        rebuild();
        return this;
    }

    public GridImageView<D, V> setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        rebuild();
        return this;
    }

    public GridImageView<D, V> setShowAdd(boolean showAdd) {
        this.showAdd = showAdd;
        rebuild();
        return this;
    }

    public GridImageView<D, V> setRadii(int radii) {
        this.radii = radii;
        rebuild();
        return this;
    }

    public GridImageView<D, V> setMargin(int margin) {
        this.margin = margin;
        requestLayout();
        return this;
    }

    public GridImageView<D, V> setOnViewCallback(OnViewCallback<V, D> callback) {
        this.callback = callback;
        rebuild();
        return this;
    }

    public void setImages(List<D> list) {
        images.clear();
        if (list != null) images.addAll(list);
        rebuild();
    }

    public List<D> getImages() {
        return images;
    }

    public void addImage(D item) {
        if (images.size() >= maxLength) return;
        images.add(item);
        rebuild();
    }

    public void removeImage(D item) {
        images.remove(item);
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        if (callback == null) return;
        int size = Math.min(images.size(), maxLength);
        for (int i = 0; i < size; i++) {
            V view = callback.call();
            callback.bindV(view, images.get(i), i, size);
            addCell(view);
        }
        if (showAdd && size < maxLength) {
            View add = callback.callAdd();
            if (add != null) addCell(add);
        }
    }

    private void addCell(View view) {
        if (radii > 0) {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View v, Outline outline) {
                    outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radii);
                }
            });
            view.setClipToOutline(true);
        }
        addView(view);
    }

    private int columns() {
        int count = getChildCount();
        if (nine || count >= 5 || count == 3) return 3;
        return count <= 1 ? 1 : 2;
    }

    private int cellSize(int width) {
        int columns = columns();
        int free = width - getPaddingLeft() - getPaddingRight();
        if (columns == 1 && !nine) return free * 2 / 3;
        if (columns == 2 && !nine) free = (free - 2 * margin) * 2 / 3 + margin;
        return Math.max(0, (free - margin * (columns - 1)) / columns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            getChildAt(i).measure(spec, spec);
        }
        int rows = (count + columns() - 1) / columns();
        int height = getPaddingTop() + getPaddingBottom() + (rows == 0 ? 0 : rows * cell + (rows - 1) * margin);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        int columns = columns();
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % columns) * (cell + margin);
            int top = getPaddingTop() + (i / columns) * (cell + margin);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
