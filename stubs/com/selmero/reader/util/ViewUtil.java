// Stand-in for the host app's ViewUtil (the host app is absent).
package com.selmero.reader.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.selmero.reader.global.rely.PluginRely;

/** Drawable and colour helpers; sizes are in pixels. */
public class ViewUtil {

    public static Drawable normalDrawable(int color) {
        return normalDrawable(0, color);
    }

    public static Drawable normalDrawable(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static Drawable normalDrawable2(int radius, int color) {
        return normalDrawable(radius, color);
    }

    public static Drawable ovalDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /** Corner radii in the order top-left, top-right, bottom-left, bottom-right. */
    public static Drawable radiusThemeDrawable(int topLeft, int topRight, int bottomLeft, int bottomRight, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
        drawable.setColor(color);
        return drawable;
    }

    public static Drawable frameDrawable(float strokeWidth, float radius, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setStroke(Math.round(strokeWidth), strokeColor);
        return drawable;
    }

    public static Drawable frameDrawable2(int strokeWidth, int radius, int strokeColor, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setColor(fillColor);
        return drawable;
    }

    /** A background that differs when the view is selected. */
    public static Drawable frameSelectedDrawable(float strokeWidth, float radius, int selectedStroke, int selectedFill,
                                                 int normalStroke, int normalFill) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, frame(strokeWidth, radius, selectedStroke, selectedFill));
        drawable.addState(new int[]{}, frame(strokeWidth, radius, normalStroke, normalFill));
        return drawable;
    }

    /** Text colours for the selected and the normal state. */
    public static ColorStateList frameSelectedColor(int selectedColor, int normalColor) {
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{selectedColor, normalColor});
    }

    public static Drawable gradientThemeDrawable(GradientDrawable.Orientation orientation, int radius) {
        int color = PluginRely.getHighlightColor();
        return gradientThemeDrawable(orientation, radius, new int[]{color, percentageAlphaColor(color, 0.65f)});
    }

    public static Drawable gradientThemeDrawable(GradientDrawable.Orientation orientation, int radius, int[] colors) {
        GradientDrawable drawable = new GradientDrawable(orientation, colors);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static int alphaColor(int color, int alpha) {
        return Color.argb(Math.max(0, Math.min(255, alpha)), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int percentageAlphaColor(int color, float percentage) {
        return alphaColor(color, Math.round(255 * percentage));
    }

    private static GradientDrawable frame(float strokeWidth, float radius, int strokeColor, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        if (strokeWidth > 0) {
            drawable.setStroke(Math.max(1, Math.round(strokeWidth)), strokeColor);
        }
        return drawable;
    }
}
