package com.tencent.mtt.miniqb.utils;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Size, drawable and search helpers of the mid page. UIUtils does the same jobs from resource
 * names and a Context, on top of these.
 */
public class MidPageUtils {

    /**
     * Prefix of a search; the URL-encoded keyword is appended (MidPageAddressBar). It is the same
     * query string AddressSearchView uses for its search rows.
     */
    public static final String MIDPAGE_SEARCH_ENGINE = "http://m.sogou.com/web/searchList.jsp?pid=SOGOU_PID_PLACEHOLDER&e=1427&g_f=123&keyword=";

    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Pressed (and focused) shows the second drawable, selected the third, any other state the
     * first. A missing state drawable is left out.
     */
    public static Drawable addStateDrawable(Drawable normal, Drawable pressed, Drawable selected) {
        StateListDrawable sd = new StateListDrawable();
        if (pressed != null) {
            sd.addState(new int[] { android.R.attr.state_pressed }, pressed);
            sd.addState(new int[] { android.R.attr.state_focused }, pressed);
        }
        if (selected != null) {
            sd.addState(new int[] { android.R.attr.state_selected }, selected);
        }
        if (normal != null) {
            sd.addState(new int[] {}, normal);
        }
        return sd;
    }

    public static ColorStateList createColorStateList(int normal, int pressed, int selected, int disabled) {
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
                new int[] { android.R.attr.state_selected, android.R.attr.state_enabled },
                new int[] { android.R.attr.state_focused, android.R.attr.state_enabled },
                new int[] { -android.R.attr.state_enabled },
                new int[] {}
        };
        int[] colors = new int[] { pressed, selected, pressed, disabled, normal };
        return new ColorStateList(states, colors);
    }

    /**
     * A rounded rectangle filled with fillColor and outlined with strokeColor. The radius is in dp,
     * the stroke width in pixels. A width or height of 0 (a view not laid out yet) leaves the size to the
     * view the drawable is set on.
     */
    public static Drawable getRoundAngleRectDrawable(int width, int height, int radius, int strokeColor,
            int fillColor, int strokeWidth) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(dp2px(radius));
        gd.setColor(fillColor);
        gd.setStroke(strokeWidth, strokeColor);
        if (width > 0 && height > 0) {
            gd.setSize(width, height);
        }
        return gd;
    }

    /**
     * The trimmed keyword, URL-encoded in UTF-8 so it can be appended to a search query.
     */
    public static String getValidSearchKey(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return "";
        }
        String key = keyword.trim();
        try {
            return URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return key;
        }
    }
}
